package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.video.VideoAdFactory;
import com.cydelor.ad.video.VideoAdListener;
import com.cydelor.ad.video.VideoAds;
import com.melnetor.selfie.AppConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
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
 * ad host is a closed loopback port; the Facebook native (2), Google interstitial (19) and Google
 * rewarded video (37) stand-ins fill; Vungle's video (36) fails at once, since the app never starts
 * Vungle; 18 has no SDK in the app and 99 is unknown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {
    private static final String CONFIG = "{\"code\":200,\"data\":["
            + "{\"slotId\":901,\"enable\":true,\"adInfoList\":[{\"type\":25,\"advertiseKey\":\"a\"},{\"type\":2,\"advertiseKey\":\"b\"}]},"
            + "{\"slotId\":902,\"enable\":true,\"adInfoList\":[{\"type\":99,\"advertiseKey\":\"c\"},{\"type\":25,\"advertiseKey\":\"d\"}]},"
            + "{\"slotId\":328,\"enable\":true,\"showPeriod\":600,\"adInfoList\":[{\"type\":18,\"advertiseKey\":\"e\"},{\"type\":19,\"advertiseKey\":\"f\"}]},"
            + "{\"slotId\":903,\"enable\":true,\"waitTime\":300,\"adInfoList\":[{\"type\":99,\"isSync\":1},{\"type\":37,\"advertiseKey\":\"g\",\"isSync\":1}]},"
            + "{\"slotId\":904,\"enable\":true,\"waitTime\":300,\"adInfoList\":[{\"type\":99,\"isSync\":1},{\"type\":36,\"advertiseKey\":\"v\",\"isSync\":1},{\"type\":37,\"advertiseKey\":\"h\",\"isSync\":1}]},"
            + "{\"slotId\":905,\"enable\":true,\"waitTime\":300,\"adInfoList\":[{\"type\":99,\"isSync\":1},{\"type\":36,\"advertiseKey\":\"w\",\"isSync\":1},{\"type\":36,\"advertiseKey\":\"x\",\"isSync\":1}]},"
            + "{\"slotId\":906,\"enable\":true,\"waitTime\":300,\"adInfoList\":[{\"type\":37,\"advertiseKey\":\"i\",\"isSync\":1},{\"type\":37,\"advertiseKey\":\"j\",\"isSync\":1}]},"
            + "{\"slotId\":907,\"enable\":true,\"adInfoList\":[{\"type\":37,\"advertiseKey\":\"k\",\"cache\":1}]}]}";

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
        // Once per process: a home started in an earlier test may have used it.
        Field flash = FlashPageInterstitialAd.class.getDeclaredField("sInstance");
        flash.setAccessible(true);
        flash.set(null, null);
        assertTrue(AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, 328));
        FlashPageInterstitialAd.getInstance().loadAd(activity, true);
        await(() -> !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, 328));
    }

    /**
     * Sync video levels with no ad object (an unknown type) count as failed, and a level that fails
     * inside its load (Vungle) ends the parallel run only once every sync level has started.
     */
    @Test
    public void syncVideoLevelsWithoutAnAdFallThrough() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> middle = new ArrayList<>();
        List<String> none = new ArrayList<>();
        video(context, 903, first).loadAd();
        video(context, 904, middle).loadAd();
        video(context, 905, none).loadAd();
        await(() -> first.size() + middle.size() + none.size() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // no second answer follows
        assertEquals(Arrays.asList("loaded"), first);
        assertEquals(Arrays.asList("loaded"), middle);
        assertEquals(Arrays.asList("No fill."), none);
    }

    @Test
    public void videoLoadedAgainAfterItsShowIsReported() throws Exception {
        List<String> results = new ArrayList<>();
        VideoAds video = video(context, 906, results);
        video.loadAd();
        await(() -> results.size() == 1);
        video.show();
        video.onResume(); // back from the video
        video.loadAd();
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("loaded", "rewarded true", "loaded"), results);
    }

    @Test
    public void destroyedVideoLoadsNothingAfterItsWait() throws Exception {
        List<String> results = new ArrayList<>();
        VideoAds video = video(context, 906, results);
        video.loadAd();
        video.destroy(); // the screen closes before the ads answer
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the 300 ms wait
        assertEquals(Arrays.asList(), results);
    }

    @Test
    public void cachedVideoAdStaysWithItsNextOwnerAfterItExpires() throws Exception {
        VideoAds first = video(context, 907, new ArrayList<>());
        first.loadAd();
        await(first::isLoaded);
        first.destroy();
        VideoAds next = video(context, 907, new ArrayList<>());
        next.loadAd(); // gets the same ad from the factory's cache
        await(next::isLoaded);
        // The entry expires after one second, and the factory's sweep drops it.
        Field field = VideoAdFactory.class.getDeclaredField("mAdCache");
        field.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) field.get(null);
        AdItem.AdInfo info = AdSdk.getInstance().getAdInfo(907)[0];
        await(() -> {
            synchronized (VideoAdFactory.class) {
                return !cache.containsKey(info);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(next.isLoaded());
    }

    /** A rewarded video for the slot, whose listener writes each answer to results. */
    static VideoAds video(Context context, int slotId, final List<String> results) {
        VideoAds video = new VideoAds(context, slotId);
        video.setListener(new VideoAdListener() {
            public void onVideoAdLoaded() {
                results.add("loaded");
            }

            public void onVideoAdFailedToLoad(String msg) {
                results.add(msg);
            }

            public void onRewarded(boolean reward) {
                results.add("rewarded " + reward);
            }
        });
        return video;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
