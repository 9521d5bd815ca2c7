/*
 * Drives the page ad helpers the way the main, share, gallery and shop screens do, and checks
 * which slot renders into which views. A local server and the ad SDK are started before each test.
 * Native ad views are built by hand with the ids the real layouts carry, so the renderers find
 * their title, icon, cover and ad choices views. LocalServer.await polls until a view or factory
 * state changes, and ShadowLooper advances time for animations. tearDown destroys the native
 * factory and the share interstitial before stopping the server.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdSdk;
import com.melnetor.ads.gallery.GalleryFirstItemAds;
import com.melnetor.ads.mainpage.IMainAdCondition;
import com.melnetor.ads.mainpage.MainPageAds;
import com.melnetor.ads.setting.ShareAds;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.filter.R;
import com.melnetor.selfie.AdStartUpTest;
import com.melnetor.util.ScreenSizeUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;
import server.SelfieServer;

/**
 * The page ads as MainActivity, ShareActivity, the gallery and the shop drive them, with the
 * server's config: slots 106, 325/326, 331 and 332 are its own native ads, 330 is Google's.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAdsTest {
    private SelfieServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the ads with the application context before any helper asks for a slot.
        AdStartUpTest.startAds(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        NativeAdsFactory.destroy();
        ShareAds.getInstance(null).destoryInterstitalAd();
        LocalServer.stop(server);
    }

    /** The native ad views MainActivity's and the share page's layouts hold. */
    private ViewGroup nativeViews(int id) {
        // The given id names the ad block as the page layouts do; View.NO_ID leaves it unnamed for
        // the share page.
        FrameLayout root = new FrameLayout(activity);
        root.setId(id);
        // These ids line up index by index with the views below: title, description and button
        // text are TextViews, the icon is an ImageView, and the cover and ad choices are
        // containers.
        int[] ids = {R.id.native_title, R.id.native_icon, R.id.native_coverImage,
                R.id.native_description, R.id.native_titleForAdButton, R.id.fb_adchoicesrootview};
        View[] views = {new TextView(activity), new ImageView(activity), new FrameLayout(activity),
                new TextView(activity), new TextView(activity), new FrameLayout(activity)};
        for (int i = 0; i < ids.length; i++) {
            views[i].setId(ids[i]);
            root.addView(views[i]);
        }
        return root;
    }

    private static int bitmapWidth(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Returns 0 for anything but a BitmapDrawable, so await keeps polling while a placeholder
        // or nothing is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainPageShowsSlot325ThenReusesTheCachedOwnAdFor326AfterAClick() throws Exception {
        LinearLayout page = new LinearLayout(activity);
        RelativeLayout bgLayout = new RelativeLayout(activity);
        // The background, drag handle and ad block carry the main page's ids, matching the views
        // the assertions below inspect.
        bgLayout.setId(com.melnetor.selfie.R.id.main_bg_alter_rl);
        ImageView bg = new ImageView(activity);
        bg.setId(com.melnetor.selfie.R.id.iv_mainact_mainbg);
        bgLayout.addView(bg);
        ImageView drag = new ImageView(activity);
        drag.setId(com.melnetor.selfie.R.id.iv_drag_alter_ad);
        ViewGroup adView = nativeViews(com.melnetor.selfie.R.id.main_native_ad_imageview);
        page.addView(bgLayout);
        page.addView(adView);
        page.addView(drag);
        activity.setContentView(page);
        // A one-element array lets the anonymous condition read and clear the click flag.
        final boolean[] clicked = {false};
        MainPageAds ads = new MainPageAds(new IMainAdCondition() { // as MainActivity, not VIP
            public boolean canLoadAd() {
                return true;
            }

            public boolean canShowAd() {
                return false;
            }

            // Consumes the flag on each call, so slot 326 may load only once per simulated click,
            // and any other slot is refused.
            public boolean canLoadAd(int adId) {
                boolean c = clicked[0];
                clicked[0] = false;
                return adId == 326 && c;
            }
        });

        ads.onCreate(activity);
        ViewGroup cover = adView.findViewById(R.id.native_coverImage);
        // onCreate sets the cover height to the screen width divided by 1.9, truncated; on a 1080
        // px screen that is 568.
        assertEquals((int) (ScreenSizeUtil.getScreenWidth() / 1.9), cover.getLayoutParams().height);
        ads.onStart(activity);
        // The ad block turns visible once the server's native ad renders into it.
        LocalServer.await(() -> adView.getVisibility() == View.VISIBLE);
        assertEquals("Just Shot", text(adView, R.id.native_title));
        // The background slides up over 1 s, then hides.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, bgLayout.getVisibility());
        assertEquals(View.VISIBLE, drag.getVisibility());
        // The big image reaches the disk cache.
        LocalServer.await(() -> bitmapWidth(cover.getChildAt(0)) == 19);

        ads.onStop(activity); // 325 gives way to 326, which waits for a click
        // After onStop the factory holds neither slot, so the next start begins with nothing
        // loaded.
        assertFalse(NativeAdsFactory.contains(325) || NativeAdsFactory.contains(326));
        ads.onStart(activity);
        // With no click recorded, the background is back in view after the restart.
        assertEquals(View.VISIBLE, bgLayout.getVisibility());
        // Sets the flag that canLoadAd(326) consumes during the next stop and start.
        clicked[0] = true;
        ads.onStop(activity);
        ads.onStart(activity);
        // Within the cache window: own_home's stored ad, where a request would give its next one.
        LocalServer.await(() -> NativeAdsFactory.isRendered(326));
        assertEquals("Just Shot", text(adView, R.id.native_title));
    }

    @Test
    public void sharePageRendersSlot331AndShowsThePreloadedInterstitial() throws Exception {
        ViewGroup adRoot = nativeViews(View.NO_ID);
        activity.setContentView(adRoot);
        ImageView icon = adRoot.findViewById(R.id.native_icon);
        final int[] iconAtRender = {0};
        // The listener records which resource the icon shows at render time, before the server's
        // icon arrives.
        ShareAds.loadAd(activity, adRoot, new NativeAdsFactory.AdsListener() {
            public void render() {
                iconAtRender[0] = shadowOf(icon.getDrawable()).getCreatedFromResId();
            }

            public void onClicked() {
            }
        });
        LocalServer.await(() -> iconAtRender[0] != 0);
        // At render time the icon still shows the bundled placeholder drawable.
        assertEquals(com.melnetor.common.R.drawable.main_rect_ads_icon, iconAtRender[0]);
        assertEquals("Just Shot", text(adRoot, R.id.native_title));
        // Later the server's downloaded 8 px icon replaces the placeholder.
        LocalServer.await(() -> bitmapWidth(icon) == 8); // the server's icon

        AdConfig config = AdSdk.getInstance().getmAdConfig();
        // A condition that forbids showing only preloads the interstitial, so slot 330 may still
        // be shown.
        ShareAds.getInstance(condition(false)).loadInterstitialAd(activity); // MainActivity
        ShadowLooper.idleMainLooper();
        assertTrue(config.isShowAdByConfig(activity, 330));
        // With showing allowed, the preloaded ad is shown at once, which closes slot 330 for its
        // show period.
        ShareAds.getInstance(condition(true)).loadInterstitialAd(activity); // ShareActivity
        assertFalse(config.isShowAdByConfig(activity, 330)); // shown at once: showPeriod runs
    }

    /**
     * Always allows loading, and allows showing only when show is true.
     */
    private static IAdCondition condition(final boolean show) {
        return new IAdCondition() {
            public boolean canLoadAd() {
                return true;
            }

            public boolean canShowAd() {
                return show;
            }
        };
    }

    @Test
    public void galleryItemShowsSlot106AndTheShopPreloadsSlot332() throws Exception {
        GalleryFirstItemAds gallery = new GalleryFirstItemAds(activity);
        View item = gallery.getAdsView();
        // The gallery ad item starts hidden and becomes visible once slot 106 renders.
        assertEquals(View.GONE, item.getVisibility());
        LocalServer.await(() -> item.getVisibility() == View.VISIBLE);
        assertEquals("Collage Maker", text(item, com.melnetor.common.R.id.title));
        gallery.destroy();

        // Preloads slot 332 as the shop does on creation, and onDestroy then removes it from the
        // factory.
        ResourceDownloadAds.preLoad(activity); // ShopActivity.onCreate
        LocalServer.await(() -> NativeAdsFactory.isLoaded(332));
        ResourceDownloadAds.onDestroy(); // MainActivity.onDestroy
        assertFalse(NativeAdsFactory.contains(332));
    }
}
