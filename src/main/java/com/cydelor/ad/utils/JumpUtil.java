/*
 * Hands an ad link to the system as a VIEW intent. A null context or an empty URL is ignored, and
 * a link that no app handles is only logged.
 */
package com.cydelor.ad.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an ad's link (web page or market) in whatever app handles it.
 */
public class JumpUtil
{
    public static void jump(Context context, String url)
    {
        if (context == null || TextUtils.isEmpty(url))
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            DebugUtil.logE("no app opens " + url);
        }
    }
}
