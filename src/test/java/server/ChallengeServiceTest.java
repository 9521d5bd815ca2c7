/*
 * Drives the challenge server's super-like quota, matching, chat and profile-photo rules through
 * the app's own Retrofit service and managers, against a fresh local server for each test. Each
 * test first makes a user the current account with signIn, then signs each request with
 * UserManager.sign for the path it calls. API calls are read synchronously with execute(), while
 * listener-based calls are polled with LocalServer.await. ChallengeService.clock is static, so one
 * test moves it a day ahead and tearDown puts it back.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoApiService;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.im.server.SendMessage;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The challenge server's rules, through the app's own client classes (users seeded in data/challenge). */
@RunWith(RobolectricTestRunner.class)
public class ChallengeServiceTest {
    private SelfieServer server;
    private ChallengeAPIService api;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Built after LocalServer.start has set the server address property, because the app's
        // clients keep the base URL they were built with.
        api = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
    }

    @After
    public void tearDown() {
        // The clock is static, so without this reset the one-day offset set in the quota test
        // would carry into every later test in the same JVM.
        ChallengeService.clock = Clock.systemDefaultZone();
        LocalServer.stop(server);
    }

    /**
     * Makes uid the current account with the token "local-" + uid, and returns that UserInfo so a
     * test can reuse its token or edit its photos.
     */
    private static UserInfo signIn(String uid) {
        UserInfo me = new UserInfo();
        me.uid = uid;
        me.token = "local-" + uid;
        UserManager.getInstance().updateMyAccount(me);
        return me;
    }

    /**
     * Returns the whole body rather than only its data, so callers can check the code as well as
     * the match flag.
     */
    private UserBaseModel<LikeResult> like(String me, String other) throws Exception {
        return api.like(1, other, me, UserManager.sign("/snsActApi/like")).execute().body();
    }

    private ChallengeInitResult stat(String me) throws Exception {
        return api.initData(me, UserManager.sign("/snsActApi/likeStat")).execute().body().data;
    }

    @Test
    public void usedUpQuotaAnswers1001WithTtlAndComesBackNextDay() throws Exception {
        // User 1101 gets one free super-like a day: the first is answered 200, the second 1001
        // with a ttl.
        signIn("1101");
        String sign = UserManager.sign("/snsActApi/superLike");
        assertEquals(200, api.superLike(1, "1104", "1101", sign).execute().body().code);
        UserBaseModel<LikeResult> out = api.superLike(1, "1105", "1101", sign).execute().body();
        assertEquals(1001, out.code);
        ZonedDateTime now = ZonedDateTime.now();
        // Seconds from now to the next local midnight, so at 23:00:00 this is 3600. The two
        // seconds of slack cover the time between the server's answer and this line.
        long toMidnight = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).getSeconds();
        assertTrue(Math.abs(out.data.ttl - toMidnight) <= 2);

        // a bought pack counts once per purchase token and is used after the free one
        String buy = UserManager.sign("/snsActApi/buySuperLike");
        // Both calls send the same order value and both return true, but only one pack of 10 is
        // added.
        for (int i = 0; i < 2; i++) {
            assertTrue(api.buySuperLike("pkg", "super_like_10", "order-1", "1101", buy).execute().body().data);
        }
        // 10 from the single counted pack minus this super-like gives 9; had both purchases
        // counted, it would be 19.
        assertEquals(9, api.superLike(1, "1105", "1101", sign).execute().body().data.buyRemain);

        // Moves the server's today one day ahead: the free super-like is back at 1, the bought
        // ones stay at 9 and likes show 50.
        ChallengeService.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1));
        ChallengeInitResult next = stat("1101");
        assertEquals(1, next.superLikeNum);
        assertEquals(9, next.buySuperLikeNum);
        assertEquals(50, next.likeNum);
    }

    @Test
    public void aLikeReturnedMakesAMatchOnBothFriendLists() throws Exception {
        signIn("1106");
        assertFalse(like("1106", "1107").data.isMatched);
        signIn("1107");
        // The return like completes the pair and reports isMatched; liking the same user again is
        // answered with code 1002.
        assertTrue(like("1107", "1106").data.isMatched);
        assertEquals(1002, like("1107", "1106").code);

        signIn("1106");
        List<MatchUser> friends = api.getFriendList(0, "1106", UserManager.sign("/chatApi/friendList")).execute().body().data;
        assertEquals(1, friends.size());
        assertEquals("1107", friends.get(0).uid);
        assertEquals(friends.get(0).createTime, friends.get(0).isNew); // new until the chat is opened
    }

    @Test
    public void chatHistoryIsNewestFirstInPagesAndOnlyFriendsMaySend() throws Exception {
        // Mutual likes first, so 1108 and 1109 are friends before any message is sent.
        signIn("1108");
        like("1108", "1109");
        UserInfo me = signIn("1109");
        like("1109", "1108");
        AtomicInteger error = new AtomicInteger();
        OnMessageListener listener = new OnMessageListener() {
            public void onReceive(FireBaseMessage message) {
            }

            public void onError(int code, ChatMessageModel message) {
                error.set(code);
            }

            public void onSendSuccess(ChatMessageModel message) {
            }

            public String getChatUid() {
                return "1108";
            }
        };
        FireBaseMessagingData.registerMessageListener(listener);
        for (int i = 0; i < 25; i++) {
            ChatMessageModel m = new ChatMessageModel(1);
            m.fromUid = "1109";
            m.toUid = i < 24 ? "1108" : "1110"; // the last goes to someone who is not a friend
            m.msgType = 1;
            m.body = "m" + i;
            SendMessage.sendMessage(null, m, me.token);
            // Waits until the send outcome moves m.type off 1: each of the 24 messages to the
            // friend ends as 2, and the one to 1110 ends as 3.
            LocalServer.await(() -> m.type != 1);
            assertEquals(i < 24 ? 2 : 3, m.type);
        }
        FireBaseMessagingData.unRegisterMessageListener(listener);
        // The refused message to a non-friend reaches the listener's onError with 401.
        assertEquals(401, error.get());

        signIn("1108");
        String sign = UserManager.sign("/chatApi/listChatMsg");
        // Only the 24 accepted messages are stored, newest first and 20 per page, so page 1 runs
        // from m23 down to m4 and page 2 holds m3 to m0.
        List<ChatMessageModel> page1 = api.getMessageList("1109", 1, 20, "1108", sign).execute().body().data;
        List<ChatMessageModel> page2 = api.getMessageList("1109", 2, 20, "1108", sign).execute().body().data;
        assertEquals(20, page1.size());
        assertEquals("m23", page1.get(0).body);
        assertEquals("m4", page1.get(19).body);
        assertEquals(4, page2.size());
        assertEquals("m0", page2.get(3).body);
    }

    @Test
    public void profileSaveGivesOneUrlPerUploadedSlot() throws Exception {
        UserInfo me = signIn("1110");
        me.addHeadImage(server.baseUrl() + "/challenge/img/1110a.png");
        UserManager.getInstance().updateMyAccount(me);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The clone keeps the server URL in slot one and gains a second slot holding the path of a
        // local 3-byte file, which the save must upload.
        UserInfo edited = me.clone();
        edited.addHeadImage(photo.getAbsolutePath());
        AtomicReference<UserInfo> saved = new AtomicReference<>();
        // Only the success callback sets saved, so a failure shows up as the await below timing
        // out.
        UserProfileManager.updateUserInfo(edited, new UserInfoEditServer.OnUserInfoServerListener() {
            public void onCancel() {
            }

            public void onUserInfoUpdateFailure(UserInfo userInfo, String reason) {
            }

            public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                saved.set(userInfo);
            }
        });
        LocalServer.await(() -> saved.get() != null);

        List<String> photos = saved.get().getHeadImageList();
        // The existing URL is kept as it is, and the upload gets its own URL in slot two. The
        // server's list for 1110 must equal the saved list, and that URL must serve the same 3
        // bytes.
        assertEquals(me.getHeadImageUrl(0), photos.get(0));
        assertEquals(2, photos.size());
        assertEquals(photos, ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class)
                .getHeadImgList("1110", null, null).execute().body().d);
        assertEquals(3, new java.net.URL(photos.get(1)).openStream().readAllBytes().length);
    }
}
