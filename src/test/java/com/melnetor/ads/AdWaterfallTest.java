package com.melnetor.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.utils.CommonUtil;
import com.melnetor.selfie.AppConfig;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad waterfalls through the app's own callers. Own-server levels (type 25) fail because the
 * ad host is a closed loopback port; the Facebook native (2) and Google interstitial (19)
 * stand-ins fill; 18 has no SDK in the app and 99 is unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {
    private static final String CONFIG = "{\"code\":200,\"data\":["
            + "{\"slotId\":901,\"enable\":true,\"adInfoList\":[{\"type\":25,\"advertiseKey\":\"a\"},{\"type\":2,\"advertiseKey\":\"b\"}]},"
            + "{\"slotId\":902,\"enable\":true,\"adInfoList\":[{\"type\":99,\"advertiseKey\":\"c\"},{\"type\":25,\"advertiseKey\":\"d\"}]},"
            + "{\"slotId\":328,\"enable\":true,\"showPeriod\":600,\"adInfoList\":[{\"type\":18,\"advertiseKey\":\"e\"},{\"type\":19,\"advertiseKey\":\"f\"}]}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppConfig.getInstance().appContext = context;
        ADRetrofitManager.setHost("http://127.0.0.1:9");
        // A fresh AdSdk, so it reads this test's config from the cache.
        Field instance = AdSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommonUtil.saveAdConfigToCache(context, CONFIG);
        AdSdk.getInstance().init(context);
        await(() -> AdSdk.getInstance().getmAdConfig() != null);
    }

    @After
    public void tearDown() {
        NativeAdsFactory.destroy();
        ADRetrofitManager.setHost("");
    }

    @Test
    public void failedNativeLevelFallsThroughToTheNext() throws Exception {
        NativeAdsFactory.loadAd(context, 901);
        await(() -> NativeAdsFactory.isLoaded(901));
        assertTrue(NativeAdsFactory.isFacebook(901));
        assertFalse(NativeAdsFactory.isLoading(901));
    }

    @Test
    public void allLevelsFailingEndsInOneAsyncError() throws Exception {
        NativeAdsFactory.loadAd(context, 902);
        // Not inside loadAd: NativeAdsFactory sets loading after it, which must not hide the result.
        assertFalse(NativeAdsFactory.isFailed(902));
        await(() -> NativeAdsFactory.isFailed(902));
        assertFalse(NativeAdsFactory.isLoading(902));
        assertFalse(NativeAdsFactory.isLoaded(902));
    }

    @Test
    public void shownSplashInterstitialClosesItsShowPeriod() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertTrue(AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, 328));
        FlashPageInterstitialAd.getInstance().loadAd(activity, true);
        await(() -> !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, 328));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
