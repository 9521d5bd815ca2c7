/*
 * Plain JUnit tests of text helpers: picking a localized title from JSON, shortening counts and
 * signing parameters with SHA-1. The default Locale is JVM-wide, so it is saved when the test is
 * built and restored after each test.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class TextHelpersTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void localizedStringPicksTheLocaleThenFallsBackToEnglish() {
        // es_MX matches the "es" key, zh_CN matches its full key, and de_DE matches neither, so it
        // falls back to "en"; a string that is not JSON comes back unchanged.
        String title = "{\"en\":\"Summer\",\"zh_CN\":\"夏天\",\"es\":\"Verano\"}";

        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("Verano", new LocalizedString(title).getString());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("夏天", new LocalizedString(title).getString());
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Summer", new LocalizedString(title).getString());
        assertEquals("Summer time", new LocalizedString("Summer time").getString());
    }

    @Test
    public void countsAreShortenedWithoutRoundingUp() {
        assertEquals("999", Util.transformString(999));
        assertEquals("1k", Util.transformString(1000));
        // 1299 becomes 1.2k, not 1.3k, so the shortening truncates instead of rounding.
        assertEquals("1.2k", Util.transformString(1299));
        assertEquals("3.4m", Util.transformString(3400000));
    }

    @Test
    public void sha1SignsTheParametersInKeyOrder() throws Exception {
        // A HashMap keeps no order, so the expected string, with keys sorted alphabetically and
        // joined by & and =, shows that the signature does not depend on insertion order.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "u1");
        params.put("type", 1);
        params.put("orderId", "o9");
        params.put("token", "t");

        assertEquals(sha1Hex("orderId=o9&token=t&type=1&uid=u1"), EncryptUtil.SHA1(params));
    }

    private static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            // %02x on a byte gives two lowercase hex digits, negative bytes included, so the
            // reference is the usual lowercase SHA-1 hex string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
