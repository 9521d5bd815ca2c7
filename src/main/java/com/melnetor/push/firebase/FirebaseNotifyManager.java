/*
 * Turns a data push into a system notification. The payload's action type picks the intent the
 * notification will open, and its view type picks which NotificationUtil overload draws it; a
 * "push_display" event is then recorded. Missing or non-numeric types become 0, which lands on the
 * default cases.
 */
package com.melnetor.push.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.stat.StatApi;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.R;
import com.cydelor.common.utils.notification.NotificationUtil;

public class FirebaseNotifyManager {

	public static void doNotify(Context context, RemoteMessage remoteMessage) {
		//actiontype:
		//1:不触发任何动作
		//2:直接跳转网页
		//3:直接打开应用的某个页面
		int actionType = toInt(remoteMessage.getData().get("actiontype"));
		int notifyType = toInt(remoteMessage.getData().get("notifytype"));
		//viewtype:
		//1:小图标+标题+文案
		//2:小图标+大图+标题+文案
		int viewType = toInt(remoteMessage.getData().get("viewtype"));
		String weburl = remoteMessage.getData().get("weburl");
        String iconuri = remoteMessage.getData().get("iconuri");
        String imageuri = remoteMessage.getData().get("imageuri");
        String appactivity = remoteMessage.getData().get("appactivity");
		String topic = remoteMessage.getData().get("title");
		String description = remoteMessage.getData().get("description");
		
		Intent intent = null;
		// The choice falls down the cases: type 2 without a weburl tries appactivity, and without
		// that too it reaches default, so the intent is never null below. For example, type 3 with
		// an empty appactivity opens MainActivity.
		switch(actionType){
		case 1:
			intent = new Intent();
			intent.setClassName(context, "com.melnetor.selfie.MainActivity");
			break;
		case 2://直接跳转网页
			if (!TextUtils.isEmpty(weburl)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
				break;
			}
			// falls through to case 3 when there is no web url
		case 3://直接打开应用的某个页面
			if(!TextUtils.isEmpty(appactivity)){
				intent = new Intent();
				intent.setClassName(context, appactivity);
				break;
			}
			// falls through to the main activity when there is no activity
		default:
			intent = new Intent();
			intent.setClassName(context, "com.melnetor.selfie.MainActivity");
			break;
		}
		// setFlags replaces any earlier flags; NEW_TASK is needed to start an activity from a
		// notification outside any activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All pushes share request code 22136, so with FLAG_UPDATE_CURRENT a later push whose
		// intent matches an earlier one reuses that PendingIntent and replaces its extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 22136, 
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
		
		//viewtype:
		//1:小图标+标题+文案
		//2:小图标+大图+标题+文案
		switch(viewType){
		case 1:
			// View type 1 uses the overload without the large image.
			NotificationUtil.doCustomNotify(context, pendingIntent, iconuri, topic, description, null, 22168);
			break;
		case 2:
			NotificationUtil.doCustomNotify(context, pendingIntent, iconuri, imageuri, topic, description, null, 22168);
			break;
		// Unknown view types are drawn the same way as type 2.
		default:
			NotificationUtil.doCustomNotify(context, pendingIntent, iconuri, imageuri, topic, description, null, 22168);
			break;
		}
		
		//statics
		StatApi.onEvent(context, "push_display");
	}

	/** 0 (no action, default view) when the key is absent or not a number. */
	private static int toInt(String value) {
		// parseInt does not trim, so " 2" yields 0 while "2" yields 2.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
