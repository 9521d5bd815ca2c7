/*
 * One shared instance that keeps whatever context setmContext last received and offers no other
 * behaviour.
 */
package com.cydelor.service.channel;

import android.content.Context;

/** Holds the application context for the unread-news state. */
public class UnreadNewsManager {
    private static final UnreadNewsManager INSTANCE = new UnreadNewsManager();

    private Context mContext;

    public static UnreadNewsManager getInstance() {
        return INSTANCE;
    }

    public void setmContext(Context context) {
        mContext = context;
    }
}
