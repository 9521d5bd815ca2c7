/*
 * Turns one error message into an asynchronous reportError call carrying the network type, package
 * name, app version code, SDK tag and device build facts; the server's answer is only logged. init
 * stores the context that every later report reads.
 */
package com.cydelor.ad.errorreport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;

/**
 * Sends the ad library's own errors (DebugUtil.reportError) to the ad server's /log/error with the
 * device facts. Nothing is sent before init.
 */
public class ErrorReport
{
    /** No HTTP status: these errors happen on the device. */
    private static final int HTTP_CODE_NONE = 0;
    /**
     * Sent unchanged as the library version field of each report.
     */
    private static final String SDK_VERSION = "v1_3";

    /**
     * Static, so one init covers the whole process; a later init replaces it.
     */
    private static Context sContext = null;

    public static void init(Context context)
    {
        sContext = context;
    }

    public static void report(String message)
    {
        Context context = sContext;
        if (context == null)
        {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 stands for no active network or no connectivity service, e.g. in airplane mode.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Fire and forget: a failed send is logged and not retried.
        ADRetrofitManager.getInstance().create(ADApiService.class)
                .reportError(HTTP_CODE_NONE, message, network == null ? -1 : network.getType(), SDK_VERSION,
                        context.getPackageName(), String.valueOf(CommonUtil.getVersionCode(context)),
                        Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, "API " + Build.VERSION.SDK_INT)
                .enqueue(new BaseCallback<BaseModel<String>>()
                {
                    @Override
                    protected void onSuccess(BaseModel<String> model)
                    {
                        DebugUtil.logV("error reported");
                    }

                    @Override
                    protected void onFail(String msg)
                    {
                        DebugUtil.logV("error report fail: %s", msg);
                    }
                });
    }
}
