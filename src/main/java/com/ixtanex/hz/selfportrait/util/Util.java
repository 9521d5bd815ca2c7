package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.net.Uri;

import com.cydelor.common.utils.FileUtils;

public class Util {

    /** The file path behind a content or file Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
