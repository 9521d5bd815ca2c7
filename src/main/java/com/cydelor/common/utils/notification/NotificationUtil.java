/*
 * doCustomNotify hands all the work to the UIUtils background pool. There the large icon and big
 * picture are loaded synchronously with Glide, and then the notification is built and posted under
 * the given id, so a later post with the same id replaces the earlier one. The small icon is
 * static state read only when posting, so setSmallIcon must run before that.
 */
package com.cydelor.common.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.cydelor.common.utils.UIUtils;

/**
 * Posts the app's push notifications: small icon (set once by setSmallIcon), title, text, the
 * icon image as large icon and, when an image URI is given, the image as a big picture. Images are
 * fetched on a worker thread; a notification whose images fail still shows without them.
 */
public class NotificationUtil {

    /**
     * One channel serves every notification; on Android O and later it is created on the first
     * post and named after the app label.
     */
    private static final String CHANNEL_ID = "push";
    /**
     * Read on the worker thread at post time, so the value current then is the one used.
     */
    private static int sSmallIcon;

    public static void setSmallIcon(int resId) {
        sSmallIcon = resId;
    }

    public static void doCustomNotify(Context context, PendingIntent intent, String iconUri, String title,
                                      String desc, Bitmap largeIcon, int id) {
        // The short form posts without a big picture.
        doCustomNotify(context, intent, iconUri, null, title, desc, largeIcon, id);
    }

    /**
     * @param largeIcon used as it is instead of loading iconUri when not null
     */
    public static void doCustomNotify(Context context, final PendingIntent intent, final String iconUri,
                                      final String imageUri, final String title, final String desc,
                                      final Bitmap largeIcon, final int id) {
        // The application context is kept for the background work, so the caller's Activity is not
        // held while images load.
        final Context app = context.getApplicationContext();
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                // A supplied bitmap skips the icon download entirely; otherwise an empty or failed
                // iconUri leaves the notification without a large icon.
                Bitmap icon = largeIcon != null ? largeIcon : loadBitmap(app, iconUri);
                Bitmap picture = loadBitmap(app, imageUri);
                postNotification(app, intent, title, desc, icon, picture, id);
            }
        });
    }

    private static Bitmap loadBitmap(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            // submit().get() blocks this worker thread until Glide finishes, which is why loading
            // runs off the main thread; any failure, including interruption, gives null so that
            // the notification still posts.
            return Glide.with(context).asBitmap().load(uri).submit().get();
        } catch (Exception e) {
            Log.w("NotificationUtil", "image not loaded: " + uri, e);
            return null;
        }
    }

    private static void postNotification(Context context, PendingIntent intent, String title, String desc,
                                         Bitmap icon, Bitmap picture, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup skips creation once the channel exists, so the name and importance set here
        // apply only on the first post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(sSmallIcon)
                .setContentTitle(title)
                .setContentText(desc)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (picture != null) {
            // The summary repeats the text because the expanded picture takes the place of the
            // normal content text.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(desc));
        }
        manager.notify(id, builder.build());
    }
}
