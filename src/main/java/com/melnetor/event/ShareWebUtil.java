package com.melnetor.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Sends a share intent to one app by package name, or to the system chooser for MORE.
 */
public class ShareWebUtil {
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String WHATSAPP = "com.whatsapp";
    public static final String MORE = "more";

    private static ShareWebUtil sInstance;

    public static synchronized ShareWebUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareWebUtil();
        }
        return sInstance;
    }

    /** Shares title and link as one text, with the thumbnail attached when it has a Uri. */
    public void shareItem(Activity activity, WebShareItemInfo info, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String text = TextUtils.isEmpty(info.title) ? info.link
                : TextUtils.isEmpty(info.link) ? info.title : info.title + " " + info.link;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (info.mThumbUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, info.mThumbUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        send(activity, intent, pkg);
    }

    /**
     * Starts the share intent in the app pkg. MORE, or an app that is not installed, opens the
     * system chooser instead.
     */
    public static void send(Context context, Intent intent, String pkg) {
        if (!MORE.equals(pkg)) {
            intent.setPackage(pkg);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        Intent start = intent.getPackage() == null ? Intent.createChooser(intent, null) : intent;
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(start);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareWebUtil", "no app can share: " + e.getMessage());
        }
    }
}
