/*
 * Runs HttpUtils requests against an HttpServer started on a free local port for each test, and
 * checks both sides. The /echo handler records the request's Content-Type and body and answers
 * with a fixed JSON body. The /broken handler answers 502 with no body. A ResponseCallback stores
 * the data, the code and whether it ran on the main thread. awaitCallback spins the main looper
 * until the code leaves its sentinel.
 */
package com.valnono.health.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.sun.net.httpserver.HttpServer;
import com.valnono.health.http.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** HttpUtils against a server in the test JVM: what it sends and what reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer server;
    private String base;
    /**
     * These are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String received;
    private volatile String contentType;
    private Object data;
    /**
     * Integer.MIN_VALUE marks that no callback has arrived yet. A real code such as -1 or 502 ends
     * the wait.
     */
    private int code = Integer.MIN_VALUE;
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            received = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(502, -1);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public boolean onResponse(Object d, int c, String message, int callId, boolean fromCache) {
            data = d;
            code = c;
            // This lets the test assert that the response is delivered on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            return false;
        }
    };

    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (code == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
            // Idling the main looper runs any callback the request has posted there. The 20 ms
            // sleep gives the network thread time between polls, for at most 15 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void formPostDeliversTheBodyBytesOnTheMainThread() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("nick_name", "张三");
        HttpUtils.ins().request(HttpMethod.POST, base + "/echo", "t", params, CacheMode.DEFAULT, true, callback);
        awaitCallback();
        assertEquals(200, code);
        assertTrue(onMainThread);
        // The callback's data is the raw response bytes, not parsed JSON.
        assertEquals("{\"code\":200}", new String((byte[]) data, StandardCharsets.UTF_8));
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        // The non-ASCII value must arrive as percent-encoded UTF-8, and the form must carry a sign
        // field that the test never set.
        assertTrue(received, received.contains("nick_name=%E5%BC%A0%E4%B8%89"));
        assertTrue(received, received.contains("sign="));
    }

    @Test
    public void uploadSendsTheFileAsMultipart() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> params = new HashMap<>();
        params.put("u_id", "7");
        HttpUtils.ins().uploadImage(HttpMethod.POST, file.getAbsolutePath(), base + "/echo", "t", params,
                CacheMode.DEFAULT, true, callback);
        awaitCallback();
        assertEquals(200, code);
        assertTrue(contentType.startsWith("multipart/form-data"));
        // The file's content travels in a part named file, next to an ordinary u_id field.
        assertTrue(received.contains("name=\"file\"") && received.contains("JPEGDATA"));
        assertTrue(received.contains("name=\"u_id\""));
    }

    @Test
    public void httpErrorGivesItsCodeAndAFailedRequestMinusOne() throws Exception {
        HttpUtils.ins().request(HttpMethod.POST, base + "/broken", "t", new HashMap<String, String>(),
                CacheMode.DEFAULT, true, callback);
        awaitCallback();
        assertEquals(502, code);

        // Resetting the sentinel and stopping the server makes the next request fail to connect,
        // and that failure must reach the callback as -1.
        code = Integer.MIN_VALUE;
        server.stop(0);
        HttpUtils.ins().request(HttpMethod.POST, base + "/echo", "t", new HashMap<String, String>(),
                CacheMode.DEFAULT, true, callback);
        awaitCallback();
        assertEquals(-1, code);
    }
}
