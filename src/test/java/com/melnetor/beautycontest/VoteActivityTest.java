/*
 * Tests the voting screen in Robolectric against the local server, using helpers from
 * ContestScreenTest to advance the clock, poll the server and read its works and decks. Each test
 * builds a VoteActivity, waits until the progress bar's maximum shows the deck has loaded, and
 * then taps the like and skip hearts. The hearts change the counts the server keeps. The guide and
 * empty-deck tests also depend on AppConfig preferences and the Screens helper, which outlive a
 * single test, so each of those tests sets them first. The @Before and @After methods reset static
 * state the tests change.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.challenge.Screens;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.ClickUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest extends ContestScreenTest {

    /**
     * The static field is written through reflection with a null target, so it must stay static
     * under that name. If it is not reset, a tap time stored by an earlier test could make
     * ClickUtil treat this test's first tap as coming too soon.
     */
    @Before
    public void forgetTheLastTap() throws Exception {
        // ClickUtil's last tap outlives a test's clock
        Field lastClick = ClickUtil.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /**
     * The join test sets this singleton flag to true at its end. Clearing it keeps later tests
     * starting from false.
     */
    @After
    public void forgetTheJoin() {
        AppConfig.getInstance().changeToPersonalWkList = false;
    }

    @Test
    public void theLikeHeartRecordsALikeAndTheSkipHeartNothing() throws Exception {
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        ProgressBar progress = vote.findViewById(com.facebook.R.id.progress_bar);
        // A maximum of 4 means the four-work deck has arrived. run(100) then lets the first card
        // show before its author is read.
        LocalServer.await(() -> progress.getMax() == 4);
        run(100);
        TextView author = vote.findViewById(R.id.tv_username);
        // the deck: least liked first, Ana's work 4 (0 likes), then Mia's work 2 (1 like)
        assertEquals("Ana", author.getText().toString());

        // iv_unlike is the skip heart. Each tap is followed by run(600) so the next card is shown
        // before the author is read again.
        vote.findViewById(R.id.iv_unlike).performClick();
        run(600);
        assertEquals("Mia", author.getText().toString());
        vote.findViewById(R.id.iv_like).performClick();
        run(600);

        // Both taps advance the progress bar, the skip as well as the like. Only the liked work's
        // count rises on the server, from 1 to 2, and the skipped work stays at 0.
        assertEquals(2, progress.getProgress());
        eventually(() -> rankedWork(2).getLikesCount() == 2);
        assertEquals(0, rankedWork(4).getLikesCount());
    }

    @Test
    public void theSkipHeartSendsTheSkipSoTheNextDeckLeavesItOut() throws Exception {
        // A signed-in voter gets a smaller deck of 2, because her own work and works she has
        // already liked are left out.
        signIn("9001", "t1", "Mia");
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        ProgressBar progress = vote.findViewById(com.facebook.R.id.progress_bar);
        // Mia's deck: Ana's work 4, then Leo's work 5 (her own and the liked are left out)
        LocalServer.await(() -> progress.getMax() == 2);
        run(100);
        vote.findViewById(R.id.iv_unlike).performClick();
        run(600);
        // The skip is sent to the server, so the voter's next deck holds one work, pid 5, instead
        // of two.
        eventually(() -> deck("9001").size() == 1);
        assertEquals(5, deck("9001").get(0).getPid());
    }

    @Test
    public void theGuideShowsOnTheFirstVisitOnlyAndTapsLeadThroughIt() throws Exception {
        // AppConfig outlives a test's application: start from a first visit
        AppConfig.getInstance().setPreferenceValue("vote_animation_new", true);
        // With the preference true, the guide covers the screen. Each tap on it moves to the next
        // of the four texts, and the fourth tap hides it.
        VoteActivity first = Robolectric.buildActivity(VoteActivity.class).setup().get();
        View guide = first.findViewById(R.id.boot_animation_include);
        TextView text = guide.findViewById(R.id.tv_bct_guide_text);
        int[] steps = {R.string.text_bct_guide_desc0, R.string.text_bct_guide_desc1,
                R.string.text_bct_guide_desc2, R.string.text_bct_guide_desc3};
        for (int step : steps) {
            assertEquals(View.VISIBLE, guide.getVisibility());
            assertEquals(first.getString(step), text.getText().toString());
            guide.performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());

        // The first visit has used up the preference, so a second screen opens without the guide.
        VoteActivity second = Robolectric.buildActivity(VoteActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.boot_animation_include).getVisibility());
    }

    @Test
    public void anEmptyDeckOffersToJoinWhichSignsInCropsAndLeavesForTheOwnWorks() throws Exception {
        Screens.reset();
        // Turning the guide off keeps it from covering the hearts that the loop below taps.
        AppConfig.getInstance().setPreferenceValue("vote_animation_new", false);
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        ProgressBar progress = vote.findViewById(com.facebook.R.id.progress_bar);
        LocalServer.await(() -> progress.getMax() == 4);
        run(100);
        // Four skips empty the four-work deck, which brings up the join dialog.
        for (int i = 0; i < 4; i++) {
            vote.findViewById(R.id.iv_unlike).performClick();
            run(600);
        }

        // Confirming starts sign-in. Once signed in, the screen asks for a crop, and the test
        // answers with a stored work's file path.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        Screens.signInFrom(vote, "new-voter");
        ShadowActivity.IntentForResult crop = shadowOf(vote).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        assertEquals("com_cydelor_action_guideline_fixed_crop", crop.intent.getAction());
        File photo = new File(server.dataDir(), "contest/img/work_1.png");
        shadowOf(vote).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_bitmap_key", photo.getPath()));

        // When the join screen returns OK, the vote screen finishes and sets the flag that sends
        // the user to their own works.
        ShadowActivity.IntentForResult joining = shadowOf(vote).getNextStartedActivityForResult();
        assertEquals(JoinActivity.class.getName(), joining.intent.getComponent().getClassName());
        shadowOf(vote).receiveResult(joining.intent, Activity.RESULT_OK, null);
        assertTrue(vote.isFinishing());
        assertTrue(AppConfig.getInstance().changeToPersonalWkList);
    }
}
