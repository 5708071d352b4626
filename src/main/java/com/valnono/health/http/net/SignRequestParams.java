package com.valnono.health.http.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing: the parameters, sorted by name, are joined as "a=1&b=2&key=KEY" and the
 * MD5 of that text is sent as "sign" together with "key" (the same form as API_User.verifyImg).
 */
public class SignRequestParams {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String CC_MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a copy of the parameters with "key" and "sign" added.
     */
    public static Map<String, String> sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(SIGN_KEY);
        Map<String, String> signed = new HashMap<>(params);
        signed.put("key", SIGN_KEY);
        signed.put("sign", CC_MD5(text.toString()));
        return signed;
    }
}
