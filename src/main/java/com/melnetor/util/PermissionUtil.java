package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The request methods return true when the permissions are already held;
 * otherwise they ask for them and the answer comes to the activity's
 * onRequestPermissionsResult under the request code named here.
 */
public class PermissionUtil {

    public static final int REQUEST_CODE_STORAGE = 10;
    public static final int REQUEST_CODE_LOCATION = 2;
    public static final int REQUEST_CODE_TOTAL = 3;

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** What the app needs to work at all: the camera and the photo storage. */
    private static final String[] TOTAL = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean requestExternalStoragePermission(Activity activity) {
        return request(activity, STORAGE, REQUEST_CODE_STORAGE);
    }

    public static boolean requestLocationPermission(Activity activity) {
        return request(activity, LOCATION, REQUEST_CODE_LOCATION);
    }

    /** True when some of the app's basic permissions are still missing. */
    public static boolean isOpenTotalPermission(Context context) {
        return !missing(context, TOTAL).isEmpty();
    }

    public static void requestTotalPermission(Activity activity) {
        request(activity, TOTAL, REQUEST_CODE_TOTAL);
    }

    private static boolean request(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }
}
