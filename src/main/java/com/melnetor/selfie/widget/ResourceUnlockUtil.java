package com.melnetor.selfie.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.onevent.OnEvent_2_51;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

/**
 * Share-to-unlock of shop packages. A package's lock is the AppConfig preference
 * getResourceLockSpkey(category, id): absent or true means locked. Sharing the app through the
 * system share sheet unlocks it when the share sheet returns to the screen.
 */
public class ResourceUnlockUtil {
    private final String mFrom;

    /** from: the screen asking, for the analytics event. */
    public ResourceUnlockUtil(String from) {
        mFrom = from;
    }

    public static String getResourceLockSpkey(int category, int id) {
        return "sp_key_resource_lock_" + category + "_" + id;
    }

    /** Locks the package again (its files were deleted). */
    public static void clearResourceLockStatus(ResourceInfo info) {
        AppConfig.getInstance().setPreferenceBooleanValue(getResourceLockSpkey(info.getCategory(), info.getId()), true);
    }

    public static void openLocalLock(ResourceInfo info) {
        AppConfig.getInstance().setPreferenceBooleanValue(getResourceLockSpkey(info.getCategory(), info.getId()), false);
    }

    private static boolean isLocked(ResourceInfo info) {
        return info.isResourceLocked()
                && AppConfig.getInstance().getPreferenceBooleanValue(getResourceLockSpkey(info.getCategory(), info.getId()), true);
    }

    /**
     * Answers true at once for a package that is free or already unlocked. Otherwise asks (when
     * showDialog, else goes straight on) to share the app; when the share sheet returns, the
     * package is unlocked and the listener gets true. Declining gives false.
     */
    public void showShareUnlockDialog(boolean showDialog, final Activity activity, final ResourceInfo info,
                                      final OnBoolResultListener listener) {
        if (!isLocked(info)) {
            listener.onResultAttached(true);
            return;
        }
        if (!showDialog) {
            share(activity, info, listener);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shop_unlock_share_message)
                .setPositiveButton(R.string.shop_unlock_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, info, listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResultAttached(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void share(final Activity activity, final ResourceInfo info, final OnBoolResultListener listener) {
        OnEvent_2_51.onEventWithArgs(activity, "resource_unlock_share", "from", mFrom);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shop_unlock_share_text));
        final Application app = activity.getApplication();
        // The screen pauses under the share sheet; its next resume is the share's return.
        Application.ActivityLifecycleCallbacks back = new Application.ActivityLifecycleCallbacks() {
            private boolean mPaused;

            @Override
            public void onActivityPaused(Activity a) {
                mPaused |= a == activity;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && mPaused) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    openLocalLock(info);
                    listener.onResultAttached(true);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        };
        app.registerActivityLifecycleCallbacks(back);
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.shop_unlock_share)));
        } catch (ActivityNotFoundException e) {
            app.unregisterActivityLifecycleCallbacks(back);
            listener.onResultAttached(false);
        }
    }
}
