package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.setting.SettingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.SelfieServer;

/** Home jobs, each started on a home screen opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static SelfieServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop(server);
    }

    private static boolean sWarm;

    /**
     * The first start in a JVM loads and instruments the app's classes, which takes longer than
     * the launch overlay's 3 s countdown (wall clock): that start is made once before, as by an
     * earlier start of the app.
     */
    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!sWarm) {
            Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
            sWarm = true;
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Up to 10 s of the app's work (server answers, delayed posts) until the view shows. */
    private static void waitFor(View view) throws InterruptedException {
        for (int i = 0; i < 200 && !view.isShown(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(view.isShown());
    }

    @Test
    public void cameraButtonShowsItsPressedStateAndOpensTheCameraOnRelease() {
        MainActivity home = launch();
        View pressed = home.findViewById(R.id.main_btn_camera_pressed);
        touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, pressed.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, pressed.getVisibility());
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, camera.getAction());
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));
    }

    @Test
    public void settingsOpenAndTheirRedDotGoesForGood() {
        MainActivity home = launch();
        View dot = home.findViewById(R.id.iv_mainact_setting_newtag);
        assertEquals(View.VISIBLE, dot.getVisibility());
        home.findViewById(R.id.iv_mainact_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(AppConfig.getInstance().getPreferenceBooleanValue("sp_key_mainsetting_dot_180308"));
    }

    @Test
    public void personalCenterAsksForLoginThenOpensTheUsersWorks() throws Exception {
        // signed out, social part off: what other tests of this JVM may have left is undone
        java.lang.reflect.Field account = UserManager.class.getDeclaredField("sInstance");
        account.setAccessible(true);
        account.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_manager", 0).edit().clear().commit();
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false);
        MainActivity home = launch();
        home.findViewById(R.id.iv_mainact_personalcenter).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(8, login.requestCode);

        UserInfo user = new UserInfo();
        user.uid = "u1";
        user.token = "t1";
        user.userName = "Ann";
        user.gender = 1;
        UserManager.getInstance().updateMyAccount(user); // what a successful login leaves
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Intent works = shadowOf(home).getNextStartedActivity();
        assertEquals("com.melnetor.beautycontest.PersonalWorkActivity", works.getComponent().getClassName());
        assertEquals("u1", works.getStringExtra("uid"));
        assertEquals("t1", works.getStringExtra("token"));
        assertEquals("Ann", works.getStringExtra("userName"));
        assertTrue(works.getBooleanExtra("need_head", false));
    }

    @Test
    public void backClosesTheLaunchAdThenNeedsTwoPressesWithinTwoSecondsToExit() throws Exception {
        MainActivity home = launch();
        waitFor(home.findViewById(R.id.ad_view_ll)); // the overlay then waits for the user
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.load_ads_launch_view).getVisibility());
        home.onBackPressed();
        assertEquals(home.getString(R.string.home_exit_again), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed(); // too late: asks again
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void closingTheLaunchAdBringsTheHomeAd() throws Exception {
        MainActivity home = launch();
        waitFor(home.findViewById(R.id.ad_view_ll));
        home.findViewById(R.id.iv_close).performClick();
        waitFor(home.findViewById(R.id.main_native_ad_imageview));
    }
}
