package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's message (not served): the data map and, for a notification message, its title and body. */
public class RemoteMessage {
    private final Map<String, String> mData;
    private final Notification mNotification;

    /** notification null for a data message. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = data == null ? new HashMap<String, String>() : data;
        mNotification = notification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
