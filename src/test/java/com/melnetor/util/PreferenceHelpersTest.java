/*
 * Exercises helpers backed by SharedPreferences and the ClickUtil guards under Robolectric:
 * objects stored as JSON, the new-filter name list, the seven-day launch count, the save lock and
 * the click interval. Tests write to or read the named preference files directly to set up or
 * check the state the helpers keep.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Plain fields, so the object survives the JSON round trip.
     */
    static class Campaign {
        int id;
        String banner;
    }

    @Test
    public void objectsAreKeptAsJsonAndAbsentOnesReadNull() {
        Campaign c = new Campaign();
        c.id = 7;
        c.banner = "http://x/b.png";
        SharedPreferencesUtil.putObject(context, "CampaignInfoV2", c);

        assertEquals("http://x/b.png", SharedPreferencesUtil.getObject(context, "CampaignInfoV2", Campaign.class).banner);
        // A key that was never written reads as null, not as an empty object.
        assertNull(SharedPreferencesUtil.getObject(context, "other", Campaign.class));
    }

    @Test
    public void clearNewFilterDropsOnlyThatNameFromTheNewList() {
        SharedPreferences sp = context.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
        // Names are stored each followed by a semicolon, so removing Summer leaves "Store;Winter;"
        // in order.
        sp.edit().putString("newFilterNameList", "Store;Summer;Winter;").commit();

        CommonConfig.clearNewFilter(context, "Summer");

        assertEquals("Store;Winter;", sp.getString("newFilterNameList", null));
    }

    @Test
    public void launchesAreCountedInSevenDayWindows() {
        SharedPreferences sp = context.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
        Util.initLaunchCount(context);
        Util.initLaunchCount(context);
        // Two launches inside the window add up to 2.
        assertEquals(2, sp.getInt("launchCountIn7days", 0));

        // Moving the last launch back 8 days puts the next launch outside the window, so the count
        // restarts at 1.
        sp.edit().putLong("lastlaunchtime", System.currentTimeMillis() - Duration.ofDays(8).toMillis()).commit();
        Util.initLaunchCount(context);
        assertEquals(1, sp.getInt("launchCountIn7days", 0));
    }

    @Test
    public void saveLockHoldsUntilReleased() {
        // setLock(false) releases the lock; the first isSave then takes it, and every later call
        // is false until it is released again.
        ClickUtil.setLock(false);
        assertTrue(ClickUtil.isSave());
        assertFalse(ClickUtil.isSave());
        ClickUtil.setLock(false);
        assertTrue(ClickUtil.isSave());
    }

    @Test
    public void clickIsRefusedWithinTheInterval() {
        // Moves the clock ahead first, so the first check is more than the 3000 ms interval past
        // any click recorded earlier.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertTrue(ClickUtil.isClickable(3000));
        assertFalse(ClickUtil.isClickable(3000));
        // After exactly 3 seconds the click is allowed, so reaching the interval counts as having
        // passed it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertTrue(ClickUtil.isClickable(3000));
    }
}
