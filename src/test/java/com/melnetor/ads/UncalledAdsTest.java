/*
 * Exercises ad classes directly against a locally started server. setUp starts the server, builds
 * a plain activity and runs the app's ad start-up on its application context, and tearDown stops
 * the server again. The banner test puts two hidden containers side by side and checks that only
 * the gallery one gets filled and shown. The video test loads, shows and resumes a rewarded video,
 * then checks that destroying it logs the level's stats under the StatApi tag. The last test
 * checks the test-device count logged after repeated registration.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.ad.bannerad.AdView;
import com.cydelor.ad.video.VideoAds;
import com.melnetor.selfie.AdStartUpTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.LocalServer;
import server.SelfieServer;

/**
 * Ad classes no screen in the tree calls yet, used as their callers would, with the server's
 * config: 329 is a Google banner, 333 is off, 356 is Google's rewarded video then Vungle's, whose
 * channel the server has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class UncalledAdsTest {
    /**
     * Started in setUp and handed to LocalServer.stop in tearDown, so each test gets its own
     * server.
     */
    private SelfieServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ad start-up needs the activity's application context, so it runs after the activity is
        // built and before any ad class is made.
        AdStartUpTest.startAds(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void galleryTopBannerFillsItsContainerWhileTheCollageSlotIsOff() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        RelativeLayout gallery = new RelativeLayout(activity);
        RelativeLayout collage = new RelativeLayout(activity);
        // Both containers start hidden, so the visibility wait below can only pass once the banner
        // class itself shows its container.
        gallery.setVisibility(View.GONE);
        collage.setVisibility(View.GONE);
        GalleryActivityTopBannerAds galleryBanner =
                new GalleryActivityTopBannerAds(activity, handler, gallery);
        // Kept in no variable and never destroyed, because its slot is expected to add no view at
        // all.
        new CollageGalleryTopBannerAds(activity, handler, collage);

        LocalServer.await(() -> gallery.getVisibility() == View.VISIBLE);
        assertTrue(gallery.getChildAt(0) instanceof AdView);
        assertEquals(0, collage.getChildCount());
        assertEquals(View.GONE, collage.getVisibility());
        // Destroying the banner must hide its container again, as the next assertion checks.
        galleryBanner.destroy();
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void rewardedVideoRewardsAndItsLevelStatsReachStatApi() throws Exception {
        final List<String> results = new ArrayList<>();
        // The helper records each callback into results, so the list comparison below fixes both
        // which events arrive and their order.
        VideoAds video = AdWaterfallTest.video(activity, 356, results);
        video.loadAd();
        LocalServer.await(video::isLoaded);
        video.show();
        video.onResume(); // back from the video
        assertEquals(Arrays.asList("loaded", "rewarded true"), results);

        video.destroy(); // the Application forwards the level's stats to StatApi
        // The log line is matched by a prefix and two substrings, so the order of the fields
        // inside the braces does not matter.
        assertTrue(ShadowLog.getLogsForTag("StatApi").stream().anyMatch(log ->
                log.msg.startsWith("google_reward {") && log.msg.contains("slotId=356")
                        && log.msg.contains("request=filled")));
    }

    @Test
    public void debugStartRegistersTheFifteenFacebookTestDevices() {
        AdsTestDevices.init(true);
        // The second call must not register the devices again: the latest log line still has to
        // report 15, not 30.
        AdsTestDevices.init(true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdSettings");
        assertEquals("test devices: 15", logs.get(logs.size() - 1).msg);
    }
}
