/*
 * Robolectric tests that launch the home screen, the subscribe page and the back-press offer
 * against a local server, then check the VIP flag in the shared AppConfig singleton. setUp starts
 * a LocalServer for each test. tearDown clears the inventory ownership marked for tests, turns the
 * flag off, stops the server and nulls the interstitial's static instance, so no state carries
 * into the next test. The home tests set ownership or the flag before launch and read the flag
 * once the activity is torn down.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydelor.billing.util.Inventory;
import com.melnetor.ads.FlashPageInterstitialAd;
import com.melnetor.selfie.setting.BillingPresenter;
import com.melnetor.selfie.subscribe.SubscribeActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.SelfieServer;

/** VIP from the store's inventory at each home start, and the subscribe page's purchase. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * One instance serves every test, which is why tearDown switches its VIP flag back off.
     */
    private final AppConfig config = AppConfig.getInstance();
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Inventory.clearOwnedForTest();
        config.setVipAds(false);
        LocalServer.stop(server);
        // The home start's splash interstitial is once per process: the next test is a new one.
        Field flash = FlashPageInterstitialAd.class.getDeclaredField("sInstance");
        flash.setAccessible(true);
        flash.set(null, null);
    }

    private void launchHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume. Idling the main looper then runs the work those
        // steps posted, so the flag is read only after launch has finished with it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Stopped, as a home left open keeps its launch countdown's timer posting into later tests.
        home.pause().stop().destroy();
    }

    @Test
    public void homeStartWithNothingOwnedEndsAnEarlierVip() {
        // The flag is set first so the test shows that launch clears it, rather than finding it
        // already false.
        config.setVipAds(true);
        launchHome();
        assertFalse(config.isVipAds());
    }

    @Test
    public void homeStartWithAnOwnedSubscriptionGivesVip() {
        // Ownership is marked before launch, and tearDown clears it again.
        Inventory.markOwnedForTest("vip_month_3");
        launchHome();
        assertTrue(config.isVipAds());
    }

    @Test
    public void subscribePagePurchaseEndsUnpaid() {
        // The month purchase is expected to end unpaid: no VIP, the page stays open, and the
        // failure toast is the latest one shown.
        config.setVipAds(false);
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class,
                new Intent().putExtra("from", "share")).setup().get();
        page.findViewById(R.id.btn_subscribe_month).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(config.isVipAds());
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.subscribe_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitOfferOpensTheSubscribePageOnceAndNeverForVip() {
        // A plain Activity hosts the presenter, so any activity it starts can be read from that
        // activity's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        config.setVipAds(true);
        // With VIP on, the presenter returns false from onBackPressed, and nothing else is checked
        // for it.
        assertFalse(new BillingPresenter(home).onBackPressed());
        config.setVipAds(false);
        BillingPresenter presenter = new BillingPresenter(home);
        assertTrue(presenter.onBackPressed());
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("exit", page.getStringExtra("from"));
        // A second back press on the same presenter returns false once mIsShowed is set. The fresh
        // presenter made above started unset and did open the page.
        assertFalse(presenter.onBackPressed());
        assertTrue(presenter.mIsShowed);
    }
}
