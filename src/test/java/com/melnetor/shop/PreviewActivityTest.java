/*
 * Tests the shop's preview screen against a local test server along two entry routes: a push-style
 * intent carrying only category and id, and the shop's collage grid starting it for a result. Both
 * routes download through the bottom bar with useIt and then use the package. The push test checks
 * the camera intent handed back and the selected filter. The collage test feeds the preview's
 * result back into the shop and checks the collage intent the shop finishes with. Native graphics
 * mode lets bitmaps be decoded and drawn for real, and the VIP flag is saved and restored around
 * each test.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;
import server.SelfieServer;

/** The preview screen, started as the shop's grid and a push start it, against the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    /**
     * This is the action the shop uses to start the preview, checked against the intent the grid
     * fires.
     */
    private static final String ACTION = "android.intent.action.camerapro.shopdetail.preview";
    private final Application app = RuntimeEnvironment.getApplication();
    private SelfieServer server;
    private ActivityController<ShopActivity> shopController;
    private ActivityController<PreviewActivity> controller;
    /**
     * Holds the VIP flag as it was before the test so tearDown can put it back.
     */
    private boolean vip;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        vip = AppConfig.getInstance().isVipAds();
        AppConfig.getInstance().setVipAds(true);   // no download ad dialog
        ShopResourceManager.mMapResourceDownloadListener.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Either controller may be null because the push test never builds the shop. The preview
        // is destroyed before the shop.
        for (ActivityController<?> c : new ActivityController<?>[]{controller, shopController}) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
        ShopPackages.uninstallAll(app);
        AppConfig.getInstance().setVipAds(vip);
        LocalServer.stop(server);
    }

    @Test
    public void pushPreviewFetchesThePackageDownloadsItAndHandsTheCameraToTheCaller() throws Exception {
        // As a push notification opens it: category and id only.
        PreviewActivity preview = open(new Intent(ACTION).putExtra("packageCategoryId", 4)
                .putExtra("packageId", 401).putExtra("extra_key_shop_from_push", true));
        // The test waits until the title view is present, which means the package fetched from the
        // server is on screen.
        LocalServer.await(() -> preview.findViewById(R.id.tv_preview_base_title) != null);
        assertEquals("Ocean", text(preview, R.id.tv_preview_base_title));
        // The fetched package is cached under a key built from category and id: "sp_key_4_401" for
        // category 4 and id 401.
        assertNotNull(SharedPreferencesUtil.getObject(app, "sp_key_4_401", ShopResourcePackageV2.class));

        useIt(preview);

        Intent camera = shadowOf(preview).getResultIntent();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("shopNewFilterEn", false));
        // The last filter index counts the favorites first, so subtracting the number of favorites
        // gives the index into the full filter list. For example, with 3 favorites and a last
        // index of 10, index is 7.
        int index = CameraConfig.getInstance(app).getLastFilterIndex() - FilterFactory.getFavoriteFilters().size();
        assertTrue(FilterFactory.getFilters().get(index).getPath().endsWith("filters/ocean/Wave"));
    }

    @Test
    public void collageTappedInTheShopIsPreviewedDownloadedAndUsedThroughTheShop() throws Exception {
        shopController = Robolectric.buildActivity(ShopActivity.class,
                Router.getInstance().build("shop").getIntent(app)).setup();
        ShopActivity shop = shopController.get();
        shop.findViewById(R.id.tv_shop_tab_collage).performClick();
        ShopActivityTest.grid(shop, 2, 1).getChildAt(0).findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ACTION, asked.intent.getAction());
        // Request code 4097 is the one the shop uses when starting the preview, and it is checked
        // again when the result comes back.
        assertEquals(4097, asked.requestCode);

        // A copy is passed so the preview gets its own Intent, while asked.intent stays untouched
        // for receiveResult below.
        PreviewActivity preview = open(new Intent(asked.intent));
        final ImageView content = (ImageView) preview.findViewById(R.id.iv_content);
        LocalServer.await(() -> content.getDrawable() != null);
        // The latest dialog is the loading dialog, and it must be hidden once the image has
        // arrived.
        Dialog loading = ShadowDialog.getLatestDialog();   // shown until the image came
        assertFalse(loading.isShowing());
        // The zero delta requires the blur view's alpha to be exactly 0.75.
        assertEquals(0.75f, preview.findViewById(R.id.iv_blur).getAlpha(), 0f);
        useIt(preview);
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("key_use_shop_resource_ornot", false));

        // receiveResult delivers the preview's result to the shop as if returning to it. The shop
        // then finishes with the collage intent checked below.
        shadowOf(shop).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        Intent collage = shadowOf(shop).getResultIntent();
        assertTrue(shop.isFinishing());
        assertEquals(GalleryCollageActivity.class.getName(), collage.getComponent().getClassName());
        // The collage limit 3 goes with the description "strip_3".
        assertEquals(3, collage.getIntExtra("the_number_of_collage_limit", 0));
        assertEquals("strip_3", collage.getStringExtra("the_number_of_collage_limit_desc"));
    }

    private PreviewActivity open(Intent intent) {
        // The controller is stored so tearDown can destroy it.
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        return controller.get();
    }

    /** Download from the bottom bar, wait for "Use it", then tap it. */
    private void useIt(final PreviewActivity preview) throws Exception {
        // Before the click the label offers a download. Right after the click it shows
        // downloading, and then the test waits for "use it". The first click must not finish the
        // page. The second click finishes it with RESULT_OK.
        assertEquals(preview.getString(R.string.preview_bottom_download), text(preview, R.id.tv_preview_base_describe));
        preview.findViewById(R.id.preview_use_ll).performClick();
        assertEquals(preview.getString(R.string.preview_bottom_downloading), text(preview, R.id.tv_preview_base_describe));
        LocalServer.await(() -> preview.getString(R.string.preview_bottom_use_it).equals(text(preview, R.id.tv_preview_base_describe)));
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.preview_use_ll).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of the TextView with the given id as a plain String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
