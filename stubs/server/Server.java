/**
 * Stand-in for the app's own backend (www.api-server.example and www.clinic.example, not reachable
 * from here): a small HTTPS server on the JDK's com.sun.net.httpserver that serves every endpoint
 * of API_User and API_Doctor the app calls over the in-memory state of {@link Store}, in the envelope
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

    /** Path prefix of every app endpoint. */
    static final String API = "/index.php/api/";
    /** Session cookie handed out at login and registration. */
    static final String COOKIE = "PHPSESSID";

    private static HttpsServer server;
    private static final Map<String, Handler> ROUTES = new HashMap<>();

    /** One endpoint: returns a data Map, the String "ok", or image bytes; throws {@link Fail} to refuse. */
    interface Handler {
        Object handle(Req r);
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

    /** A parsed request: form / query / multipart fields, the uploaded file, the session cookie. */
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
        try {
            Store.load();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream("target/tls/server.p12")) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // JSSE sets up its named groups when the first engine is made; done here, before Robolectric
            // puts Conscrypt first among the providers (Conscrypt can't take JSSE's binary-field curves)
            ssl.createSSLEngine();
            routes();
            // listens where the JVM's hosts file puts the app's host (this machine)
            InetAddress host = InetAddress.getByName("www.api-server.example");
            HttpsServer s = HttpsServer.create(new InetSocketAddress(host, 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", Server::serve);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            log("START https://" + host.getHostAddress() + ":443");
        } catch (Exception e) {
            throw new IllegalStateException("server did not start: " + e, e);
        }
    }

    private static void routes() {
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
        ROUTES.put("user/upjpush", UserApi::upJpush);
        ROUTES.put("user/askin", UserApi::askIn);
        ROUTES.put("user/client_list", UserApi::clientList);
        ROUTES.put("user/share", UserApi::share);
        ROUTES.put("user/share_list", UserApi::shareList);
        ROUTES.put("user/lovenum_list", UserApi::loveList);
        ROUTES.put("user/ranking_list", UserApi::rankingList);
        ROUTES.put("area/map", UserApi::areaMap);
        ROUTES.put("area/row", UserApi::areaRow);
        ROUTES.put("wechat/a_code", UserApi::aCode);
        ROUTES.put("user_money/row", UserApi::moneyRow);
        ROUTES.put("user_money/draw", UserApi::moneyDraw);
        ROUTES.put("user_money_msg/lists", UserApi::moneyMsgLists);
        ROUTES.put("user_money_msg/row", UserApi::moneyMsgRow);
        ROUTES.put("goods/grade", DoctorApi::goodsGrade);
        ROUTES.put("orderfrom/add", DoctorApi::orderAdd);
        ROUTES.put("server/calldoct", DoctorApi::callDoct);
        ROUTES.put("department/top", DoctorApi::departmentTop);
        ROUTES.put("department/map", DoctorApi::departmentMap);
        ROUTES.put("expert/top", DoctorApi::expertTop);
        ROUTES.put("expert/row", DoctorApi::expertRow);
        ROUTES.put("video/top", DoctorApi::videoTop);
        ROUTES.put("video/lists", DoctorApi::videoLists);
        ROUTES.put("video/row", DoctorApi::videoRow);
        ROUTES.put("video/history", DoctorApi::videoHistory);
    }

    /** Answers pictures (/img/name.png, /upload/name) and the endpoints (API + "endpoint/"). */
    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            log("REQ " + r.method + " " + r.host + r.path + " " + r.p
                    + (r.file != null ? " file=" + r.fileName + "(" + r.file.length + " bytes)" : ""));
            if (r.path.startsWith("/img/")) {
                send(ex, "image/png", Images.picture(r.path.substring(5, r.path.length() - 4)));
                return;
            }
            if (r.path.startsWith("/upload/")) {
                byte[] b;
                synchronized (Store.db) {
                    b = Store.db.uploads.get(r.path.substring(8));
                }
                send(ex, "image/jpeg", b);
                return;
            }
            String ep = r.path.substring(API.length(), r.path.length() - 1);
            Object out;
            try {
                synchronized (Store.db) {
                    out = ROUTES.get(ep).handle(r);
                }
            } catch (Fail f) {
                log("FAIL " + ep + " " + f.code + " " + f.getMessage());
                send(ex, "application/json; charset=utf-8", json(obj("code", 200, "message", f.getMessage(),
                        "error", obj("code", f.code, "msg", f.getMessage()))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newSession + "; Path=/; HttpOnly");
            }
            if (out instanceof byte[]) {
                ex.getResponseHeaders().add("Cache-Control", "no-store");
                send(ex, "image/png", (byte[]) out);
                return;
            }
            send(ex, "application/json; charset=utf-8", json(obj("code", 200, "message", "success",
                    "result", obj("data", out))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        Headers h = ex.getRequestHeaders();
        r.method = ex.getRequestMethod();
        r.host = h.getFirst("Host");
        r.path = ex.getRequestURI().getRawPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = h.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type, r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String cookies = h.getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(COOKIE)) {
                    r.session = kv[1];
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
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
    }

    /** multipart/form-data (as OkHttp writes it): text parts become fields, the part with a filename is the file. */
    private static void multipart(byte[] body, String type, Req r) {
        byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        // the last delimiter is followed by "--"
        while (body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, next - 2); // CRLF before the next delimiter
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileName = fileName;
            } else {
                r.p.put(attr(headers, "name"), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** A quoted attribute of the part's Content-Disposition header, or null. */
    private static String attr(String headers, String key) {
        for (String part : headers.split("[;\r\n]")) {
            String[] kv = part.trim().split("=", 2);
            if (kv[0].equals(key)) {
                return kv[1].substring(1, kv[1].length() - 1);
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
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

    /** Writes maps, lists, strings and numbers as JSON. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e.getKey());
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
        } else if (v instanceof Number) {
            sb.append(v);
        } else {
            String s = (String) v;
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Writes a line to System.out and appends it to the file named by server.log (as the tests read it). */
    static synchronized void log(String line) {
        System.out.println("[server] " + line);
        File f = new File(System.getProperty("server.log", "target/server.log"));
        f.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("[server] log not written: " + e);
        }
    }
}
