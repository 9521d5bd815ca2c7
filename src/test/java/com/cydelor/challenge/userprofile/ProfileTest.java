package com.cydelor.challenge.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.Screens;
import com.cydelor.challenge.userprofile.view.UserPhotoEditView;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.vote.MatchAdapter;
import com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity;
import com.cydelor.login.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;
import server.SelfieServer;

/** The profile editor and my profile, as the deck and my-profile screens open them, saving to the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop(server);
        Screens.reset();
    }

    /** The crop screen the editor opened: answered with a square jpg (ok) or cancelled. */
    private static void crop(Activity editor, boolean ok) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GuidelineFixedCropBlurActivity.class.getName(), crop.intent.getComponent().getClassName());
        File square = new File(editor.getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent result = new Intent().putExtra(GuidelineFixedCropBlurActivity.KEY_RESULT, square.getAbsolutePath());
        shadowOf(editor).receiveResult(crop.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? result : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A like with no photo nor gender asks for them first, guided; saved, the like goes out, and the next sign-in has them. */
    @Test
    public void guidedFirstEditThenTheHeldLikeGoesOut() throws Exception {
        Screens.signIn("new"); // an identity the server has no seed for: a new user, no photo nor gender
        MatchActivity deck = Robolectric.buildActivity(MatchActivity.class, Screens.route("challenge/vote/homepage")).setup().get();
        RecyclerView cards = deck.findViewById(R.id.recyclerview);
        Screens.await(() -> cards.getChildCount() > 0);
        String liked = ((MatchAdapter) cards.getAdapter()).getCurrentWorkInfo().uid;
        deck.findViewById(R.id.hv_like).performClick();
        Screens.await(() -> Screens.dialog() != null && Screens.dialog().isShowing());
        Screens.tap(R.id.tv_dialog_right); // "fill in your profile first": OK
        ShadowActivity.IntentForResult edit = shadowOf(deck).getNextStartedActivityForResult();
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, edit.intent).setup().get();

        crop(editor, true); // step 1, the cover; the name is there, so step 3: the gender
        assertEquals(editor.getString(R.string.profile_edit_gender), text(Screens.dialog().getWindow().getDecorView(), R.id.tv_dialog_title));
        Screens.tap(R.id.tv_dialog_right); // female
        assertTrue(ChallengeConfig.isFeatureUsed(editor, "first_profile_edit")); // guided once only
        editor.onBackPressed();
        Screens.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(deck).receiveResult(edit.intent, Activity.RESULT_OK, null);
        Screens.await(() -> !Screens.offered(liked)); // the held like went out

        UserInfo again = Screens.signIn("new");
        assertEquals(2, again.gender);
        assertTrue(again.getHeadImageUrl(0).startsWith(server.baseUrl()));
    }

    /** Back with nothing changed sends nothing; offline it waits; then only the changes are saved. */
    @Test
    public void backSavesOnlyWhatChanged() throws Exception {
        UserInfo mia = Screens.signIn("1101");
        ProfileEditActivity same = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        same.onBackPressed();
        Screens.await(same::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        View second = ((UserPhotoEditView) editor.findViewById(R.id.upev_user_photo_edit)).getItem(1);
        long t = SystemClock.uptimeMillis();
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.tap(R.id.tv_dialog_left); // delete the second photo
        editor.findViewById(R.id.inc_description).performClick();
        ((EditText) Screens.dialog().findViewById(R.id.et_dialog_input)).setText("Runner.");
        Screens.tap(R.id.tv_dialog_right);
        assertEquals("Runner.", text(editor.findViewById(R.id.inc_description), R.id.tv_info));

        ConnectivityManager network = editor.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.text_network_error), text(Screens.dialog().getWindow().getDecorView(), R.id.tv_dialog_message));
        Screens.tap(R.id.tv_dialog_right); // retry: stays
        assertFalse(editor.isFinishing());
        shadowOf(network).setActiveNetworkInfo(online);
        editor.onBackPressed();
        Screens.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        UserInfo again = Screens.signIn("1101");
        assertEquals("Runner.", again.description);
        assertEquals(mia.userName, again.userName);
        assertEquals(mia.getHeadImageList().subList(0, 1), again.getHeadImageList());
    }

    /** The add-first-cover entry opens the crop screen at once; cancelling it closes the editor. Signed out it just closes. */
    @Test
    public void addFirstCoverCancelledClosesTheEditor() throws Exception {
        Intent intent = Screens.route("challenge/profile/edit").putExtra(ProfileEditActivity.KEY_ADD_FIRST_COVER, true);
        assertTrue(Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get().isFinishing());
        Screens.signIn("new");
        ProfileEditActivity editor = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        crop(editor, false);
        assertTrue(editor.isFinishing());
    }

    /** My profile shows my photos, how many liked me, no interests, the contest entry; edit opens the editor. */
    @Test
    public void myProfileShowsPhotosLikesAndTheContestEntry() throws Exception {
        Screens.signIn("1101");
        CurrentUserProfileActivity me = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        assertEquals(2, ((ViewPager) me.findViewById(R.id.vp_head_image)).getAdapter().getCount());
        assertEquals(View.GONE, me.findViewById(R.id.ll_tastes).getVisibility());
        Screens.await(() -> "2".equals(text(me.getWindow().getDecorView(), R.id.tv_liked_num))); // Noah's like and Emma's super like
        Screens.await(() -> me.findViewById(R.id.tv_join_event).getVisibility() == View.VISIBLE); // no contest photos
        me.findViewById(R.id.tv_edit).performClick();
        assertEquals(ProfileEditActivity.class.getName(),
                shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
