/*
 * Gathers static helpers that send navigation requests through the shared Router singleton. Each
 * helper names a route string and attaches extras, flags and sometimes a request code before
 * executing it. Analytics go through one static OnEventListener slot: callers register a listener
 * once, and every onEvent overload forwards to it or quietly does nothing while none is set. The
 * login helpers report a login-source event before routing, so the listener must be registered
 * first for that event to be recorded.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnetor.selfie.route.Router;
import com.cydelor.challenge.R;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.Map;

public class SelfieRouterInterface {

    /**
     * Single process-wide sink for analytics events; stays null until regiesterOnEventListener is
     * called.
     */
    private static OnEventListener sOnEventListener;

    /**
     * Opens the web share route with a fixed target list (two app packages plus a "more" entry), a
     * localized title and the image URL as thumbnail. An empty or null URL fails the debug
     * assertion and routes nothing. The route runs with the application context rather than the
     * caller's.
     */
    public static void shareMatcherInfo(Context context, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            DebugUtils.Assert(false);
        } else {
            String shareTitle = context.getResources().getString(R.string.share_sweetselfie_msg);
            ArrayList<String> shareItem= new ArrayList<>();
            shareItem.add("com.facebook.orca");
            shareItem.add("com.whatsapp");
            shareItem.add("more");
            Router.getInstance().build("web/share")
                    .putStringArrayListExtra("shareItem", shareItem)
                    .putExtra("web_share_title", shareTitle)
                    .putExtra("web_share_thumb", imageUrl)
                    .exec(context.getApplicationContext());
        }
    }

    /**
     * Same share flow as shareMatcherInfo, but with the match-success title string and the couple
     * photo URL as thumbnail.
     */
    public static void shareCouplePhoto(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            DebugUtils.Assert(false);
        } else {
            String shareTitle = context.getResources().getString(R.string.share_matcher_success_msg);
            ArrayList<String> shareItem = new ArrayList<>();
            shareItem.add("com.facebook.orca");
            shareItem.add("com.whatsapp");
            shareItem.add("more");
            Router.getInstance().build("web/share")
                    .putStringArrayListExtra("shareItem", shareItem)
                    .putExtra("web_share_title", shareTitle)
                    .putExtra("web_share_thumb", url)
                    .exec(context.getApplicationContext());
        }
    }

    /**
     * Routes to the home page with CLEAR_TOP, so if that screen is already in the task, the
     * activities above it are finished instead of stacking a new copy.
     */
    public static void joinTheEvent(Context context) {
        Router.getInstance().build("bcthomepage")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .exec(context);
    }

    /**
     * Opens the personal work list for the given user, passing name, gender, first head image, uid
     * and token as extras with need_head false. The result comes back to the activity under
     * requestCode. userInfo must be non-null, since its fields are read directly.
     */
    public static void jumpToChallengeGallery(Activity activity, UserInfo userInfo, int requestCode) {
        Router.getInstance().build("personalworklist")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("userName", userInfo.userName)
                .putExtra("gender", userInfo.gender)
                .putExtra("headImg", userInfo.getHeadImageUrl(0))
                .putExtra("uid", userInfo.uid)
                .putExtra("token", userInfo.token)
                .putExtra("need_head", false)
                .exec(activity, requestCode);
    }

    /**
     * Logs the login-source event, then starts the login route for a result returned to activity
     * under requestCode.
     */
    public static void jumpToLoginActivity(Activity activity, int requestCode) {
        SelfieRouterInterface.onEvent("loginpage_from", "from", "socialpage");
        Router.getInstance().build("login")
                .exec(activity, requestCode);
    }

    /**
     * Variant for any Context: NEW_TASK is added because starting an activity from a non-activity
     * context requires it, and no result is returned.
     */
    public static void jumpToLoginActivity(Context context) {
        SelfieRouterInterface.onEvent("loginpage_from", "from", "socialpage");
        Router.getInstance().build("login")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .exec(context);
    }

    /**
     * Replaces any earlier listener; passing null turns every onEvent call into a no-op.
     */
    public static void regiesterOnEventListener(OnEventListener onEventListener) {
        sOnEventListener = onEventListener;
    }


    public interface OnEventListener {
        void onEvent(String key);
        void onEvent(String key, String paramKey, String value);
        void onEvent(String key, Map<String, String> params);
    }

    /**
     * Each static onEvent overload null-checks the listener, so events fired before registration
     * are dropped, not queued.
     */
    public static void onEvent(String key) {
        if (sOnEventListener != null) {
            sOnEventListener.onEvent(key);
        }
    }
    public static void onEvent(String key, String paramKey, String value) {
        if (sOnEventListener != null) {
            sOnEventListener.onEvent(key, paramKey, value);
        }
    }
    /**
     * Accepts a raw Map and hands it unchecked to the listener's Map<String, String> overload, so
     * callers must supply string keys and values.
     */
    public static void onEvent(String key, Map params) {
        if (sOnEventListener != null) {
            sOnEventListener.onEvent(key, params);
        }
    }
}
