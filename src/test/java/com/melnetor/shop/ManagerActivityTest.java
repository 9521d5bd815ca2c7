/*
 * Runs the shop's package manager screen against a local test server. The shop is set up and its
 * filter grid loaded, two filter packages are installed and recorded in order, and then the
 * manager is built from the intent the shop's manager button starts. The test checks that packages
 * are listed newest first and that deleting a row removes its files, its filter category and its
 * unlock. setUp and tearDown handle shared state: they clear the download listener map, unlock the
 * retro key before and lock it again after, uninstall the packages and stop the server.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.LocalServer;
import server.SelfieServer;

/** The manager screen as the shop's top bar opens it, over the shop. */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {
    /**
     * This lock key is for category 4 and id 402, the package installed as retro below.
     */
    private static final String RETRO_LOCK = ResourceUnlockUtil.getResourceLockSpkey(4, 402);
    private final Application app = RuntimeEnvironment.getApplication();
    private SelfieServer server;
    private ActivityController<ShopActivity> shopController;
    private ActivityController<ManagerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        ShopResourceManager.mMapResourceDownloadListener.clear();
        // Starting unlocked means the locked assertion after the delete can only pass if the
        // delete locked it again.
        AppConfig.getInstance().setPreferenceBooleanValue(RETRO_LOCK, false);   // unlocked earlier
    }

    @After
    public void tearDown() throws Exception {
        // The manager is destroyed before the shop, the reverse of the order they were created in.
        controller.pause().stop().destroy();
        shopController.pause().stop().destroy();
        ShopPackages.uninstallAll(app);
        AppConfig.getInstance().setPreferenceBooleanValue(RETRO_LOCK, true);
        LocalServer.stop(server);
    }

    @Test
    public void listsInstalledPackagesNewestFirstAndDeleteRemovesAndRelocksOne() throws Exception {
        shopController = Robolectric.buildActivity(ShopActivity.class,
                Router.getInstance().build("shop").getIntent(app)).setup();
        ShopActivityTest.grid(shopController.get(), 0, 2);   // the shop has the filter list now
        ShopPackages.install(app, 4, 401);
        // Ocean is recorded first and retro second, so newest first puts Retro in row 0.
        ResourceOrder.add(4, "ocean");   // as the grid records each download
        ShopResourcePackageV2 retro = ShopPackages.install(app, 4, 402);
        ResourceOrder.add(4, "retro");
        // The path is captured before the delete so the test can check afterwards that the files
        // are gone.
        String retroPath = ResourceUtil.getResourceLocalPath(retro);

        shopController.get().findViewById(R.id.tv_shop_manager).performClick();
        Intent manage = shadowOf(shopController.get()).getNextStartedActivity();
        assertEquals("android.intent.action.camerapro.shop.manager", manage.getAction());
        // The manager is built from the exact Intent the shop started, so it receives the same
        // action and extras.
        controller = Robolectric.buildActivity(ManagerActivity.class, manage).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_shop_manager);
        // Idling runs the posted work that fills the list. name reads laid-out child views, so the
        // rows must exist first.
        ShadowLooper.idleMainLooper();
        assertEquals("Retro", name(list, 0));
        assertEquals("Ocean", name(list, 1));

        list.getChildAt(0).findViewById(R.id.tv_shop_manager_delete).performClick();
        ShadowLooper.idleMainLooper();

        // The count comes from the adapter, so it reflects the data left after the delete, not
        // just the views on screen.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ocean", name(list, 0));
        assertFalse(new File(retroPath).exists());
        // A null category means the filter factory no longer knows any category at the deleted
        // path.
        assertNull(FilterFactory.getCategoryByPath(retroPath));
        // The default here is false, so true can only come from a value written as true.
        assertTrue(AppConfig.getInstance().getPreferenceBooleanValue(RETRO_LOCK, false));   // locked again
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_shop_manager_name)).getText().toString();
    }
}
