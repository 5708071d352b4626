/**
 * Stand-in for the app's own backend (www.api-server.example and www.clinic.example, not reachable
 * from here): a small HTTPS server on the JDK's com.sun.net.httpserver that serves every endpoint
 * of API_User and API_Doctor over the in-memory state of {@link Store}, in the envelope
 * JsonResponseCallback reads. SMS codes, image codes and reset passwords, which the real server
 * would text, are written to the log.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    /** Path prefix of every app endpoint. */
    static final String API = "/index.php/api/";
    /** Session cookie handed out at login and registration. */
    static final String COOKIE = "PHPSESSID";

    private static HttpsServer server;
    private static ExecutorService executor;
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Object LOG_LOCK = new Object();

    /** One endpoint: returns a data Map, the String "ok", or image bytes; throws {@link Fail} to refuse. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refusal, answered as {"error":{"code":code,"msg":msg}}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A parsed request: form / query / multipart fields, the first uploaded file, the session cookie. */
    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, String> p = new TreeMap<>();
        byte[] file;
        String fileName;
        String session;
        /** Set by login/register: the new session to hand out as a cookie. */
        String newSession;

        boolean has(String k) {
            return p.containsKey(k);
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int getInt(String k, int def) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private Server() {
    }

    /** Starts the server once (later calls do nothing); returns when it is listening. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("server.port", 443);
        try {
            Store.load(System.getProperty("server.seed", "stubs/server/seed.txt"), port);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/tls/server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // the JDK's TLS classes set themselves up now, before Robolectric puts Conscrypt first
            ssl.createSSLEngine();
            routes();
            // listens where the JVM's hosts file puts the app's host (this machine)
            InetAddress host = InetAddress.getByName("www.api-server.example");
            HttpsServer s = HttpsServer.create(new InetSocketAddress(host, port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Server::serve);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            log("START https://" + host.getHostAddress() + ":" + port);
        } catch (Exception e) {
            throw new IllegalStateException("server did not start: " + e, e);
        }
    }

    /** Stops the server (if running). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Starts the server and waits for ever. */
    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static void routes() {
        if (!ROUTES.isEmpty()) {
            return;
        }
        ROUTES.put("version/cfg", UserApi::cfg);
        ROUTES.put("user/checkphone", UserApi::checkPhone);
        ROUTES.put("user/checkphoneonline", UserApi::checkPhoneOnline);
        ROUTES.put("user/showimg", UserApi::showImg);
        ROUTES.put("user/checkshowimg", UserApi::checkShowImg);
        ROUTES.put("user/captcha", UserApi::captcha);
        ROUTES.put("user/register", UserApi::register);
        ROUTES.put("user/login", UserApi::login);
        ROUTES.put("user/resetpwd", UserApi::resetPwd);
        ROUTES.put("user/info", UserApi::info);
        ROUTES.put("user/update", UserApi::update);
        ROUTES.put("user/authenti", UserApi::authenti);
        ROUTES.put("user/red_msg", UserApi::redMsg);
        ROUTES.put("user/clockin", UserApi::clockIn);
        ROUTES.put("user/msg_list", UserApi::msgList);
        ROUTES.put("user/msg_allread", UserApi::msgAllRead);
        ROUTES.put("user/msg_row", UserApi::msgRow);
        ROUTES.put("user/upjpush", UserApi::upJpush);
        ROUTES.put("user/askin", UserApi::askIn);
        ROUTES.put("user/client_list", UserApi::clientList);
        ROUTES.put("user/share", UserApi::share);
        ROUTES.put("user/share_list", UserApi::shareList);
        ROUTES.put("user/lovenum_list", UserApi::loveList);
        ROUTES.put("user/ranking_list", UserApi::rankingList);
        ROUTES.put("area/map", UserApi::areaMap);
        ROUTES.put("area/row", UserApi::areaRow);
        ROUTES.put("area/lists", UserApi::areaLists);
        ROUTES.put("wechat/a_code", UserApi::aCode);
        ROUTES.put("user_money/row", UserApi::moneyRow);
        ROUTES.put("user_money/draw", UserApi::moneyDraw);
        ROUTES.put("user_money_msg/lists", UserApi::moneyMsgLists);
        ROUTES.put("user_money_msg/row", UserApi::moneyMsgRow);
        ROUTES.put("goods/grade", DoctorApi::goodsGrade);
        ROUTES.put("orderfrom/add", DoctorApi::orderAdd);
        ROUTES.put("server/calldoct", DoctorApi::callDoct);
        ROUTES.put("department/top", DoctorApi::departmentTop);
        ROUTES.put("department/lists", DoctorApi::departmentLists);
        ROUTES.put("department/row", DoctorApi::departmentRow);
        ROUTES.put("department/map", DoctorApi::departmentMap);
        ROUTES.put("expert/top", DoctorApi::expertTop);
        ROUTES.put("expert/row", DoctorApi::expertRow);
        ROUTES.put("video/top", DoctorApi::videoTop);
        ROUTES.put("video/lists", DoctorApi::videoLists);
        ROUTES.put("video/row", DoctorApi::videoRow);
        ROUTES.put("video/history", DoctorApi::videoHistory);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            log("REQ " + r.method + " " + r.host + r.path + " " + r.p
                    + (r.file != null ? " file=" + r.fileName + "(" + r.file.length + " bytes)" : ""));
            if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
                String name = r.path.substring(5, r.path.length() - 4);
                send(ex, 200, "image/png", Images.picture(name));
                return;
            }
            if (r.path.startsWith("/upload/")) {
                byte[] b;
                synchronized (Store.db) {
                    b = Store.db.uploads.get(r.path.substring(8));
                }
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Images.contentType(b), b);
                }
                return;
            }
            String ep = r.path.startsWith(API) ? r.path.substring(API.length()) : "";
            while (ep.endsWith("/")) {
                ep = ep.substring(0, ep.length() - 1);
            }
            Handler h = ROUTES.get(ep);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            try {
                synchronized (Store.db) {
                    out = h.handle(r);
                }
            } catch (Fail f) {
                log("FAIL " + ep + " " + f.code + " " + f.getMessage());
                send(ex, 200, "application/json; charset=utf-8", json(obj("code", 200, "message", f.getMessage(),
                        "error", obj("code", f.code, "msg", f.getMessage()))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newSession + "; Path=/; HttpOnly");
            }
            if (out instanceof byte[]) {
                ex.getResponseHeaders().add("Cache-Control", "no-store");
                send(ex, 200, "image/png", (byte[]) out);
                return;
            }
            Map<String, Object> env = "ok".equals(out)
                    ? obj("code", 200, "message", "ok", "result", obj("data", "ok"))
                    : obj("code", 200, "message", "success", "result", obj("data", out));
            send(ex, 200, "application/json; charset=utf-8", json(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        Headers h = ex.getRequestHeaders();
        r.method = ex.getRequestMethod();
        String host = h.getFirst("Host");
        r.host = host == null ? "" : host;
        r.path = ex.getRequestURI().getRawPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = h.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        List<String> cookies = h.get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) {
                        r.session = kv[1];
                    }
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become fields, the first part with a filename is the file. */
    private static void multipart(byte[] body, String type, Req r) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd > 0 && hdrEnd < end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                String name = attr(headers, "name");
                String fileName = attr(headers, "filename");
                int from = hdrEnd + 4;
                byte[] content = new byte[Math.max(0, end - from)];
                System.arraycopy(body, from, content, 0, content.length);
                if (fileName != null) {
                    if (r.file == null) {
                        r.file = content;
                        r.fileName = fileName;
                    }
                } else if (name != null) {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equalsIgnoreCase(key)) {
                    String v = kv[1].trim();
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ JSON and log

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list() {
        return new ArrayList<>();
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /** Writes a line to System.out and appends it to the file named by server.log. */
    static void log(String line) {
        synchronized (LOG_LOCK) {
            writeLog(line);
        }
    }

    private static void writeLog(String line) {
        System.out.println("[server] " + line);
        File f = new File(System.getProperty("server.log", "target/server.log"));
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("[server] log not written: " + e);
        }
    }
}
