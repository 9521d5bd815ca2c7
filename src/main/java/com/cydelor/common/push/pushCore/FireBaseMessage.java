package com.cydelor.common.push.pushCore;

import java.util.Map;

/** A social push: type 1 chat, 2 super like, 3 match; data is the push's data map. */
public class FireBaseMessage {
    public final int type;
    public final Map<String, String> data;

    public FireBaseMessage(int type, Map<String, String> data) {
        this.type = type;
        this.data = data;
    }
}
