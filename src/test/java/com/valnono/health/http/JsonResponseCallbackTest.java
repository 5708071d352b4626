/*
 * Feeds raw reply bodies to a JsonResponseCallback whose onJsonResponse only records what it is
 * given. It then checks how each envelope becomes data, code and message. The envelopes covered
 * are a result object, a plain result.data string, an error block, missing fields, non-JSON text
 * and HTTP failures.
 */
package com.valnono.health.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnono.health.event.EventBus;
import com.valnono.health.event.EventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Every branch of the reply envelope that JsonResponseCallback reads. */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseCallbackTest {

    private JSONObject data;
    private int code;
    private String message;

    private final JsonResponseCallback callback = new JsonResponseCallback() {
        @Override
        public boolean onJsonResponse(JSONObject d, int c, String m, int callId, boolean fromCache) {
            data = d;
            code = c;
            message = m;
            return false;
        }
    };

    /**
     * Every reply goes in as HTTP 200 with an empty message, call id 1 and not from cache, so only
     * the body varies.
     */
    private void reply(String body) {
        callback.onResponse(body.getBytes(), 200, "", 1, false);
    }

    @Test
    public void objectResultAndOkResultSucceed() throws Exception {
        reply("{\"code\":200,\"message\":\"成功\",\"result\":{\"data\":{\"shop_val\":1}}}");
        assertEquals(200, code);
        assertEquals("成功", message);
        assertEquals(1, data.getInt("shop_val"));

        // A string in result.data becomes the message, and no data object is passed.
        reply("{\"code\":200,\"message\":\"成功\",\"result\":{\"data\":\"ok\"}}");
        assertEquals(200, code);
        assertEquals("ok", message);
        assertNull(data);
    }

    @Test
    public void errorGivesItsCodeAndMessage() {
        reply("{\"code\":200,\"message\":\"\",\"error\":{\"code\":1002,\"msg\":\"用户不存在\"}}");
        assertEquals(1002, code);
        assertEquals("用户不存在", message);
        assertNull(data);
    }

    @Test
    public void loggedInElsewhereRaises4385BeforeTheCallback() {
        final List<Integer> seen = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int id, int wParam, int lParam, Object userData) {
                seen.add(id);
                // code still holds its default 0 at this point, which shows the 4385 event is
                // raised before onJsonResponse sees 1031.
                assertEquals(0, code); // the callback has not run yet
            }
        };
        EventBus.getInstance().register(4385, listener);
        // Unregistering in finally keeps the listener off the shared bus even if the reply throws.
        try {
            reply("{\"code\":200,\"error\":{\"code\":1031,\"msg\":\"已在其它设备登录\"}}");
        } finally {
            EventBus.getInstance().unregister(4385, listener);
        }
        assertEquals(List.of(4385), seen);
        assertEquals(1031, code);
    }

    @Test
    public void noResultMalformedAndHttpFailuresGiveMinusOneOrTheirCode() {
        // With no code field the callback reports -1 and replaces the message, so the test asserts
        // only that the message is non-empty and not x.
        reply("{\"message\":\"x\"}");
        assertEquals(-1, code);
        assertTrue(message.length() > 0 && !message.equals("x")); // no code: the no-network text

        reply("{\"code\":200,\"message\":\"空\"}");
        assertEquals(-1, code);
        assertEquals("空", message);

        reply("<html>not json");
        assertEquals(-1, code);
        assertEquals("", message);

        // A null body passes the HTTP code and message through unchanged, except that -1 comes
        // with an empty message.
        callback.onResponse(null, 500, "Server Error", 1, false);
        assertEquals(500, code);
        assertEquals("Server Error", message);
        callback.onResponse(null, -1, "timeout", 1, false);
        assertEquals(-1, code);
        assertEquals("", message);
    }
}
