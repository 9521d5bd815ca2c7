package com.cydelor.common.push.pushCore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Social pushes: a data message with msgType 1 (chat), 2 (super like) or 3 (match) goes, on the
 * main thread, to every registered listener; unless one of them has the sender's chat open, it
 * is also shown as a notification. Chat data: fromUid, toUid, body, bodyType (1 text, 4 image),
 * bigPhoto, sendTime (ms); title for the notification.
 */
public class FireBaseMessagingData {
    private static final List<OnMessageListener> LISTENERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public FireBaseMessagingData(Context context, RemoteMessage remoteMessage) {
        final Context app = context.getApplicationContext();
        Map<String, String> data = remoteMessage.getData();
        int type = (int) number(data.get("msgType"));
        if (type < 1 || type > 3) {
            return;
        }
        final FireBaseMessage message = new FireBaseMessage(type, data);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean chatOpen = false;
                for (OnMessageListener listener : new ArrayList<>(LISTENERS)) {
                    listener.onReceive(message);
                    chatOpen |= String.valueOf(message.data.get("fromUid")).equals(listener.getChatUid());
                }
                if (!chatOpen) {
                    NotifyManager.notify(app, message);
                }
            }
        });
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Called on the main thread. */
    public static void registerMessageListener(OnMessageListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unRegisterMessageListener(OnMessageListener listener) {
        LISTENERS.remove(listener);
    }

    /** Tells the listeners how a message this app sent ended: code 200 is sent, else failed. */
    public static void dispatchSendResult(int code, ChatMessageModel message) {
        for (OnMessageListener listener : new ArrayList<>(LISTENERS)) {
            if (code == 200) {
                listener.onSendSuccess(message);
            } else {
                listener.onError(code, message);
            }
        }
    }

    /** The chat row of a chat push, as received; sendTime in ms. */
    public static ChatMessageModel getChatMessage(FireBaseMessage message) {
        ChatMessageModel model = new ChatMessageModel(6);
        model.fromUid = message.data.get("fromUid");
        model.toUid = message.data.get("toUid");
        model.body = message.data.get("body");
        model.bigPhoto = message.data.get("bigPhoto");
        model.msgType = (int) number(message.data.get("bodyType"));
        model.sendTime = number(message.data.get("sendTime"));
        return model;
    }
}
