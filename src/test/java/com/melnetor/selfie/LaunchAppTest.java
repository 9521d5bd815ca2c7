package com.melnetor.selfie;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.LocalServer;
import server.SelfieServer;

/**
 * Starts the app the way the launcher does: the replacement server on loopback (selfie.server),
 * the MAIN/LAUNCHER intent of the manifest resolved by the package manager, then the activity's
 * whole start-up, the launch overlay with its ad, a print of the view tree and target/screen.png.
 * Run it alone with: mvn -B test -Dtest=LaunchAppTest
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {
    private static SelfieServer server;

    /** Before the Application starts, so every client the app builds takes the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop(server);
    }

    @Test
    public void launchLikeTheLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // The first start in a JVM loads and instruments the app's classes, which takes longer
        // than the launch overlay's 3 s countdown (wall clock): it is made once before, as by an
        // earlier start of the app.
        Robolectric.buildActivity(launcher, launch).setup().pause().stop().destroy();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup().visible();
        Activity activity = controller.get();
        // The launch overlay stays up once its ad is shown; without one its countdown closes it.
        View overlay = activity.findViewById(R.id.load_ads_launch_view);
        View ad = activity.findViewById(R.id.ad_view_ll);
        for (int i = 0; i < 500 && overlay.isShown() && !ad.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Launched:    " + launch.getComponent().flattenToShortString());
        print(activity.findViewById(android.R.id.content), "  ");
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screen.png")) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("screen " + bmp.getWidth() + "x" + bmp.getHeight());
        assertTrue("launch overlay with its ad", ad.isShown());
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
