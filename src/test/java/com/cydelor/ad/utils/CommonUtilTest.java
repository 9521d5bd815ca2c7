/*
 * Checks two time-limited records kept by CommonUtil: a saved own-server ad counts as cached only
 * for its placement and within its cache time, and an ad level counts as over its limit after
 * unitNum shows within unitTime, per slot. The 1.1 second sleeps outlast a time of 1, so the times
 * are treated as seconds.
 */
package com.cydelor.ad.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.UfotoNativeAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest
{
    @Test
    public void ownServerAdIsReusedOnlyWithinItsCacheTime() throws InterruptedException
    {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CommonUtil.isAdInCacheTime(context, "own_home", 1)); // never saved

        UfotoNativeAdInfo ad = new UfotoNativeAdInfo();
        ad.adTitle = "Just Shot";
        CommonUtil.saveCacheAd(context, ad, "own_home");
        assertTrue(CommonUtil.isAdInCacheTime(context, "own_home", 1));
        assertFalse(CommonUtil.isAdInCacheTime(context, "own_launch", 1)); // other placement
        // 1100 ms leaves 100 ms of margin past the one-second cache time.
        Thread.sleep(1100);
        assertFalse(CommonUtil.isAdInCacheTime(context, "own_home", 1));
    }

    @Test
    public void levelIsOverItsLimitAfterUnitNumShowsWithinUnitTime() throws InterruptedException
    {
        Context context = RuntimeEnvironment.getApplication();
        AdItem.AdInfo level = new AdItem.AdInfo();
        level.type = 19;
        level.advertiseKey = "google_share";
        level.unitNum = 2;
        // Two shows per one-second window: the first show stays under the limit and the second
        // reaches it.
        level.unitTime = 1;

        CommonUtil.recordAdShow(context, 330, level);
        assertFalse(CommonUtil.isAdExceedTheLimit(context, 330, level));
        CommonUtil.recordAdShow(context, 330, level);
        assertTrue(CommonUtil.isAdExceedTheLimit(context, 330, level));
        assertFalse(CommonUtil.isAdExceedTheLimit(context, 328, level)); // counted per slot
        Thread.sleep(1100);
        // After the window passes, the earlier shows no longer count.
        assertFalse(CommonUtil.isAdExceedTheLimit(context, 330, level));
    }
}
