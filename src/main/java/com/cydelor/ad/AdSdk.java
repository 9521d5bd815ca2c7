/*
 * Process-wide entry point of the ad library. init loads a configuration from cache or bundled
 * assets on a background runnable, then initializes the network SDKs on the main thread. In
 * parallel, a network check compares a server api code with the stored one; when they differ, a
 * fresh configuration and switch list are downloaded. The current configuration sits in mAdConfig
 * and is read by the getters, while mAdConfigAssert keeps the asset copy for fallback lookups.
 * Keys from setAdAppKey must be set before init, because each SDK is initialized only once, with
 * the key present at that time.
 */
package com.cydelor.ad;

import android.content.Context;

import com.cydelor.ad.errorreport.ErrorReport;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdSdk
{
    private static final int MAX_RETRY_REQUEST_COUNT = 3;

    private static AdSdk sInstance = null;
    static IOnEventListener sEventListener = null;
    private int mRetryCount = 0;

    private Context mContext = null;
    private String mCountryCode = null;
    private AdConfig mAdConfig = null;
    /**
     * Assigned only in init from assets; server data never replaces it.
     */
    private AdConfig mAdConfigAssert = null;

    private SdkInitializer mSDKinitializer = new SdkInitializer();

    public static void setOnEventListener(IOnEventListener listener)
    {
        sEventListener = listener;
    }

    private AdSdk()
    {
    }

    public static synchronized AdSdk getInstance()
    {
        if (null == sInstance)
        {
            sInstance = new AdSdk();
        }
        return sInstance;
    }

    /**
     * sdkType is an SdkInitializer SDK id such as SdkInitializer.SDK_GOOGLE, not an ad type code.
     */
    public void setAdAppKey(int sdkType, String key)
    {
        mSDKinitializer.setSDKKey(sdkType, key);
    }

    public AdConfig getmAdConfig()
    {
        return mAdConfig;
    }

    public void setCounty(String countryCode)
    {
        mCountryCode = countryCode;
    }

    public void init(final Context context)
    {
        // Set before requestAdVersion, which reads mContext. Assets become mAdConfig only when
        // neither the cache nor the server has supplied a config by then.
        this.mContext = context;

        ErrorReport.init(context.getApplicationContext());
        requestAdVersion();

        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                // load ad switch from cache
                SwitchManager.loadFromCache(context);
                // ad config from cache, read before the check so that a server config that
                // arrives during the read stays
                AdConfig cached = CommonUtil.requestAdConfigFromCache(mContext);
                synchronized (AdSdk.this)
                {
                    if (mAdConfig == null)
                    {
                        mAdConfig = cached;
                    }
                }
                // ad config from assets
                mAdConfigAssert = CommonUtil.requestAdConfigFromAssert(mContext);
                synchronized (AdSdk.this)
                {
                    if (mAdConfig == null)
                    {
                        mAdConfig = mAdConfigAssert;
                    }
                }
                //init
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mSDKinitializer.init(mContext, mAdConfig);
                    }
                });
            }
        });
    }

    /**
     * api code not equal get ad config
     */
    private void requestAdVersion()
    {
        // Without a network nothing is requested, and the cached or asset config from init stays
        // in use.
        if (!CommonUtil.isNetworkAvailable(mContext))
        {
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }

        // The stored api code is saved only after a successful config download, so after a failed
        // download the next launch still sees a difference and fetches again. When the codes
        // match, neither the config nor the switch list is fetched.
        ADRetrofitManager.getInstance().create(ADApiService.class)
                .getAdApiCode(mContext.getPackageName())
                .enqueue(new BaseCallback<BaseModel<String>>()
                {
                    @Override
                    protected void onSuccess(BaseModel<String> model)
                    {
                        if (model != null)
                        {
                            String code = CommonUtil.getAdConfigApiCode(mContext);
                            if (!code.equals(model.data))
                            {
                                DebugUtil.logV("api code is difference : old %s new %s ", code, model.data);
                                requestAdConfig(model.data);
                                requestSwitch();
                            } else
                            {
                                DebugUtil.logV("api code is equals : " + code);
                            }
                        } else
                        {
                            DebugUtil.logV("request api code result is null");
                        }
                    }

                    @Override
                    protected void onFail(String codeInfo)
                    {
                        DebugUtil.logV("request api code fail : " + codeInfo);
                    }
                });
        DebugUtil.logV("request api code start");
    }

    private void requestSwitch()
    {
        // Once the switch list arrives, background services of networks that are now closed are
        // stopped.
        SwitchManager.requestAdSwitch(mContext, new SwitchManager.onResultListener()
        {
            @Override
            public void onRequestResult()
            {
                mSDKinitializer.closeAdBySwitch(mContext);
            }
        });
    }

    private void requestAdConfig(final String apiCode)
    {
        // Parameters are the device language, app version code, package name, the api code, and
        // the first install time converted to seconds by integer division (e.g. 90500 ms becomes
        // 90).
        ADRetrofitManager.getInstance().create(ADApiService.class)
                .getAdList(
                        Locale.getDefault().getLanguage(),
                        CommonUtil.getVersionCode(mContext),
                        mContext.getPackageName(),
                        CommonUtil.getFirstInstallTime(mContext) / 1000,
                        apiCode)
                .enqueue(new BaseCallback<BaseModel<List<AdItem>>>()
                {
                    @Override
                    protected void onSuccess(BaseModel<List<AdItem>> model)
                    {
                        // Replaces any cache or asset config under the same lock init uses, then
                        // initializes SDKs for it; SDKs already started from an earlier config are
                        // skipped by SdkInitializer. The whole response model is cached, and the
                        // api code is stored last.
                        synchronized (AdSdk.this)
                        {
                            mAdConfig = new AdConfig(model.data);
                        }
                        mSDKinitializer.init(mContext, mAdConfig);
                        DebugUtil.logJsonInfo("server", model.data);
                        CommonUtil.saveAdConfigToCache(mContext, JsonUtils.toJsonString(model));
                        CommonUtil.saveAdConfigApiCode(mContext, apiCode);
                    }

                    @Override
                    protected void onFail(String res)
                    {
                        DebugUtil.logE("AdSdk request config fail: " + res);
                        // The first and second failures retry and the third stops, so at most
                        // three requests go out. The counter is not reset on success, so earlier
                        // failures in this process also count.
                        mRetryCount += 1;
                        if (mRetryCount < MAX_RETRY_REQUEST_COUNT)
                        {
                            DebugUtil.logV("AdSdk request config retry count: %d", mRetryCount);
                            requestAdConfig(apiCode);
                        }
                    }
                });
        DebugUtil.logV("request config start");
    }

    public static void setDebug(boolean isDebug)
    {
        DebugUtil.sIsDebug = isDebug;
    }

    public AdItem.AdInfo[] getAdInfo(int slotId)
    {
        // Null until init's background runnable or a server response has set a config.
        if (mAdConfig == null)
        {
            return null;
        }
        return mAdConfig.getAdInfos(slotId);
    }

    public AdItem getADItem(int slotId){
        if (mAdConfig == null)
            return null;
        return mAdConfig.getAdItem(slotId);
    }

    public AdItem getADItemFromAssert(int slotId)
    {
        // Reads only the asset config, whatever the server or cache supplied.
        return mAdConfigAssert == null ? null : mAdConfigAssert.getAdItem(slotId);
    }

    public AdItem.AdInfo[] getAdInfoFromAssert(int slotId)
    {
        return mAdConfigAssert == null ? null : mAdConfigAssert.getAdInfos(slotId);
    }

    public boolean isAdOff(int slotId)
    {
        // Every slot reports off until some config is loaded.
        if (mAdConfig == null)
        {
            return true;
        }
        return mAdConfig.isSlotOff(slotId);
    }

    public void setPlaceHoldImageAndIcon(int placeHoldImageRes, int placeHoldIconRes)
    {
        PlaceHoldBitmap.setPlaceHoldImage(placeHoldImageRes);
        PlaceHoldBitmap.setPlaceHoldIcon(placeHoldIconRes);
    }

    public static void onEvent(Context context, String key, Map<String, String> param)
    {
        // An empty parameter map drops the event, as does a missing listener.
        if (sEventListener == null || param.size() <= 0)
        {
            return;
        }

        DebugUtil.logV("UfotoAdSdk", "onEvent key:" + key + " param:" + param.toString());
        sEventListener.onEvent(context, key, param);
    }
}
