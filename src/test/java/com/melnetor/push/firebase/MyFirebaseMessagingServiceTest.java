/*
 * Delivers push messages straight to MyFirebaseMessagingService.onMessageReceived and checks what
 * follows. A plain push posts a notification whose tap target depends on its data keys. A chat
 * push reaches registered listeners only when the social switch is on. The send helper builds the
 * data map and runs main-looper work. The tapOn helper waits for the notification, which is posted
 * off the main thread, and then reads the intent its tap would fire.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.push.pushCore.NotifyManager;
import com.google.firebase.messaging.RemoteMessage;
import com.melnetor.selfie.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;

/** Pushes delivered to the service as FCM delivers them. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // AppConfig's context is set before the service is created.
        AppConfig.getInstance().appContext = context;
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * keyValues is read as key, value, key, value, and so on, so it must have an even length. An
     * odd count makes keyValues[i + 1] throw.
     */
    private void send(RemoteMessage.Notification notification, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data, notification));
        ShadowLooper.idleMainLooper();
    }

    /** What a tap on the notification opens (it is posted from a worker thread). */
    private Intent tapOn(int id) throws InterruptedException {
        LocalServer.await(() -> shadowOf(notifications).getNotification(id) != null);
        Notification n = shadowOf(notifications).getNotification(id);
        notifications.cancelAll();
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensWhatItsActionTypeNames() throws Exception {
        RemoteMessage.Notification note = new RemoteMessage.Notification("New", "Filters are in");
        // An actiontype of 2 with a weburl opens that URL with ACTION_VIEW. An actiontype of 3
        // opens the activity named by appactivity.
        send(note, "actiontype", "2", "viewtype", "1", "weburl", "https://res.example/news.html", "title", "New");
        Intent web = tapOn(22168);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://res.example/news.html"), web.getData());

        send(note, "actiontype", "3", "viewtype", "2", "appactivity", "com.melnetor.shop.ShopActivity");
        assertEquals("com.melnetor.shop.ShopActivity", tapOn(22168).getComponent().getClassName());

        // a console message without the action keys opens home
        send(note);
        assertEquals("com.melnetor.selfie.MainActivity", tapOn(22168).getComponent().getClassName());
    }

    @Test
    public void chatPushReachesListenersOnlyWithTheSocialSwitchOn() throws Exception {
        // The listener's chat partner is "u2", but the push comes from "u7". Because of that, the
        // push is also shown as a notification.
        final List<FireBaseMessage> received = new ArrayList<>();
        OnMessageListener chat = new OnMessageListener() {
            public void onReceive(FireBaseMessage message) { received.add(message); }
            public void onError(int code, ChatMessageModel message) {}
            public void onSendSuccess(ChatMessageModel message) {}
            public String getChatUid() { return "u2"; }
        };
        // Listeners are registered through a static method, so this one is removed at the end to
        // keep it out of later tests.
        FireBaseMessagingData.registerMessageListener(chat);
        String[] push = {"msgType", "1", "fromUid", "u7", "toUid", "u1", "body", "hello", "bodyType", "1",
                "sendTime", "1700000000000", "title", "Ann"};
        // With the social switch off, as the preference stands here, the chat push reaches no
        // listener.
        send(null, push);
        assertTrue(received.isEmpty());

        AppConfig.getInstance().setPreferenceBooleanValue("sp_key_social_switch", true);
        send(null, push);
        assertEquals(1, received.size());
        // getChatMessage turns the pushed strings into a row: "sendTime" is parsed into the long
        // 1700000000000, and "body" is copied as is.
        ChatMessageModel row = FireBaseMessagingData.getChatMessage(received.get(0));
        assertEquals("hello", row.body);
        assertEquals(1700000000000L, row.sendTime);
        // the chat open is another user's: the push also shows, opening the social home's chat list
        Intent open = tapOn(NotifyManager.NOTIFY_ID[0]);
        assertEquals("com.cydelor.challenge.vote.MatchActivity", open.getComponent().getClassName());
        assertEquals("u7", open.getStringExtra("userUid"));
        FireBaseMessagingData.unRegisterMessageListener(chat);
    }
}
