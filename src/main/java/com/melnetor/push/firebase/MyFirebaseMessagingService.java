/*
 * Receives Firebase messages and splits them by whether they carry a notification payload.
 * Data-only messages are handled only when the stored social switch is on: they go to
 * FireBaseMessagingData and are counted as social chat, superlike or match events by their numeric
 * msgType. Messages with a notification payload have their fields logged and are passed to
 * FirebaseNotifyManager.doNotify on the handler's thread.
 */
package com.melnetor.push.firebase;

import android.os.Handler;
import android.util.Log;

import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.selfie.AppConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "MyFirebaseMessagingS";

    /**
     * new Handler() binds to the looper of the thread that creates the service, which for an
     * Android service is the main thread, whereas onMessageReceived runs on a background thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        if (message.getNotification() == null) {
            //** 收到firebase消息，来统计社交设置开关打开的用户打开gp，社交开关打开情况
            if (AppConfig.getInstance().getPreferenceBooleanValue("sp_key_social_switch", false)) {
                // The object is built only for what its constructor does; an
                // ExceptionInInitializerError from it is printed so the event counting below still
                // runs.
                try {
                    //** 集成推送平台sdk
                    new FireBaseMessagingData(getApplicationContext(), message);
                } catch (ExceptionInInitializerError e) {
                    e.printStackTrace();
                }
                if (message.getData() != null && message.getData().get("msgType") != null) {
                    try {
                        // A non-numeric msgType is ignored, and numbers other than 1 to 3 match no
                        // case.
                        int msgType = Integer.parseInt(message.getData().get("msgType"));
                        switch (msgType) {
                            case 1:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_chat_message_receive");
                                break;
                            case 2:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_superlike_message_receive");
                                break;
                            case 3:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_match_message_receive");
                                break;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            Log.d(TAG, "getNotification().getBody(): " + message.getNotification().getBody());
            Log.d(TAG, "getNotification().getTitle(): "+message.getNotification().getTitle());
            Log.d(TAG, "getData() actiontype: "+message.getData().get("actiontype"));
            Log.d(TAG, "getData() notifytype: "+message.getData().get("notifytype"));
            Log.d(TAG, "getData() viewtype: "+message.getData().get("viewtype"));
            Log.d(TAG, "getData() weburl: "+message.getData().get("weburl"));
            Log.d(TAG, "getData() iconuri: "+message.getData().get("iconuri"));
            Log.d(TAG, "getData() imageuri: "+message.getData().get("imageuri"));
            Log.d(TAG, "getData() appactivity: "+message.getData().get("appactivity"));
            Log.d(TAG, "getData() title: "+message.getData().get("title"));
            Log.d(TAG, "getData() description: "+message.getData().get("description"));

            //Calling method to generate notification
            mHandler.post(new Runnable() {
                // Runs later on the handler's thread, so building the notification happens off the
                // messaging thread.
                public void run() {
                	FirebaseNotifyManager.doNotify(getApplicationContext(), message);
                }
            });
        }
    }
}
