/*
 * Walks the share-to-unlock flow of ResourceUnlockUtil: show the dialog, confirm it, launch the
 * chooser, unlock when the activity resumes, skip the dialog once unlocked, then lock again. Lock
 * state is an AppConfig boolean stored under a key built from a category and an id. The locked
 * helper reads that key with true as the default, so a key that was never written counts as
 * locked. The results list collects each value the callback receives, in order.
 */
package com.melnetor.selfie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResourceUnlockUtilTest {

    @Test
    public void shareUnlocksWhenTheShareSheetReturnsAndDeletingLocksAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The lock checks below use category 7 and id 701 for this resource.
        ResourceInfo sticker = new ResourceInfo(701, 1, 2, 1, 7);
        final List<Boolean> results = new ArrayList<>();
        ResourceUnlockUtil util = new ResourceUnlockUtil("shop");

        util.showShareUnlockDialog(true, activity, sticker, results::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, so the chooser start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The callback has not fired yet: the unlock waits for the return from the share sheet.
        assertTrue(results.isEmpty());

        // Pausing and then resuming simulates leaving for the share sheet and coming back. That
        // resume delivers true to the callback.
        controller.pause().resume();
        assertEquals("[true]", results.toString());
        // As ShopActivity reads the lock; the same id in another category keeps its own.
        assertFalse(locked(7, 701));
        // The same id 701 under category 4 has its own key and stays locked.
        assertTrue(locked(4, 701));

        // Unlocked already: no second share.
        ShadowAlertDialog.reset();
        util.showShareUnlockDialog(true, activity, sticker, results::add);
        // When the key is already unlocked, no dialog is built and the callback receives true at
        // once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[true, true]", results.toString());

        // clearResourceLockStatus is static and needs only the resource to find its key.
        ResourceUnlockUtil.clearResourceLockStatus(sticker);
        assertTrue(locked(7, 701));
    }

    private static boolean locked(int category, int id) {
        // True is the default, so a missing key reads as locked.
        return AppConfig.getInstance().getPreferenceBooleanValue(ResourceUnlockUtil.getResourceLockSpkey(category, id), true);
    }
}
