/*
 * Drives the home screen (MainActivity) through its user paths under Robolectric, with one local
 * server for the whole class. launch() warms up once, then builds and sets up a MainActivity for
 * the given intent (by default MAIN/LAUNCHER) and records its controller in sStarted. After each
 * test, undo() pauses, stops and destroys every recorded controller and puts back the AppConfig
 * preferences the tests change, since AppConfig keeps them for the JVM. Tests act through clicks,
 * synthesized touch events and onBackPressed, then read the activity's shadow for started intents,
 * results, toasts and dialogs. waitFor and LocalServer.await run the main looper until
 * asynchronous work shows. Paths across several screens are replayed by open and back, which start
 * each screen with its caller set and hand its result back down.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.cydelor.service.update.CheckUpdateServer;
import com.cydelor.share.ui.widget.ShareOverlayView;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.editor.PreEditorActivity;
import com.melnetor.selfie.editor.advance.EditorActivity;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.setting.SettingActivity;
import com.melnetor.share.ShareActivity;
import com.melnetor.share.ShareActivityTest;
import com.melnetor.util.CommonConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.SelfieServer;

/** Home jobs, each started on a home screen opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static and shared by all tests of the class: started once before the first test and stopped
     * after the last.
     */
    private static SelfieServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop(server);
    }

    /**
     * Static, so the warm-up runs once for all tests of the class in this JVM rather than once per
     * test.
     */
    private static boolean sWarm;
    /** Stopped after each test: a home left open keeps its launch countdown's timer posting. */
    private static final List<ActivityController<MainActivity>> sStarted = new ArrayList<>();

    /**
     * The first start in a JVM loads and instruments the app's classes, which takes longer than
     * the launch overlay's 3 s countdown (wall clock): that start is made once before, as by an
     * earlier start of the app.
     */
    private static void warm() {
        if (!sWarm) {
            // Built, set up and torn down at once, so it is never added to sStarted and leaves no
            // activity running.
            Robolectric.buildActivity(MainActivity.class, launcher()).setup().pause().stop().destroy();
            sWarm = true;
        }
    }

    private static Intent launcher() {
        // No component is set: the intent carries only the action and category the launcher sends,
        // and buildActivity is given the class. Tests that pass new Intent() instead get the
        // non-launcher start.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static MainActivity launch() {
        return launch(launcher());
    }

    private static MainActivity launch(Intent intent) {
        warm();
        // setup() runs create, start, postCreate, resume and makes the activity visible, so the
        // home is on screen when the test gets it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Recorded before the test touches the activity, so undo() tears it down even when an
        // assertion later fails.
        sStarted.add(controller);
        return controller.get();
    }

    /** AppConfig keeps its preferences for the whole JVM: the launch counter starts each test at 0. */
    @Before
    public void resetLaunchCount() {
        // Run before each test, in addition to undo(), so the first test of the class also starts
        // from 0.
        AppConfig.getInstance().setLogicInAppTime(0);
    }

    @After
    public void undo() {
        for (ActivityController<MainActivity> controller : sStarted) {
            // pause, stop and destroy in lifecycle order stop each home's launch countdown from
            // posting into the next test.
            controller.pause().stop().destroy();
        }
        sStarted.clear();
        AppConfig.getInstance().setLogicInAppTime(0);
        // Restores the values that withHomeSwitchedOffTheCameraOpensAtOnce and the share follow-up
        // tests change, so later tests see the home enabled and no pending share type.
        AppConfig.getInstance().setPreferenceBooleanValue("setting_home_open", true);
        AppConfig.getInstance().setPreferenceValue(AppConfig.FROM_TYPE, -1);
        AppConfig.getInstance().saveMakeUpItemIndex("");
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (10, 10) in the view's coordinates, inside any view larger than that,
        // with the down time and event time both set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Runs the app (server answers, delayed posts) until the view shows, giving up after about 10 s of real time. */
    private static void waitFor(View view) throws InterruptedException {
        // Each pass advances the main looper by 50 ms and sleeps 20 ms of real time. At most 500
        // passes gives 25 s of looper time and about 10 s of sleep, during which server threads
        // and wall-clock timers can progress.
        for (int i = 0; i < 500 && !view.isShown(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test if the view never showed within the passes above.
        assertTrue(view.isShown());
    }

    @Test
    public void cameraButtonShowsItsPressedStateAndOpensTheCameraOnRelease() {
        MainActivity home = launch();
        View pressed = home.findViewById(R.id.main_btn_camera_pressed);
        touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_DOWN);
        // The pressed image shows on ACTION_DOWN alone, and nothing is started until the finger is
        // lifted.
        assertEquals(View.VISIBLE, pressed.getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
        touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, pressed.getVisibility());
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, camera.getAction());
        // from_home_to_camera marks a camera opened from this button; the home-switched-off test
        // expects it absent.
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
        // Clicking settings hides the red dot and also writes false to its preference, so later
        // launches keep it hidden.
        assertFalse(AppConfig.getInstance().getPreferenceBooleanValue("sp_key_mainsetting_dot_180308"));
    }

    @Test
    public void personalCenterAsksForLoginThenOpensTheUsersWorks() throws Exception {
        // signed out, social part off: what other tests of this JVM may have left is undone
        java.lang.reflect.Field account = UserManager.class.getDeclaredField("sInstance");
        account.setAccessible(true);
        account.set(null, null);
        // commit() writes synchronously, so the cleared account is gone from storage before
        // launch() reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_manager", 0).edit().clear().commit();
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false);
        MainActivity home = launch();
        home.findViewById(R.id.iv_mainact_personalcenter).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result, so the personal center can continue when it
        // answers.
        assertEquals(8, login.requestCode);

        UserInfo user = new UserInfo();
        user.uid = "u1";
        user.token = "t1";
        user.userName = "Ann";
        user.gender = 1;
        UserManager.getInstance().updateMyAccount(user); // what a successful login leaves
        // The account is stored before the result is delivered, so the result handler finds a
        // signed-in user and passes its uid, token and name as extras.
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
        // With the launch overlay up, the first back press only hides the overlay instead of
        // counting toward exit.
        assertEquals(View.GONE, home.findViewById(R.id.load_ads_launch_view).getVisibility());
        home.onBackPressed();
        assertEquals(home.getString(R.string.home_exit_again), ShadowToast.getTextOfLatestToast());
        // 2100 ms of looper time passes the two-second window, so the next press is treated as a
        // first press again and shows the toast instead of exiting.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed(); // too late: asks again
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void closingTheLaunchAdBringsTheHomeAdWhichAPurchaseClears() throws Exception {
        MainActivity home = launch();
        waitFor(home.findViewById(R.id.ad_view_ll));
        // Closing the launch ad is what brings up the home's own native ad, awaited on the next
        // line.
        home.findViewById(R.id.iv_close).performClick();
        waitFor(home.findViewById(R.id.main_native_ad_imageview));
        // What the subscribe page sends after a purchase.
        home.sendBroadcast(new Intent("com.melnetor.selfie.pay.for.ad.success"));
        // Running the looper delivers the broadcast to the home's receiver before the ad's
        // visibility is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(home.findViewById(R.id.main_native_ad_imageview).isShown());
    }

    @Test
    public void withHomeSwitchedOffTheCameraOpensAtOnce() {
        AppConfig.getInstance().setPreferenceBooleanValue("setting_home_open", false);
        MainActivity home = launch();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Without from_home_to_camera the camera is opened directly at start-up, while home itself
        // stays alive beneath it.
        assertFalse(camera.getBooleanExtra("from_home_to_camera", false));
        assertFalse(home.isFinishing());
    }

    @Test
    public void theShortcutOpensTheGalleryAndItsEndClosesHome() {
        MainActivity home = launch(launcher().putExtra("is_from_shortcut", true));
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.melnetor.gallery.GalleryActivity", gallery.intent.getComponent().getClassName());
        assertEquals(MainActivity.KEY_SHORT_CUT_TO_GALLERY, gallery.requestCode);
        // The gallery handed the photo to the editor: OK without data.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        // RESULT_OK with null data is enough for home to finish after the shortcut's gallery trip.
        assertTrue(home.isFinishing());
    }

    @Test
    public void pullingHomeDownPastAThirdOfTheScreenOpensTheCamera() {
        MainActivity home = launch();
        int height = AppConfig.getInstance().screenHeight;
        // A quarter of the screen height is below the one-third threshold, so home springs back to
        // scrollY 0. For a 1920 px screen: 480 px stays, 960 px passes the 640 px threshold.
        pull(home, height / 4);
        assertEquals(0, home.findViewById(R.id.ll_layout).getScrollY());
        assertNull(shadowOf(home).getNextStartedActivity());
        pull(home, height / 2);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));
    }

    /** A drag down by dy on home, released, and the settle animation run. */
    private static void pull(MainActivity home, int dy) {
        long t = SystemClock.uptimeMillis();
        // The events go straight to the activity's onTouchEvent at the same x, so only the
        // vertical distance dy matters.
        home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        // 500 ms of looper time lets the settle animation finish before the test checks scroll or
        // started activities.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void theServersHomeBackgroundShowsAndATapOpensItsLink() throws Exception {
        MainActivity home = launch();
        ImageView bg = home.findViewById(R.id.iv_mainact_mainbg);
        // bg.png (36 x 64) of the server's home config, entry "992" with destUrl router@shop
        LocalServer.await(() -> ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 36);
        // Only the "992" entry applies, so the event button stays hidden.
        assertFalse(home.findViewById(R.id.home_btn_event).isShown()); // "993" needs version 2
        touch(bg, MotionEvent.ACTION_DOWN);
        touch(bg, MotionEvent.ACTION_UP);
        assertEquals("com.melnetor.shop.ShopActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAfterTwelveLaunchesInAWeekAsksForARatingOnce() {
        warm();
        AppConfig.getInstance().isFirstLoadAfterUpdateLikeApp("likeapp20151130"); // no version change now
        SharedPreferences like = RuntimeEnvironment.getApplication().getSharedPreferences("likeapp20151130", 0);
        // 86400000 ms is one day, so the last launch is within the week. With 11 launches already
        // counted, this start makes the twelfth.
        like.edit().putLong("lastlaunchtime", System.currentTimeMillis() - 86400000L)
                .putInt("launchCountIn7days", 11).commit();
        MainActivity home = launch(new Intent()); // not from the launcher: no launch ad
        home.onBackPressed();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_likeapp_rate).isShown());
        // The prompt raises ratecount, so the rating dialog is shown only once.
        assertEquals(2, like.getInt("ratecount", 1));
        home.onBackPressed();
        // With the rating prompt shown, the next back press exits.
        assertTrue(home.isFinishing());
    }

    @Test
    public void onTheTwentiethLaunchTheSecondBackShowsTheJustShotHelpOnce() {
        warm();
        // The counter is set to 19 so this launch becomes the twentieth.
        AppConfig.getInstance().setLogicInAppTime(19);
        MainActivity home = launch(new Intent());
        home.onBackPressed();
        home.onBackPressed();
        View help = home.findViewById(R.id.rl_pro_context_view);
        assertTrue(help.isShown());
        home.findViewById(R.id.btn_dialog_confirm).performClick();
        // Confirming hides the help and opens the store page on the next line.
        assertFalse(help.isShown());
        assertEquals(Uri.parse("market://details?id=com.cydelor.justshot&referrer=utm_source=sweetpopup"),
                shadowOf(home).getNextStartedActivity().getData());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUpdateOnTheServerIsOfferedAtTheNextStartAndInstallOpensTheStore() throws Exception {
        warm();
        Context app = RuntimeEnvironment.getApplication();
        new CheckUpdateServer(app).getCheckUpdateInfo(); // an earlier start fetched the offer
        // The offer is fetched and stored under "info" in the check_update preferences first, so
        // the home finds it at its own start.
        LocalServer.await(() -> app.getSharedPreferences("check_update", 0).contains("info"));
        MainActivity home = launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.findViewById(R.id.iv_checkupdate_top).isShown());
        offer.findViewById(R.id.btn_checkupdate_install).performClick();
        // Runs the dismiss listener posted by the install click before the dialog state is
        // checked.
        ShadowLooper.idleMainLooper(); // the dismiss listener
        assertFalse(offer.isShowing());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());
        CheckUpdateServer update = new CheckUpdateServer(app);
        // A fresh CheckUpdateServer reading the stored info refuses to show the offer again for
        // this version.
        assertFalse(update.canShowCheckUpdateThisVersion(update.getCheckUpdateInfo()));
    }

    @Test
    public void theFirstHomeAsksForTheAppsPermissionsOnce() {
        warm();
        // The tag is set before launch so the home shows the permission notice at start-up.
        CommonConfig.getInstance(RuntimeEnvironment.getApplication()).setLoadPermissionTag(true);
        MainActivity home = launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Until the user confirms, the app does not record the permissions as loaded.
        assertFalse(CommonConfig.getInstance(home).loadTotalPermission());
        notice.findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(notice.isShowing());
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void aTappedShopPushOpensTheShopForItsAnswer() {
        // The appactivity extra is an intent URI: i.packageCategoryId=7 is an int extra, read back
        // as 7 below.
        MainActivity home = launch(launcher().putExtra("actiontype", "3").putExtra("appactivity",
                "intent:#Intent;component=sweetcamera.pro.beautyplus/com.melnetor.shop.ShopActivity;i.packageCategoryId=7;end"));
        ShadowActivity.IntentForResult shop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("com.melnetor.shop.ShopActivity", shop.intent.getComponent().getClassName());
        assertEquals(7, shop.intent.getIntExtra("packageCategoryId", 0));
        // The shop is told it was opened from a push.
        assertTrue(shop.intent.getBooleanExtra("extra_key_shop_from_push", false));
    }

    @Test
    public void afterSharingHomeOpensTheFollowUpTheSharePageNamed() {
        MainActivity home = launch();
        AppConfig config = AppConfig.getInstance();
        config.setPreferenceValue("path", "/sdcard/shot.jpg"); // stored by the share page
        Uri shot = Uri.fromFile(new File("/sdcard/shot.jpg"));
        home.findViewById(R.id.home_btn_collage).performClick();
        ShadowActivity.IntentForResult collage = shadowOf(home).getNextStartedActivityForResult();
        // Each row holds the FROM_TYPE the share page leaves, the screen home must start, its
        // request code, and the data expected on it (the shot's file URI for the editor and beauty
        // contest, none otherwise).
        Object[][] followUps = {
                {ShareActivity.TO_GALLERACTIVITY, "com.melnetor.gallery.GalleryActivity", MainActivity.OPEN_GALLER, null},
                {ShareActivity.TO_COLLAGEACTIVITY, GalleryCollageActivity.class.getName(), MainActivity.OPEN_COLLAGE, null},
                {ShareActivity.TO_EDITORACTIVITY, EditorActivity.class.getName(), MainActivity.OPEN_EDITOR, shot},
                {ShareActivity.TO_BEAUTYCONTEST_POST, "com.melnetor.beautycontest.HomePageActivity", MainActivity.OPEN_BEAUTYCONTEST, shot}};
        for (Object[] f : followUps) {
            config.setPreferenceValue(AppConfig.FROM_TYPE, (Integer) f[0]);
            // The collage request is reused only as the key for the result; home chooses the
            // follow-up from FROM_TYPE and the toback extra.
            shadowOf(home).receiveResult(collage.intent, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(f[1], next.intent.getComponent().getClassName());
            assertEquals(f[2], next.requestCode);
            assertEquals(f[3], next.intent.getData());
            // Home puts the type back to -1 after each follow-up, so a stale value cannot trigger
            // it twice.
            assertEquals(-1, config.getType());
        }
        // The share page's home icon: home is where the user goes.
        shadowOf(home).clearNextStartedActivities();
        config.setPreferenceValue(AppConfig.FROM_TYPE, ShareActivity.TO_MAIN);
        shadowOf(home).receiveResult(collage.intent, Activity.RESULT_OK, new Intent().putExtra("toback", MainActivity.class.getName()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(-1, config.getType());
    }

    @Test
    public void aPhotoGoesFromTheCameraThroughThePreEditorAndTheSharePageBackToHome() {
        MainActivity home = launch();
        // The shop opened from home answers with the camera on its new filter (category 4).
        home.findViewById(R.id.home_btn_shop).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(home).getNextStartedActivityForResult();
        // The shop's answer is itself a camera intent with the new-filter flag and category 4,
        // which home forwards to the camera.
        shadowOf(home).receiveResult(shop.intent, Activity.RESULT_OK, new Intent(home, CameraActivity.class)
                .putExtra("shopNewFilterEn", true).putExtra("packageCategoryId", 4));
        ShadowActivity.IntentForResult toCamera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_CAMERAFILTER, toCamera.requestCode);
        // ll_left on the share page asks for another photo, which home answers by opening its
        // camera again.
        throughTheSharePage(home, toCamera, share -> share.findViewById(R.id.ll_left).performClick()); // another photo
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_home_to_camera", false));
        assertEquals(-1, AppConfig.getInstance().getType());
    }

    @Test
    public void theSharePagesHomeIconAndCollageItemReachHomeFromTheCameraButtonsCamera() {
        MainActivity home = launch();
        for (boolean collage : new boolean[]{false, true}) {
            // Each pass starts with an empty queue, so every intent read in the pass comes from
            // that pass.
            shadowOf(home).clearNextStartedActivities();
            touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_DOWN);
            touch(home.findViewById(R.id.main_btn_camera), MotionEvent.ACTION_UP);
            throughTheSharePage(home, shadowOf(home).getNextStartedActivityForResult(), share -> {
                if (collage) {
                    // Index 4 is the collage item of the share overlay, tapped through the share
                    // test's helper; the looper then runs what the tap posts.
                    ShareActivityTest.tap((ShareOverlayView) share.findViewById(R.id.share_overlay_view), 4);
                    ShadowLooper.idleMainLooper();
                } else {
                    share.findViewById(R.id.share_camera_image).performClick();
                }
            });
            if (!collage) { // the home icon: home is where the user is
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        }
        // The collage item opens the camera as home does for type 4.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_CAMERACOLLAGE, next.requestCode);
        assertEquals(4, next.intent.getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void theMakeupButtonOpensTheShopUntilALookIsUsedThenTheMakeupCameraOnIt() throws Exception {
        MainActivity home = launch();
        home.findViewById(R.id.home_btn_makeup).performClick();
        // With no makeup look used yet, the button sends the user to the shop.
        assertEquals("com.melnetor.shop.ShopActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // As the shop opens the makeup camera on the package used.
        File look = new File(home.getFilesDir(), "makeup_v2/peach");
        look.mkdirs();
        try (FileWriter w = new FileWriter(new File(look, "string.json"))) {
            w.write("{\"name\": {\"en\": \"Peach\"}}");
        }
        // Setting up the makeup camera on the peach folder stands for a look being used; undo()
        // later puts the saved makeup item index back.
        Robolectric.buildActivity(MKCameraActivity.class, new Intent(home, MKCameraActivity.class)
                .putExtra(MKCameraActivity.EXTRA_FOLDER, "peach")).setup();

        home.findViewById(R.id.home_btn_makeup).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MKCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Once a look is used, the button opens the makeup camera directly on that folder.
        assertEquals("peach", camera.getStringExtra(MKCameraActivity.EXTRA_FOLDER));
    }

    /**
     * The camera home started: its shutter, the pre-editor's share and the tap on the share page;
     * then each finished screen's result goes to the one below, down to home.
     */
    private static void throughTheSharePage(MainActivity home, ShadowActivity.IntentForResult toCamera, Consumer<ShareActivity> tap) {
        // Each screen is started from the intent its caller asked for, as the system would start
        // it.
        CameraActivity camera = open(CameraActivity.class, toCamera, home);
        camera.findViewById(R.id.camera_shutter).performClick();
        ShadowActivity.IntentForResult toPreEditor = shadowOf(camera).getNextStartedActivityForResult();
        PreEditorActivity preEditor = open(PreEditorActivity.class, toPreEditor, camera);
        preEditor.findViewById(R.id.share_image).performClick();
        ShadowActivity.IntentForResult toShare = shadowOf(preEditor).getNextStartedActivityForResult();
        ShareActivity share = open(ShareActivity.class, toShare, preEditor);
        tap.accept(share);
        back(share, preEditor, toShare);
        back(preEditor, camera, toPreEditor);
        // Cleared just before the last result, so whatever home starts afterwards is its answer to
        // the share page's tap.
        shadowOf(home).clearNextStartedActivities();
        // Results go back top-down, share to pre-editor to camera to home, matching the order the
        // screens finished.
        back(camera, home, toCamera);
    }

    /** A screen started for a result by caller, as the system starts it. */
    private static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult request, Activity caller) {
        ActivityController<T> controller = Robolectric.buildActivity(type, request.intent);
        // The calling activity is set before setup(), so the caller is already known during the
        // screen's start-up callbacks.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup().get();
    }

    /** The finished screen's result, delivered to the screen that asked for it. */
    private static void back(Activity from, Activity to, ShadowActivity.IntentForResult request) {
        // A screen that did not finish would not hand a result back, so the path stops here if it
        // stays open.
        assertTrue(from.isFinishing());
        // The result code and intent the finished screen set are handed to its caller under the
        // request it made.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
