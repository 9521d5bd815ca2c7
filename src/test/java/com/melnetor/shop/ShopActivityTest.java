/*
 * Drives the shop screen under Robolectric against a local replacement server that each test
 * starts and stops, opening it through the router's "shop" route and reading the cells of its
 * paged RecyclerViews. setUp turns VIP ads on, turns use-from-shop off, share-locks Retro and
 * empties the download manager's static listener map. tearDown restores those settings, uninstalls
 * the catalogue packages and stops the server, because AppConfig is a process-wide singleton that
 * would otherwise carry state into later tests. The test also registers itself on the default
 * EventBus to record shop events. The grid and status helpers poll until the server's answer and
 * each download have reached the views.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import server.SelfieServer;

/**
 * The shop as its callers open it (route "shop", or the editor's single category), against the
 * replacement server's catalogue: filters Ocean (401, free, new) and Retro (402, share-unlock),
 * sticker Hearts (701, share-unlock), collage strip_3 (901), makeup Peach (1601).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Preference key that locks package 402 in category 4; setUp and tearDown both set it to true,
     * so Retro starts every test locked even after a test unlocks it by sharing.
     */
    private static final String RETRO_LOCK = ResourceUnlockUtil.getResourceLockSpkey(4, 402);
    private final Application app = RuntimeEnvironment.getApplication();
    private SelfieServer server;
    private ActivityController<ShopActivity> controller;
    /**
     * The VIP-ads value found at setUp, so tearDown can put it back.
     */
    private boolean vip;
    /**
     * Every ShopResourceInfoEvent posted while this test is registered; assertions read the newest
     * one.
     */
    private final List<ShopResourceInfoEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        AppConfig config = AppConfig.getInstance();
        vip = config.isVipAds();
        config.setVipAds(true);   // no download ad dialog, whatever ad config an earlier test left
        config.setUseFilterResFromShop(false);
        config.setPreferenceBooleanValue(RETRO_LOCK, true);
        // Empties the manager's static listener map, so listeners that earlier tests registered do
        // not stay in it.
        ShopResourceManager.mMapResourceDownloadListener.clear();
        // Subscribes onShopEvent; tearDown unregisters it first, before the activity is torn down.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // Only when a test opened the shop: runs it through the rest of its lifecycle so it
            // does not outlive the test.
            controller.pause().stop().destroy();
        }
        // Removes packages downloaded by the shop or by ShopPackages.install, so the next test
        // sees Ocean as not downloaded again.
        ShopPackages.uninstallAll(app);
        AppConfig.getInstance().setVipAds(vip);
        AppConfig.getInstance().setUseFilterResFromShop(false);
        AppConfig.getInstance().setPreferenceBooleanValue(RETRO_LOCK, true);
        LocalServer.stop(server);
    }

    @Subscribe
    public void onShopEvent(ShopResourceInfoEvent event) {
        events.add(event);
    }

    @Test
    public void routeOpensTheFilterTabWithTheServersPackagesAndTheirTags() throws Exception {
        ShopActivity shop = open(Router.getInstance().build("shop").getIntent(app));
        // Waits until the filter page shows both filter packages from the server, with Ocean first
        // and Retro second.
        RecyclerView filters = grid(shop, 0, 2);

        View ocean = filters.getChildAt(0);
        View retro = filters.getChildAt(1);
        assertEquals("Ocean", ((TextView) ocean.findViewById(R.id.tv_txtName)).getText().toString());
        assertEquals(R.drawable.ic_shop_resourcetag_new, tag(ocean));
        // Retro carries the lock tag only because setUp set its lock preference.
        assertEquals(R.drawable.ic_shop_resourcetag_lock, tag(retro));
        assertEquals(R.drawable.ic_shop_undownload_selector, status(ocean));
    }

    @Test
    public void offlineWithNoListTheFilterTabShowsPlaceholdersThatAskForTheNetwork() {
        // Clearing the active network before the activity opens makes the device look offline, so
        // the shop cannot fetch its list.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShopActivity shop = open(Router.getInstance().build("shop").getIntent(app));
        ShadowLooper.idleMainLooper();
        RecyclerView filters = page(shop, 0);

        // With no list, the page shows six placeholder cells, and tapping one raises the
        // network-error toast instead of doing anything else.
        assertEquals(6, filters.getAdapter().getItemCount());
        filters.getChildAt(0).findViewById(R.id.iv_image).performClick();
        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusButtonDownloadsAFilterAndThenHandsTheCameraToTheCaller() throws Exception {
        ShopActivity shop = open(Router.getInstance().build("shop").getIntent(app));
        final RecyclerView filters = grid(shop, 0, 2);

        // The first click on Ocean's status button starts the download: the progress bar shows and
        // status() reads -1 while the button is hidden.
        filters.getChildAt(0).findViewById(R.id.iv_resourece_status).performClick();
        assertEquals(View.VISIBLE, filters.getChildAt(0).findViewById(R.id.progress).getVisibility());
        LocalServer.await(() -> status(filters.getChildAt(0)) == R.drawable.ic_shop_downloaded_selector);
        // Once the package is downloaded, the same button means "use": the shop finishes and hands
        // a CameraActivity intent back as its result.
        filters.getChildAt(0).findViewById(R.id.iv_resourece_status).performClick();

        assertTrue(shop.isFinishing());
        Intent camera = shadowOf(shop).getResultIntent();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("shopNewFilterEn", false));
        assertEquals(4, camera.getIntExtra("packageCategoryId", 0));
        // The last filter index is read here as counting the favourite filters first, so
        // subtracting their number gives the position in getFilters(); for example, with 3
        // favourites and index 10 the test checks filter 7.
        int index = CameraConfig.getInstance(app).getLastFilterIndex() - FilterFactory.getFavoriteFilters().size();
        assertTrue(FilterFactory.getFilters().get(index).getPath().endsWith("filters/ocean/Wave"));
    }

    @Test
    public void lockedPackageDownloadsOnceSharingUnlocksIt() throws Exception {
        ShopActivity shop = open(Router.getInstance().build("shop").getIntent(app));
        final RecyclerView filters = grid(shop, 0, 2);

        filters.getChildAt(1).findViewById(R.id.iv_resourece_status).performClick();
        // Accepting the dialog starts a share through a chooser intent, not a download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shop).getNextStartedActivity().getAction());
        assertEquals(R.drawable.ic_shop_undownload_selector, status(filters.getChildAt(1)));   // not before the share
        controller.pause().resume();   // back from the share sheet

        // Only after the resume does the download run; afterwards the lock tag is gone and the
        // shop no longer treats the server's package as locked.
        LocalServer.await(() -> status(filters.getChildAt(1)) == R.drawable.ic_shop_downloaded_selector);
        assertEquals(View.GONE, filters.getChildAt(1).findViewById(R.id.iv_tag).getVisibility());
        assertFalse(shop.isResourceLocked(ShopPackages.get(app, 4, 402)));
    }

    @Test
    public void singleCategoryShopPostsTheUsedStickerToTheEditorInsteadOfAResult() throws Exception {
        // Installed beforehand, so the sticker cell already counts as downloaded and its status
        // click means "use" right away.
        ShopResourcePackageV2 hearts = ShopPackages.install(app, 7, 701);
        // As the editor's sticker tool opens it.
        ShopActivity shop = open(Router.getInstance().build("shop").putExtra("packageCategoryId", 7).getIntent(app));
        RecyclerView stickers = grid(shop, 0, 1);   // its only page

        // When the shop was opened for one category, using a package finishes it with no result
        // intent and instead posts a use event.
        stickers.getChildAt(0).findViewById(R.id.iv_resourece_status).performClick();

        assertTrue(shop.isFinishing());
        assertNull(shadowOf(shop).getResultIntent());
        assertTrue(AppConfig.getInstance().isUseFilterResFromShop());
        // The newest recorded event, which the click is expected to have posted.
        ShopResourceInfoEvent used = events.get(events.size() - 1);
        assertEquals(ShopResourceInfoEvent.ACTION_RESOURCE_USE, used.getAction());
        assertEquals(7, used.getCategory());
        assertEquals(hearts.getEventname(), used.getResourceName());
    }

    private ShopActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can finish the lifecycle.
        controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        return controller.get();
    }

    static RecyclerView page(ShopActivity shop, int index) {
        // Returns the page view at once, possibly still empty; grid adds the waiting.
        return (RecyclerView) ((ViewGroup) shop.findViewById(R.id.fl_shop_pages)).getChildAt(index);
    }

    /** The page once it shows the server's packages. */
    static RecyclerView grid(ShopActivity shop, int index, final int count) throws Exception {
        final RecyclerView page = page(shop, index);
        // Both counts are checked, because getChildAt needs the cells laid out and not only known
        // to the adapter.
        LocalServer.await(() -> page.getAdapter().getItemCount() == count && page.getChildCount() == count);
        return page;
    }

    private static int tag(View cell) {
        // The shadow records which resource a drawable was built from, so tags can be compared by
        // resource id.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_tag)).getDrawable()).getCreatedFromResId();
    }

    /** The status button's drawable, -1 while hidden (downloading). */
    private static int status(View cell) {
        ImageView status = (ImageView) cell.findViewById(R.id.iv_resourece_status);
        return status.getVisibility() != View.VISIBLE ? -1 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }
}
