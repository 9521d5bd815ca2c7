/*
 * Handles a tapped push whose data reaches an activity as intent extras. Every extra is logged,
 * and if an "actiontype" key exists, its value chooses between doing nothing, opening a web URL,
 * or launching an activity described by the "appactivity" string. Activity intents go through
 * restrictToApp, which keeps them inside this app's package before launch. Once the type parses, a
 * "push_click" event is recorded whatever the type. Any exception inside, including a non-numeric
 * type, is printed and skips that event.
 */
package com.melnetor.push.firebase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melnetor.stat.StatApi;
import com.melnetor.util.IntentUtil;

public class FirebaseAction {

    private static final String TAG = "FirebaseAction";
    public static final int OPEN_SHOP = 71;

	public static void initFirebaseNotification(Context context, Intent intent){
        
        // With no extras the method does nothing.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
            boolean isPushSchema = intent.getExtras().keySet().contains("actiontype");
            try {
            	if(isPushSchema){
            		// A null or non-string value reads as "", which parseInt rejects, so the outer
            		// catch skips both the switch and the stat event.
            		int actionType = Integer.parseInt(intent.getExtras().getString("actiontype", ""));
                    String webUrl = intent.getExtras().getString("weburl", "");
                    String appActivity = intent.getExtras().getString("appactivity", "");
                    switch(actionType){
            		case 1://不触发任何动作
            			break;
            		case 2://直接跳转网页
                        if (!TextUtils.isEmpty(webUrl)) {
                        	Intent intentData = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                        	// NEW_TASK is needed because the application context, not an activity,
                        	// starts it.
                        	intentData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	context.getApplicationContext().startActivity(intentData);
                        	break;
                        }
                        // falls through to case 3 when there is no web url
            		case 3://直接打开应用的某个页面
            			if(!TextUtils.isEmpty(appActivity)){
        					// restrictToApp passes on a null from IntentUtil and also returns null
        					// when the intent names a component in another package.
        					Intent intentActivity = restrictToApp(context, IntentUtil.getIntentFromStr(appActivity));
        					// The shop branch needs an Activity context, so it can start for a
        					// result with request code OPEN_SHOP, plus one of two exact markers in
        					// the string; the extra tells the shop the launch came from a push.
        					if (intentActivity != null && context instanceof Activity
                                    && (appActivity.contains("#Intent;component=sweetcamera.pro.beautyplus/com.melnetor.shop.ShopActivity;")
                                    || appActivity.contains("#Intent;action=android.intent.action.camerapro.shopdetail.preview;"))) {  //** 预览shopActivity 的情况
                                intentActivity.putExtra("extra_key_shop_from_push", true);
                                ((Activity)(context)).startActivityForResult(intentActivity, OPEN_SHOP);
                            } else {
                                // When no usable intent came back, the raw string is used as a
                                // class name, and setClassName with a context takes this app's own
                                // package.
                                if (intentActivity == null) {
                                    intentActivity = new Intent();
                                    intentActivity.setClassName(context.getApplicationContext(), appActivity);
                                }
                                intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intentActivity);
                            }
            			}
            			break;
                    }
                    // Reached for every parsed type, including 1 and values that match no case.
                    StatApi.onEvent(context, "push_click");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        
	}

    /**
     * Returns null for null input or for a component in another package. Otherwise it pins the
     * package, drops any selector so it cannot redirect the match, and strips the URI permission
     * grant flags, editing the passed intent in place.
     */
    private static Intent restrictToApp(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        String packageName = context.getPackageName();
        ComponentName component = intent.getComponent();
        if (component != null && !packageName.equals(component.getPackageName())) {
            return null;
        }
        intent.setPackage(packageName);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }
	
	

}
