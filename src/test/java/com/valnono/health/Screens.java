package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnono.health.activity.LoginActivity;
import com.valnono.health.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** What a person does with the app in the tests: start it, type, tap, wait for the server, follow screens. */
public final class Screens {

    private Screens() {
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
    }

    /** Runs the main looper (its clock in 50 ms steps) until the condition holds, for 20 s of real time at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own delays run out (the main looper's clock moves on). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until the activity starts another one, then starts that one as Android would. */
    public static Activity next(Activity from) {
        final Intent[] intent = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(), () -> {
            intent[0] = shadowOf(from).getNextStartedActivity();
            return intent[0] != null;
        });
        return open(intent[0]);
    }

    /** Like {@link #next(Activity)}, and checks which screen it is. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity next = next(from);
        assertEquals(expected, next.getClass());
        return (T) next;
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The last line of the server's log that starts with the prefix (what a real server would text). */
    public static String serverLog(String prefix) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("server.log", "target/server.log")),
                    StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith(prefix)) {
                    return lines.get(i);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Logs in with a password on the login screen and returns the main screen it opens. */
    public static MainActivity logIn(String phone, String password) {
        grantPermissions();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, password);
        tap(login, R.id.login);
        return next(login, MainActivity.class);
    }

    /** How many lines the server's log has now; {@link #waitForServerLog} then looks only at later lines. */
    public static int serverLogSize() {
        return serverLines().size();
    }

    /** Waits for a line of the server's log, after its first {@code from} lines, that starts with the prefix. */
    public static String waitForServerLog(int from, String prefix) {
        final String[] line = new String[1];
        waitFor("the server's log: " + prefix, () -> {
            List<String> lines = serverLines();
            for (int i = from; i < lines.size() && line[0] == null; i++) {
                line[0] = lines.get(i).startsWith(prefix) ? lines.get(i) : null;
            }
            return line[0] != null;
        });
        return line[0];
    }

    private static List<String> serverLines() {
        try {
            return Files.readAllLines(Paths.get(System.getProperty("server.log", "target/server.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.concurrent.atomic.AtomicInteger PHONES =
            new java.util.concurrent.atomic.AtomicInteger(new java.util.Random().nextInt(50000000));

    /**
     * Registers a new user (password 123456) straight with the server, as the register screen does
     * (SMS code from the server's log); the inviter's phone may be "". Returns the new phone.
     */
    public static String newUser(String inviter) {
        String phone = "147" + String.format("%08d", PHONES.incrementAndGet());
        try {
            String key = post("user/captcha/", "phone=" + phone + "&type=1").getJSONObject("result")
                    .getJSONObject("data").getString("phoneg_key");
            String code = serverLog("SMS " + phone).replaceAll(".* code ", "");
            org.json.JSONObject reply = post("user/register/", "phone=" + phone + "&phone_key=" + key + "&captcha=" + code
                    + "&pwd=123456&re_pwd=123456&referrer=" + inviter);
            assertNotNull(reply.toString(), reply.optJSONObject("result"));
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return phone;
    }

    /** A POST to the server from another device: its own client, without the app's cookies. */
    public static org.json.JSONObject post(String path, String form) throws IOException, org.json.JSONException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url("https://www.api-server.example/index.php/api/" + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form))
                .build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new org.json.JSONObject(response.body().string());
        }
    }

    /**
     * The server refuses the next call of the endpoint (as it routes it, e.g. "video/top") once, as a
     * busy server would; later calls are served. The server runs outside Robolectric's class loader,
     * so it is reached there.
     */
    @SuppressWarnings("unchecked")
    public static void refuseNext(String endpoint) {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            java.lang.reflect.Field routesField = loader.loadClass("server.Server").getDeclaredField("ROUTES");
            java.lang.reflect.Field dbField = loader.loadClass("server.Store").getDeclaredField("db");
            java.lang.reflect.Constructor<?> fail = loader.loadClass("server.Server$Fail").getDeclaredConstructor(int.class, String.class);
            routesField.setAccessible(true);
            dbField.setAccessible(true);
            fail.setAccessible(true);
            Map<String, Object> routes = (Map<String, Object>) routesField.get(null);
            Object db = dbField.get(null);
            synchronized (db) {
                Object real = routes.get(endpoint);
                routes.put(endpoint, java.lang.reflect.Proxy.newProxyInstance(loader,
                        new Class<?>[] {loader.loadClass("server.Server$Handler")}, (proxy, method, args) -> {
                            routes.put(endpoint, real);
                            throw (RuntimeException) fail.newInstance(500, "服务器繁忙，请稍后再试");
                        }));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Measures and lays out the activity's window at the screen's size (rows of lists exist only after it). */
    public static void layOut(Activity activity) {
        layOut(activity.getWindow().getDecorView());
    }

    /** Measures and lays out the view at the screen's size, so lists and pagers make their rows and pages. */
    public static void layOut(View decor) {
        android.util.DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list's rows from top to bottom as a person scrolls through it: the texts of the views with
     * these ids, joined by a space, with "|" before a row that has a header drawn above it.
     */
    public static List<String> rows(Activity activity, RecyclerView list, int... ids) {
        Map<Integer, String> rows = new TreeMap<>();
        list.scrollToPosition(0);
        layOut(activity);
        for (int step = 0; step < 100; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                StringBuilder text = new StringBuilder();
                for (int id : ids) {
                    text.append(" ").append(((TextView) row.findViewById(id)).getText());
                }
                boolean header = list.getLayoutManager().getTopDecorationHeight(row) > 0;
                rows.put(list.getChildAdapterPosition(row), (header ? "|" : "") + text.substring(1));
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            list.scrollBy(0, list.getHeight() / 2);
            layOut(activity);
        }
        return new ArrayList<>(rows.values());
    }
}
