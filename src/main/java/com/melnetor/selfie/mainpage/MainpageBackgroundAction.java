package com.melnetor.selfie.mainpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.ToastUtil;

/**
 * Opens where a home entry (the remote background, the event button) points: "router@<key>" is
 * a route, a web link opens in the browser, a market link in the store, and anything else is
 * taken as the class name of one of the app's screens.
 */
public class MainpageBackgroundAction {
    private static final String TAG = "MainpageBgAction";
    private static final String ROUTER = "router@";

    public static void setAction(Activity activity, ImageView imageView, String destUrl) {
        if (TextUtils.isEmpty(destUrl)) {
            return;
        }
        if (destUrl.startsWith(ROUTER)) {
            Router.getInstance().build(destUrl.substring(ROUTER.length())).exec(activity);
            return;
        }
        Intent intent;
        if (destUrl.startsWith("http://") || destUrl.startsWith("https://") || destUrl.startsWith("market://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
        } else {
            intent = new Intent().setClassName(activity, destUrl);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "nothing opens " + destUrl, e);
            if (destUrl.startsWith("market://")) {
                ToastUtil.showShortToast(activity, R.string.text_not_installed_market_app);
            }
        }
    }
}
