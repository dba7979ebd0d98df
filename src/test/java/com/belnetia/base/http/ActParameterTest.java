/*
 * Calls the private static HttpConnection.getPostAction by reflection and decodes its act value
 * the way the server does. The test then checks the decoded fields: the request key, the current
 * time in seconds, each parameter and the MD5 of the JSON body. decode reverses the encoding step
 * by step. md5Hex gives the lower-case hex digest that serves both as the XOR key and as the body
 * digest.
 */
package com.belnetia.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The "act" query value of a request decodes, as the server decodes it, back to its fields. */
@RunWith(RobolectricTestRunner.class)
public class ActParameterTest {

    @Test
    public void actDecodesBackToKeyTimeParamsAndBodyDigest() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("sid", "s1");
        // The space, ampersand and non-ASCII text test that values are URL-encoded, since a raw &
        // would split the field on decoding.
        params.put("zid", "群 a&b");
        String json = "{\"group\":{\"zm\":\"新组\"}}";
        // The four parameter types must match the method's signature, or getDeclaredMethod throws.
        Method m = HttpConnection.class.getDeclaredMethod("getPostAction",
                Map.class, String.class, String.class, String.class);
        m.setAccessible(true);
        // Taken before the call so the seconds in st can be compared with a 2 s tolerance.
        long now = System.currentTimeMillis() / 1000;
        String act = (String) m.invoke(null, params, "team.group.create", json, "secret-key");

        // Only the URL-safe Base64 alphabet is allowed, with no padding, so the value needs no
        // further escaping in a URL.
        assertTrue(act, act.matches("act=[A-Za-z0-9_-]+"));
        Map<String, String> f = decode(act.substring(4), "secret-key");
        assertEquals("team.group.create", f.get("key"));
        assertTrue(Math.abs(Long.parseLong(f.get("st")) - now) <= 2);
        assertEquals("s1", f.get("sid"));
        assertEquals("群 a&b", f.get("zid"));
        assertEquals(md5Hex(json), f.get("md"));
    }

    /** The server's side: Base64url, XOR with the lower-hex MD5 of the key, then k=v&... */
    private static Map<String, String> decode(String act, String key) throws Exception {
        byte[] data = Base64.decode(act, Base64.URL_SAFE);
        byte[] k = md5Hex(key).getBytes("UTF-8");
        // An MD5 hex string is 32 bytes, so the key repeats every 32 bytes; applying the same XOR
        // again restores the plain bytes.
        for (int i = 0; i < data.length; i++)
            data[i] ^= k[i % k.length];
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(data, "UTF-8").split("&")) {
            // Skips the empty pieces left by a leading, trailing or doubled &.
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String md5Hex(String s) throws Exception {
        byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
