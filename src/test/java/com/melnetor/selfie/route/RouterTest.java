/*
 * Tests how the Router turns a key, flags, data and extras into an Intent, and how it starts that
 * Intent from an Activity or from the Application. Each test builds a route, then either runs exec
 * or only asks for getIntent, and reads what Robolectric's shadow recorded as started. JUnit
 * creates a new instance for each test, so the activity and application fields are fresh every
 * time. getNextStartedActivity removes one entry from the shadow's queue on each call.
 */
package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forResultDropsNewTaskAndKeepsDataWithType() {
        // HomePageActivity's call: the crop key lives in the third provider (editor).
        Uri photo = Uri.parse("file:///sdcard/a.jpg");
        // The new-task flag is added on purpose so the assertions below can show that a start for
        // a result clears it, since a new-task start would not return a result to the caller.
        Router.getInstance().build("guideline_fixed_crop_blur").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(photo).setType("image/*").putExtra("quality", 100)
                .exec(activity, 257);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Getting 257 back in the shadow's record shows that exec(activity, code) went through
        // startActivityForResult and not a plain start.
        assertEquals(257, started.requestCode);
        Intent intent = started.intent;
        assertEquals("com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity", intent.getComponent().getClassName());
        // Masking with the flag bit gives 0 only when that bit is cleared. Other flags may still
        // be set.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(photo, intent.getData());
        assertEquals("image/*", intent.getType());
        assertEquals(100, intent.getIntExtra("quality", 0));
    }

    @Test
    public void fromApplicationContextStartsInNewTask() {
        // The Application context has no task of its own, and the assertion below requires the
        // router to add FLAG_ACTIVITY_NEW_TASK when starting from it.
        Router.getInstance().build("web/share").putExtra("web_share_title", "t").exec(app);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melnetor.share.WebShareActivity", intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fromActivityStartsInItsTask() {
        Router.getInstance().build("shop").putExtra("packageCategoryId", 7).exec(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.shop.ShopActivity", intent.getComponent().getClassName());
        // This is the counterpart of the previous test: the same kind of start from an Activity
        // must leave the new-task bit unset.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void unknownKeyStartsNothing() {
        // The Route object is kept so getIntent can be called on the same unknown key after exec.
        Router.Route route = Router.getInstance().build("no/such/key");
        route.exec(activity);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown key still gives a non-null Intent, only without a component. Calling
        // getComponent therefore does not throw.
        assertNull(route.getIntent(activity).getComponent());
    }

    @Test
    public void missingTargetIsNotFatal() {
        // GalleryActivity is named by the gallery provider but is not installed.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, the shadow rejects components missing from the manifest. The
        // test passes only if no exception escapes exec.
        Router.getInstance().build("gallery").exec(activity, 1655);
    }

    @Test
    public void intentCarriesComponentAndCopiedExtras() {
        // ShopActivity hands this intent back as its result; MainActivity starts its component.
        Intent data = new Intent().putExtra("sticker_type", "cat");
        // getIntent builds the Intent without starting anything. putExtras copies every extra of
        // data into it.
        Intent intent = Router.getInstance().build("gallery").putExtras(data).getIntent(activity);

        // The component's package is the app's own package name, not the package that appears in
        // the class name checked below.
        assertEquals(app.getPackageName(), intent.getComponent().getPackageName());
        assertEquals("com.melnetor.gallery.GalleryActivity", intent.getComponent().getClassName());
        assertEquals("cat", intent.getStringExtra("sticker_type"));
    }
}
