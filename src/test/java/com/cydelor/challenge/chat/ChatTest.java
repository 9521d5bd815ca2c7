/*
 * Drives the chat list and chat screens under Robolectric against a local SelfieServer with seeded
 * users, signing in through the login screen and running the main looper with Screens.await until
 * conditions hold. setUp starts a fresh server and resets shared state; tearDown restores the
 * social push switch read at construction, stops the server and resets again. Helpers open the
 * list as its launcher does, tap a row to get the chat started for a result, wait for the chat's
 * first page, and hand the chat's result back to the list so the list updates as it would in the
 * app.
 */
package com.cydelor.challenge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.Screens;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.challenge.vote.MatchAdapter;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.im.server.SendMessage;
import com.cydelor.login.UserInfo;
import com.google.firebase.messaging.RemoteMessage;
import com.melnetor.push.firebase.MyFirebaseMessagingService;
import com.melnetor.selfie.AppConfig;

import com.cydelor.challenge.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/** The chat list and the chat, opened as their callers open them, between seeded users on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private SelfieServer server;
    /**
     * The for-result start of the last chat opened from the list; back and the unmatch test answer
     * it.
     */
    private ShadowActivity.IntentForResult mOpened;
    /**
     * Read before any test turns the switch on, so tearDown can put the stored value back.
     */
    private final boolean mSocialSwitch = AppConfig.getInstance().getPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false);

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Screens.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, a test that turns on social pushes would leave it on in the stored
        // preferences for later tests.
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, mSocialSwitch);
        LocalServer.stop(server);
        Screens.reset();
    }

    /** The chat list as the deck's message button opens it, with the server's friend list in. */
    private static ChatListActivity chatList(int rows) throws Exception {
        // Built from the very intent ActivityManager starts, so the list gets the same extras as
        // in the app.
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class,
                Screens.started(ChatListActivity.class, new ChatListActivity.ActivityBundleInfo())).setup().get();
        ListView view = list.findViewById(R.id.lv_chat_list);
        // Waits for laid-out child views too, not just the adapter count, because row() and the
        // row taps read child views.
        Screens.await(() -> view.getAdapter().getCount() == rows && view.getChildCount() == rows);
        return list;
    }

    /** Taps a row of the chat list: the chat it starts for a result, once its first page is in. */
    private ChatActivity open(ChatListActivity list, int position) throws InterruptedException {
        ListView rows = list.findViewById(R.id.lv_chat_list);
        // performItemClick takes the row view, its position and an id, here the position again.
        rows.performItemClick(rows.getChildAt(position), position, position);
        mOpened = shadowOf(list).getNextStartedActivityForResult();
        return paged(Robolectric.buildActivity(ChatActivity.class, mOpened.intent).setup().get());
    }

    /** The chat once the server's first page is in: that page replaces the rows, a text sent before it included. */
    private static ChatActivity paged(ChatActivity chat) throws InterruptedException {
        // messageIndex is private and read by reflection; the wait keeps running the looper until
        // it passes 1.
        Screens.await(() -> ReflectionHelpers.<Integer>getField(chat, "messageIndex") > 1);
        return chat;
    }

    /** Back out of the chat; its result goes to the list. */
    private void back(ChatListActivity list, ChatActivity chat) {
        chat.onBackPressed();
        // Delivers the chat's result code and data to the list as the answer to mOpened's request.
        shadowOf(list).receiveResult(mOpened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
    }

    private static ChatMessageModel last(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.lv_message);
        // Rows run oldest first, so the last adapter item is the newest message.
        return (ChatMessageModel) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
    }

    /** The view of the chat's last row, once the list shows it. */
    private static View lastRow(ChatActivity chat) throws InterruptedException {
        ListView rows = chat.findViewById(R.id.lv_message);
        // The list only creates views for visible rows, so it must be scrolled to the end before
        // the last child is the last row.
        Screens.await(() -> rows.getLastVisiblePosition() == rows.getAdapter().getCount() - 1);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    private static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    /** A text sent by from's phone (not a screen here), once the server has it. */
    private static ChatMessageModel sendAs(UserInfo from, String to, String body) throws InterruptedException {
        // A model that no screen here shows, sent with from's token as if from another phone.
        ChatMessageModel m = new ChatMessageModel(1);
        m.fromUid = from.uid;
        m.toUid = to;
        m.msgType = 1;
        m.body = body;
        SendMessage.sendMessage(null, m, from.token);
        // sendMessage updates m in place; type 2 is the state every test here waits for after a
        // send.
        Screens.await(() -> m.type == 2);
        return m;
    }

    private static String row(ChatListActivity list, int position, int id) {
        // The text of one view in a laid-out list row.
        return ((TextView) ((ListView) list.findViewById(R.id.lv_chat_list)).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Mia likes Noah back in the deck, writes from the match dialog; Noah reads it and gets her next one live. */
    @Test
    public void twoSeededUsersMatchAndChatThroughTheServer() throws Exception {
        UserInfo mia = Screens.signIn("1101");
        // The deck is opened from the intent its route starts.
        MatchActivity deck = Robolectric.buildActivity(MatchActivity.class, Screens.route("challenge/vote/homepage")).setup().get();
        RecyclerView cards = deck.findViewById(R.id.recyclerview);
        Screens.await(() -> cards.getChildCount() > 0);
        deck.findViewById(R.id.hv_unlike).performClick(); // Emma
        // Emma's card has gone, so the current card should become Noah's.
        Screens.await(() -> "1102".equals(((MatchAdapter) cards.getAdapter()).getCurrentWorkInfo().uid));
        deck.findViewById(R.id.hv_like).performClick(); // Noah, who liked Mia
        // The match dialog is the one showing a chat button.
        Screens.await(() -> Screens.dialog() != null && Screens.dialog().findViewById(R.id.tv_match_chat) != null);
        Screens.dialog().findViewById(R.id.tv_match_chat).performClick();
        // The deck starts the chat directly, not for a result.
        ChatActivity chat = paged(Robolectric.buildActivity(ChatActivity.class, shadowOf(deck).getNextStartedActivity()).setup().get());
        assertEquals("Noah", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, last(chat).type); // a new chat starts with Noah's "say hello" card
        send(chat, "Hi Noah");
        Screens.await(() -> last(chat).type == 2);

        // Signing in as Noah replaces Mia as the account the screens use.
        Screens.signIn("1102");
        ChatListActivity list = chatList(1);
        assertEquals("Hi Noah", row(list, 0, R.id.tv_recent_message));
        // The unread dot shows because Noah has not opened the chat yet.
        assertEquals(View.VISIBLE, ((ListView) list.findViewById(R.id.lv_chat_list)).getChildAt(0)
                .findViewById(R.id.v_new_dot).getVisibility());
        ChatActivity noah = open(list, 0);
        // On Noah's side the received text ends with type 6.
        Screens.await(() -> "Hi Noah".equals(last(noah).body) && last(noah).type == 6);
        ChatMessageModel more = sendAs(mia, "1102", "Still there?");
        Map<String, String> push = new HashMap<>(); // the push that tells Noah's phone
        push.put("msgType", "1");
        push.put("fromUid", "1101");
        push.put("toUid", "1102");
        push.put("body", more.body);
        push.put("bodyType", "1");
        // The push uses a unit a thousand times finer than the model's sendTime, so 12 goes out as
        // 12000.
        push.put("sendTime", String.valueOf(more.sendTime * 1000));
        // Turned on for the push below and restored in tearDown.
        AppConfig.getInstance().setPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, true);
        // The service is created and handed the data map directly, as a delivered push would be.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push, null));
        // Lets the posted work from the push reach the open chat before checking it.
        ShadowLooper.idleMainLooper();
        assertEquals("Still there?", last(noah).body);
        back(list, noah);
        assertEquals(Activity.RESULT_OK, shadowOf(noah).getResultCode());
        // The list picks up the newer message after getting the chat's result.
        Screens.await(() -> "Still there?".equals(row(list, 0, R.id.tv_recent_message)));
    }

    /** Mia has liked Noah back (he liked her in the seeds): a match with no message yet. */
    private static UserInfo miaMatchesNoah() throws Exception {
        UserInfo mia = Screens.signIn("1101");
        // Noah liked Mia in the seeds, so this like makes the match.
        assertEquals(200, Screens.like("1102"));
        return mia;
    }

    private static List<String> bodies(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.lv_message);
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            ChatMessageModel m = (ChatMessageModel) rows.getAdapter().getItem(i);
            // Type 0 is the intro card and type 7 a time row; time rows are dropped because how
            // many appear depends on timing.
            bodies.add(m.type == 0 ? "intro" : m.type == 7 ? "time" : m.body);
        }
        bodies.removeIf("time"::equals);
        return bodies;
    }

    /** Order and pages: newest 20 first, oldest first on screen; a pull brings the rest and the intro. */
    @Test
    public void pullBringsTheOlderPageAboveInOrder() throws Exception {
        UserInfo mia = miaMatchesNoah();
        List<String> sent = new ArrayList<>();
        // 25 texts, more than one page of 20.
        for (int i = 0; i < 25; i++) {
            sent.add(sendAs(mia, "1102", "m" + i).body);
        }
        ChatActivity chat = open(chatList(1), 0);
        // The first page holds the 20 newest, m5 to m24, oldest first.
        Screens.await(() -> bodies(chat).equals(sent.subList(5, 25)));

        ListView rows = chat.findViewById(R.id.lv_message);
        // The pull only loads older messages from the top of the list.
        rows.setSelection(0);
        Screens.await(() -> rows.getFirstVisiblePosition() == 0);
        long t = SystemClock.uptimeMillis();
        // A drag down from y 20 to y 400 over 200 ms is the pull.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
        List<String> all = new ArrayList<>(sent);
        // After the older page m0 to m4, the intro card sits above everything.
        all.add(0, "intro");
        Screens.await(() -> bodies(chat).equals(all));
    }

    /** A text written offline shows its retry icon; a tap on it sends it. */
    @Test
    public void textWrittenOfflineIsSentOnRetry() throws Exception {
        miaMatchesNoah();
        ChatActivity chat = open(chatList(1), 0);
        ConnectivityManager network = chat.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the chat treat itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        send(chat, "Are you there?");
        // Type 3 is a text that failed to send.
        assertEquals(3, last(chat).type);
        // Back online before the retry, so the retry can reach the server.
        shadowOf(network).setActiveNetworkInfo(online);
        lastRow(chat).findViewById(R.id.iv_send_fail).performClick();
        Screens.await(() -> last(chat).type == 2);
    }

    /** A picture picked in the gallery is sent; a tap on it shows it full screen; picked offline it shows its retry icon; its rows show the picture only. */
    @Test
    public void pickedPictureIsSentAndOpensFullScreen() throws Exception {
        miaMatchesNoah();
        ChatActivity chat = open(chatList(1), 0);
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        // Granted ahead so the pick starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The image button belongs to the input fragment, not to the activity's own views.
        chat.getSupportFragmentManager().findFragmentById(R.id.fl_edit_input).getView().findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        File photo = new File(chat.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 by 30 PNG stands in for the picked photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // msgType 4 marks a picture message, set as soon as the photo is picked.
        assertEquals(4, last(chat).msgType);
        // After upload the body is a URL on the local server.
        Screens.await(() -> last(chat).type == 2 && last(chat).body.startsWith(server.baseUrl()));

        // A picture row hides its text view.
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.tv_message).getVisibility());
        lastRow(chat).findViewById(R.id.iv_image).performClick();
        // A tap on the picture shows it in the full-screen frame.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.fl_image).getVisibility());

        // Noah's side must show the same picture without text.
        Screens.signIn("1102");
        ChatActivity noah = open(chatList(1), 0);
        Screens.await(() -> last(noah).msgType == 4);
        assertTrue(lastRow(noah).findViewById(R.id.iv_user_image).isShown());
        assertFalse(lastRow(noah).findViewById(R.id.tv_message).isShown());

        // A tap on the full-screen frame closes it before Mia picks again.
        chat.findViewById(R.id.fl_image).performClick(); // Mia again: one picked offline shows its retry icon
        ConnectivityManager network = chat.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Network is back before the check, so the retry tap below can send.
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(lastRow(chat).findViewById(R.id.iv_send_fail).isShown());
        lastRow(chat).findViewById(R.id.iv_send_fail).performClick();
        Screens.await(() -> last(chat).type == 2 && last(chat).body.startsWith(server.baseUrl()));
    }

    /**
     * The first laid-out row containing a view with this id, or null when no visible row has one.
     */
    private static View rowWith(ChatActivity chat, int id) {
        ListView rows = chat.findViewById(R.id.lv_message);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(id) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The partner's photo opens their profile; pin, report and unmatch from the menu reach the list. */
    @Test
    public void menuPinsReportsAndUnmatches() throws Exception {
        miaMatchesNoah();
        ChatListActivity list = chatList(1);
        ChatActivity chat = open(list, 0);
        // Waits for the intro card, whose photo opens the partner's profile.
        Screens.await(() -> rowWith(chat, R.id.tv_introduce) != null);
        rowWith(chat, R.id.tv_introduce).findViewById(R.id.riv_image_user_photo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Noah", ((TextView) chat.getSupportFragmentManager().findFragmentById(R.id.fl_other)
                .getView().findViewById(R.id.tv_name)).getText().toString());
        // Back first closes the profile fragment, not the chat.
        chat.onBackPressed();
        Screens.await(() -> chat.getSupportFragmentManager().findFragmentById(R.id.fl_other) == null);

        chat.findViewById(R.id.iv_menu_btn).performClick();
        chat.findViewById(R.id.tv_topper_in_menu).performClick();
        // The menu label changes to the cancel-pin text once pinning succeeded.
        Screens.await(() -> chat.getString(R.string.text_dialog_cancel_topper)
                .equals(((TextView) chat.findViewById(R.id.tv_topper_in_menu)).getText().toString()));
        back(list, chat);
        // The result tells the list which action to apply.
        assertEquals(ChatActivity.BACK_TYPE_PIN, shadowOf(chat).getResultIntent().getIntExtra(ChatActivity.BACK_TYPE_KEY, 0));
        Screens.await(() -> ((ListView) list.findViewById(R.id.lv_chat_list)).getChildAt(0)
                .findViewById(R.id.iv_top_flag).getVisibility() == View.VISIBLE);

        ChatActivity again = open(list, 0);
        again.findViewById(R.id.iv_menu_btn).performClick();
        again.findViewById(R.id.tv_report_in_menu).performClick();
        // Confirms the report in the dialog.
        Screens.tap(R.id.tv_dialog_right);
        Screens.await(() -> again.getString(R.string.toast_report_success).equals(ShadowToast.getTextOfLatestToast()));
        again.findViewById(R.id.iv_menu_btn).performClick();
        again.findViewById(R.id.tv_cancel_match_in_menu).performClick();
        // Confirms the unmatch; the chat then finishes on its own.
        Screens.tap(R.id.tv_dialog_right);
        Screens.await(again::isFinishing);
        shadowOf(list).receiveResult(mOpened.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // The unmatched chat's row is gone from the list.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_chat_list)).getAdapter().getCount());
        // The server no longer lists Noah among Mia's friends.
        assertTrue(Screens.body(Screens.api().getFriendList(0, "1101", UserManager.sign("/chatApi/friendList"))).data.isEmpty());
    }

    /** A chat push's intent opens the chat of a partner not yet known here; signed out it just closes; pin waits for the partner. */
    @Test
    public void chatPushOpensThePartnersChatOrClosesWhenSignedOut() throws Exception {
        // The partner's uid travels in "activity_data", as a chat push's intent carries it.
        Intent push = new Intent(Screens.app(), ChatActivity.class).putExtra("activity_data", "1102");
        // No one is signed in yet, so the chat finishes while being created.
        assertTrue(Robolectric.buildActivity(ChatActivity.class, push).create().get().isFinishing());

        miaMatchesNoah(); // Noah is not among Mia's friends on this phone yet: the chat asks the server
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, push).setup().get();
        // Only Noah's intro card, fetched from the server, since this phone has no friend list
        // yet.
        Screens.await(() -> bodies(chat).equals(Collections.singletonList("intro")) && "1102".equals(last(chat).fromUid));
        assertFalse(chat.isFinishing());

        // With the server down Emma's profile never arrives.
        server.stop(); // the friend list does not come: Emma stays unknown
        ChatActivity emma = Robolectric.buildActivity(ChatActivity.class, new Intent(push).putExtra("activity_data", "1103")).setup().get();
        emma.findViewById(R.id.iv_menu_btn).performClick();
        // Pinning a partner not yet loaded must neither act nor close the chat.
        emma.findViewById(R.id.tv_topper_in_menu).performClick();
        assertFalse(emma.isFinishing());
    }
}
