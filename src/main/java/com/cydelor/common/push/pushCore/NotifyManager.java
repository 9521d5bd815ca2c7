package com.cydelor.common.push.pushCore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.R;
import com.cydelor.common.utils.notification.NotificationUtil;

/**
 * Notifications of social pushes, one id per type (chat, super like, match). A tap opens the
 * social home, which opens the chat list (extras userUid, messageType).
 */
public class NotifyManager {
    public static final int[] NOTIFY_ID = {22171, 22172, 22173};

    static void notify(Context context, FireBaseMessage message) {
        String from = message.data.get("fromUid");
        Intent intent = new Intent();
        intent.setClassName(context, "com.cydelor.challenge.vote.MatchActivity");
        intent.putExtra("activity_data", from);
        intent.putExtra("userUid", from);
        intent.putExtra("messageType", String.valueOf(message.type));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = NOTIFY_ID[message.type - 1];
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String text = message.data.get("body");
        NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
        NotificationUtil.doCustomNotify(context, pending, null, message.data.get("title"),
                text != null ? text : message.data.get("description"), null, id);
    }
}
