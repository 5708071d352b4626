package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for OkGo's SharedPreferences cookie store (not served by any registry here). Every
 * cookie a response sets is kept in SharedPreferences until it expires, session cookies included,
 * so a login survives a restart of the app.
 *
 * One entry per cookie: the key is "domain|path|name", the value the cookie in Set-Cookie form.
 */
public class SPCookieStore {

    private static final String PREFS_NAME = "okgo_cookie";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            HttpUrl url = HttpUrl.get("http://" + key.substring(0, key.indexOf('|')) + "/");
            cookies.put(key, Cookie.parse(url, (String) entry.getValue()));
        }
    }

    /**
     * Keeps the cookies a response set; a cookie that comes already expired deletes the kept one.
     */
    public synchronized void saveCookie(List<Cookie> responseCookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : responseCookies) {
            String key = cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
            if (isExpired(cookie)) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    /**
     * The kept cookies that match the request URL. Expired ones are dropped on the way.
     */
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (isExpired(cookie)) {
                it.remove();
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        editor.apply();
        return result;
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
