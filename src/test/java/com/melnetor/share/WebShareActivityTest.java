/*
 * Tests the web share sheet: a grid of share targets built from intent extras, which sends the
 * title and link as text. start sets the component on the caller's Intent, so tests only supply
 * extras. tap clicks a grid cell using a view made by the adapter. The first test registers an
 * installed target with Robolectric's package manager so a direct SEND to it can resolve. The
 * second uses a shareItem list and a remote image with no link.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebShareActivity start(Intent extras) {
        // setClass changes the given Intent and returns it, so the extras travel with the
        // component set.
        return Robolectric.buildActivity(WebShareActivity.class,
                extras.setClass(app, WebShareActivity.class)).setup().get();
    }

    private static void tap(WebShareActivity act, int position) {
        GridView grid = act.findViewById(R.id.share_grid_view);
        // The cell view comes from getView with no recycled view, and the position is passed as
        // both the position and the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void aTargetGetsTheLinkAndTappingOutsideCloses() throws Exception {
        // WhatsApp installed, with a share screen for text.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Registering the activity together with a SEND filter for text/plain lets a text SEND
        // addressed to that package resolve.
        pm.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(whatsapp, filter);

        // As the contest home page starts it (default targets facebook, whatsapp, more).
        WebShareActivity act = start(new Intent().putExtra("web_share_link", "http://h5.example/?acId=1")
                .putExtra("web_share_title", "Vote for me"));
        // Position 1 is the second default target, the package registered above.
        tap(act, 1);
        Intent send = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The text is the title, one space, then the link.
        assertEquals("Vote for me http://h5.example/?acId=1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping view_onclick, the area outside the sheet, closes the page.
        act.findViewById(R.id.view_onclick).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aRemoteThumbnailIsSharedAsTheLinkNotAsAFile() {
        // As SelfieRouterInterface.shareMatcherInfo starts it: a remote image and no link.
        WebShareActivity act = start(new Intent().putExtra("web_share_title", "My match")
                .putExtra("web_share_thumb", "https://img.example/match/7.jpg")
                .putStringArrayListExtra("shareItem", new ArrayList<>(Arrays.asList("com.facebook.orca", "com.whatsapp", "more"))));
        // Position 2 is "more", the third shareItem entry, so the send is wrapped in a chooser
        // whose EXTRA_INTENT is read below.
        tap(act, 2);
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // No stream is attached: the remote image is not downloaded as a file.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With no link given, the thumbnail URL takes the link's place after the title.
        assertEquals("My match https://img.example/match/7.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
