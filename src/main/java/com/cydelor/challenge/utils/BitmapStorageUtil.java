package com.cydelor.challenge.utils;

import android.graphics.Bitmap;

import com.melnetor.selfie.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Keeps a picture to be sent in the chat as a jpg file in the app's cache. */
public class BitmapStorageUtil {

    /** The file's path, or null when there is no picture or it could not be written. */
    public static String cacheBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(AppConfig.getInstance().appContext.getCacheDir(), "chat_images");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
