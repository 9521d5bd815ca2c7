/*
 * Hashes request data into lowercase hex: MD5 of UTF-8 text, and SHA-1 of a parameter map
 * flattened to a key-sorted query string, both through the shared hex helper.
 */
package com.melnetor.util;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures of the points server: MD5 of a string, and SHA-1 of the parameters joined
 * as key=value pairs with '&', keys in sorted order.
 */
public class EncryptUtil {

    public static String MD5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String SHA1(Map<String, Object> params) throws DigestException {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys naturally, so {b=2, a=1} always becomes a=1&b=2; values are
        // written in their string form.
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new DigestException(e);
        }
    }

    /**
     * Masking with 0xff makes negative bytes print as two digits, so -1 gives ff; MD5 yields 32
     * characters, SHA-1 40.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
