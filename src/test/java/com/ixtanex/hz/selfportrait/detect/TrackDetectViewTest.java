/*
 * Checks that TrackDetectView accepts a nine-patch drawable as its face frame and invalidates
 * itself when it is given new face rectangles.
 */
package com.ixtanex.hz.selfportrait.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;

import com.melnetor.faceeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackDetectViewTest {

    @Test
    public void takesANinePatchFaceFrameAndRedrawsForNewFaces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackDetectView view = new TrackDetectView(activity);
        activity.setContentView(view);
        view.setFaceRectResource(R.drawable.camera_face_rect_normal);
        // Lets the invalidations from attaching the view and setting the resource run before the
        // flag is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the flag here means the check below sees only the invalidation caused by
        // setFaces.
        shadowOf(view).clearWasInvalidated();
        view.setFaces(new Rect[]{new Rect(10, 10, 60, 60)});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
