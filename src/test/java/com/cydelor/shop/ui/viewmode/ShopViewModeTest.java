/*
 * Checks that the shop screen opens on the requested category tab and fills each category grid
 * from the catalogue served by a local server, which is started before each test and stopped after
 * it. The view mode is built on a bare activity. The test waits until the three grids under the
 * pages container hold their expected counts, then drains the main looper. It then checks the
 * selected tab, which page is visible, the first sticker's name and the saved page preference.
 */
package com.cydelor.shop.ui.viewmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.model.Constant;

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
 * The shop screen as ShopActivity builds it, against the replacement server's catalogue
 * (stubs/server/data/shop: two filters, one sticker, one collage).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopViewModeTest {
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void tabsShowTheServersPackages() throws Exception {
        // The point-category extra picks the tab that opens, and the assertions below expect the
        // sticker tab for this value.
        Intent intent = new Intent().putExtra(Constant.EXTRA_KEY_POINT_CATEGORY, 7);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        ResourceUtil.init(activity);
        ShopViewMode mode = new ShopViewMode(activity, activity.getSupportFragmentManager());
        activity.setContentView(mode.getRootView());
        final ViewGroup pages = (ViewGroup) mode.getRootView().findViewById(R.id.fl_shop_pages);

        // Pages 0, 1 and 2 must hold two, one and one packages, matching the catalogue's two
        // filters, one sticker and one collage.
        LocalServer.await(() -> count(pages, 0) == 2 && count(pages, 1) == 1 && count(pages, 2) == 1);
        // Runs whatever is still queued on the main looper so the sticker grid has laid out its
        // first child before getChildAt(0) reads it.
        ShadowLooper.idleMainLooper();

        // The tab asked for (stickers) is the one shown, with the server's package in its grid.
        assertTrue(mode.getRootView().findViewById(R.id.tv_shop_tab_sticker).isSelected());
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        RecyclerView stickers = (RecyclerView) pages.getChildAt(1);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals("Hearts", ((TextView) stickers.getChildAt(0).findViewById(R.id.tv_txtName)).getText().toString());
        // The empty default means a missing preference fails the contains check instead of
        // returning null.
        assertTrue(((String) SharedPreferencesUtil.get(activity, Constant.SP_KEY_SHOP_PAGE_STICKER, "")).contains("hearts"));
        // Releases the view mode while the server is still up, since tearDown stops it afterwards.
        mode.destroy();
    }

    /**
     * Expects every page child to be a RecyclerView with an adapter set; index 1 is the sticker
     * page, as the assertions show.
     */
    private static int count(ViewGroup pages, int index) {
        return ((RecyclerView) pages.getChildAt(index)).getAdapter().getItemCount();
    }
}
