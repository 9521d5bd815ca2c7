package com.cydelor.challenge.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.util.Inventory;
import com.cydelor.challenge.R;
import com.cydelor.challenge.Screens;
import com.cydelor.challenge.chat.ChatListActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.login.UserInfo;

import com.melnetor.share.WebShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;
import server.SelfieServer;

/** The social home's deck, opened as the home's social button opens it, against the server's seeded users. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        SelfieRouterInterface.regiesterOnEventListener(null);
        Inventory.clearOwnedForTest();
        LocalServer.stop(server);
        Screens.reset();
    }

    private static MatchActivity open() throws Exception {
        MatchActivity deck = Robolectric.buildActivity(MatchActivity.class,
                Screens.route("challenge/vote/homepage")).setup().get();
        Screens.await(() -> current(deck) != null);
        return deck;
    }

    private static MatchUser current(MatchActivity deck) {
        return ((MatchAdapter) ((RecyclerView) deck.findViewById(R.id.recyclerview)).getAdapter()).getCurrentWorkInfo();
    }

    private static View topCard(MatchActivity deck) {
        RecyclerView cards = deck.findViewById(R.id.recyclerview);
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /** The text of a view under root, "" when there is no such view. */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String inDialog(int id) {
        return text(Screens.dialog().getWindow().getDecorView(), id);
    }

    /** A person's pause after a swipe: its request reaches the server before the next one. */
    private static void pause() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
    }

    /** A signed-out like waits for the app's own login, then is sent for the new user. */
    @Test
    public void signedOutLikeIsSentAfterTheAppsLogin() throws Exception {
        MatchActivity deck = open();
        View top = topCard(deck);
        assertEquals("Mia", text(top, R.id.tv_name));
        assertEquals("2", text(top, R.id.tv_image_count));
        assertEquals(View.GONE, top.findViewById(R.id.tv_distance).getVisibility());
        assertEquals(View.GONE, deck.findViewById(R.id.iv_message).getVisibility());

        deck.findViewById(R.id.hv_like).performClick();
        Screens.await(() -> Screens.dialog() != null && Screens.dialog().isShowing());
        assertEquals(deck.getString(R.string.text_must_login_detail), inDialog(R.id.tv_dialog_message));
        assertEquals("1101", current(deck).uid);
        Screens.tap(R.id.tv_dialog_right);
        Screens.signInFrom(deck, "1104");
        Screens.await(() -> !Screens.offered("1101")); // Liam's like of Mia went out
    }

    /** A dislike is sent at once; rewind (explained the first time) brings the card back, once a day. */
    @Test
    public void rewindBringsTheDislikedCardBackOnceADay() throws Exception {
        Screens.signIn("1101");
        MatchActivity deck = open();
        assertEquals("1103", current(deck).uid); // Emma super-liked Mia: first, with the badge
        assertEquals(View.VISIBLE, topCard(deck).findViewById(R.id.iv_super_like).getVisibility());
        deck.findViewById(R.id.hv_unlike).performClick();
        Screens.await(() -> "1102".equals(current(deck).uid));
        pause();

        deck.findViewById(R.id.fl_like_cancel).performClick();
        assertEquals(deck.getString(R.string.text_rewind_detail), inDialog(R.id.tv_dialog_message));
        Screens.tap(R.id.tv_dialog_right);
        Screens.await(() -> "1103".equals(current(deck).uid));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // a swipe waits for the card to slide back
        assertEquals(0, Screens.quotas().cancelNum);
        deck.findViewById(R.id.fl_like_cancel).performClick();
        assertEquals(deck.getString(R.string.toast_you_should_like_first), ShadowToast.getTextOfLatestToast());

        deck.findViewById(R.id.hv_unlike).performClick();
        Screens.await(() -> "1102".equals(current(deck).uid));
        pause();
        deck.findViewById(R.id.fl_like_cancel).performClick();
        Screens.await(() -> deck.getString(R.string.dialog_title_out_of_cancel)
                .equals(inDialog(R.id.tv_dialog_title)));
    }

    /** A super like (explained once) takes the card and matches; buying more when none are left ends unpaid, a paid pack is counted. */
    @Test
    public void superLikeMatchesAndBuyingMoreEndsUnpaid() throws Exception {
        Screens.signIn("1101");
        MatchActivity deck = open();
        deck.findViewById(R.id.fl_vote_super_like).performClick();
        Dialog explain = Screens.dialog();
        assertEquals(deck.getString(R.string.text_super_like_description), text(explain.getWindow().getDecorView(), R.id.tv_detail));
        explain.findViewById(R.id.tv_purchase_super_like).performClick();
        Screens.await(() -> "1102".equals(current(deck).uid));
        assertNotNull(UserManager.getInstance().getOtherUserInfo("1103")); // Emma had super-liked Mia: a match
        Screens.await(() -> inDialog(R.id.tv_match_message).contains("Emma"));
        Screens.dialog().findViewById(R.id.tv_match_share).performClick(); // the couple photo to the share screen
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("web_share_thumb")).isFile());
        Screens.dialog().dismiss();

        deck.findViewById(R.id.fl_vote_super_like).performClick();
        Screens.await(() -> deck.getString(R.string.dialog_title_out_of_super_like)
                .equals(inDialog(R.id.tv_dialog_title)));
        assertEquals("$0.99!! ", inDialog(R.id.tv_product_new_price));
        Screens.dialog().findViewById(R.id.tv_purchase).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Screens.quotas().buySuperLikeNum);
        assertEquals("1102", current(deck).uid);

        Inventory.markOwnedForTest("super_like_10"); // the store takes the payment this time
        deck.findViewById(R.id.fl_vote_super_like).performClick();
        Screens.await(() -> deck.getString(R.string.dialog_title_out_of_super_like)
                .equals(inDialog(R.id.tv_dialog_title)));
        Screens.dialog().findViewById(R.id.tv_purchase).performClick();
        Screens.await(() -> Screens.quotas().buySuperLikeNum == 10);
        deck.findViewById(R.id.fl_vote_super_like).performClick(); // a bought one takes Noah's card
        Screens.await(() -> Screens.quotas().buySuperLikeNum == 9);
    }

    /** An owned pack that could not be sent is kept; Retry sends it once the server answers. */
    @Test
    public void ownedPackNotSentIsSentOnRetry() throws Exception {
        Screens.signIn("1101");
        Inventory.markOwnedForTest("rewind_10");
        server.stop();
        MatchActivity deck = Robolectric.buildActivity(MatchActivity.class,
                Screens.route("challenge/vote/homepage")).setup().get();
        Screens.await(() -> Screens.dialog() != null
                && deck.getString(R.string.toast_sync_order_fail).equals(inDialog(R.id.tv_dialog_message)));
        Dialog retry = Screens.dialog();
        server = LocalServer.start();
        Screens.signIn("1101"); // a token of the new server
        retry.findViewById(R.id.tv_dialog_right).performClick();
        Screens.await(() -> Screens.quotas().buyCancelNum == 10);
    }

    /** With the profile to fill first, a rewind or super like leaves the deck as it is; a filled profile sends the held super like. */
    @Test
    public void actionsHeldForTheProfileLeaveTheDeckAndSendTheSuperLike() throws Exception {
        UserInfo me = Screens.signIn("new"); // no photo nor gender yet
        MatchActivity deck = open();
        RecyclerView.Adapter<?> cards = ((RecyclerView) deck.findViewById(R.id.recyclerview)).getAdapter();
        String disliked = current(deck).uid;
        deck.findViewById(R.id.hv_unlike).performClick();
        Screens.await(() -> !disliked.equals(current(deck).uid));
        pause();
        String top = current(deck).uid;
        deck.findViewById(R.id.fl_like_cancel).performClick();
        Screens.tap(R.id.tv_dialog_right); // the rewind explained: OK
        Screens.tap(R.id.tv_dialog_left); // "fill in your profile first": cancel
        assertEquals(top, current(deck).uid);

        int count = cards.getItemCount();
        deck.findViewById(R.id.fl_vote_super_like).performClick();
        Screens.dialog().findViewById(R.id.tv_purchase_super_like).performClick(); // explained: OK
        Screens.tap(R.id.tv_dialog_left);
        assertEquals(count, cards.getItemCount());
        deck.findViewById(R.id.fl_vote_super_like).performClick();
        Screens.tap(R.id.tv_dialog_right);
        ShadowActivity.IntentForResult edit = shadowOf(deck).getNextStartedActivityForResult();
        me.gender = 2; // what the editor saves
        me.addHeadImage(server.baseUrl() + "/me.jpg");
        UserManager.getInstance().updateMyAccount(me);
        shadowOf(deck).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // sent as a super like, with no card left to take (the deck reloads): the next like is not skipped
        Screens.await(() -> Screens.quotas().superLikeNum == 0 && current(deck) != null
                && !ReflectionHelpers.<Boolean>getField(deck, "mIsSuperLike"));
    }

    /** The top card's profile lies over the deck until back; the message and my-center buttons. */
    @Test
    public void topCardProfileClosesOnBackBeforeTheScreen() throws Exception {
        List<String> events = new ArrayList<>();
        SelfieRouterInterface.regiesterOnEventListener(new SelfieRouterInterface.OnEventListener() {
            public void onEvent(String key) {
                events.add(key);
            }

            public void onEvent(String key, String paramKey, String value) {
                events.add(key);
            }

            public void onEvent(String key, Map<String, String> params) {
                events.add(key);
            }
        });
        Screens.signIn("1101");
        MatchActivity deck = open();
        topCard(deck).performClick();
        ShadowLooper.idleMainLooper();
        Fragment profile = deck.getSupportFragmentManager().findFragmentById(R.id.fl_other);
        assertEquals("Emma", text(profile.getView(), R.id.tv_name));
        assertTrue(events.contains("social_homepage_other_profile_pv"));
        deck.onBackPressed();
        Screens.await(() -> deck.getSupportFragmentManager().findFragmentById(R.id.fl_other) == null);
        assertFalse(deck.isFinishing());

        deck.findViewById(R.id.iv_message).performClick();
        assertEquals(ChatListActivity.class.getName(), shadowOf(deck).getNextStartedActivity().getComponent().getClassName());
        deck.findViewById(R.id.iv_my_center).performClick();
        assertEquals(CurrentUserProfileActivity.class.getName(), shadowOf(deck).getNextStartedActivity().getComponent().getClassName());
        deck.onBackPressed();
        assertTrue(deck.isFinishing());
    }

    /** The day's counters are 50 likes, 1 super like, 1 rewind again on another day; bought ones stay. */
    @Test
    public void dailyCountersResetOnANewDayBoughtOnesStay() {
        ConfigManager.saveLikeTimes(Screens.app(), 3);
        ConfigManager.saveCancelTimes(Screens.app(), 0);
        ConfigManager.saveBuySuperLikeTimes(Screens.app(), 7);
        assertEquals(3, ConfigManager.getLikeTimes(Screens.app()));
        Screens.app().getSharedPreferences("challenge_config", 0).edit().putString("quota_day", "20000101").commit();
        assertEquals(50, ConfigManager.getLikeTimes(Screens.app()));
        assertEquals(1, ConfigManager.getCancelTimes(Screens.app()));
        assertEquals(7, ConfigManager.getBuySuperLikeTimes(Screens.app()));
    }
}
