package com.melnetor.util;

import android.content.Intent;

import java.net.URISyntaxException;

public class IntentUtil {

    /**
     * Parses an intent written as "#Intent;...;end" (Intent.toUri form). Anything else, such as a
     * plain class name, or a string that does not parse, gives null.
     */
    public static Intent getIntentFromStr(String str) {
        if (str == null || !str.contains("#Intent;")) {
            return null;
        }
        try {
            return Intent.parseUri(str, 0);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
