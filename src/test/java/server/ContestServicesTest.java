/*
 * Drives the contest through its presenters, ApiManagerV2 and JoinActivity against a fresh local
 * server for each test. The small view classes Home, Deck and Works store each presenter callback
 * in atomic references. Helpers poll those references with LocalServer.await, or with eventually
 * for requests that no callback answers. signIn registers a token on the server before it makes
 * the user current, and tearDown clears UserManager's singleton so that no account carries over to
 * the next test.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.JoinActivity;
import com.melnetor.beautycontest.presenter.impl.DetailWksPagePresenterImpl;
import com.melnetor.beautycontest.presenter.impl.HomePagePresenterImpl;
import com.melnetor.beautycontest.presenter.impl.PersonalWorkPresenterImpl;
import com.melnetor.beautycontest.presenter.impl.VotePagePresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.ImgInfo;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contest through its presenters, ApiManagerV2 and JoinActivity against the server (seed: data/contest). */
@RunWith(RobolectricTestRunner.class)
public class ContestServicesTest {
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop(server);
        // Reflection sets the private static sInstance to null, so the next getInstance starts
        // with no signed-in account.
        Field instance = UserManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void signIn(String uid, String token) {
        // The server learns the uid's token here. A token that was never put here, such as
        // "stale", ends in onTokenInvalid.
        server.tokens.put(uid, token);
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = token;
        user.userName = "User " + uid;
        UserManager.getInstance().updateMyAccount(user);
    }

    /**
     * Returns pids in list order, so rank and deck order can be compared with List.of.
     */
    private static List<Integer> pids(List<DetailWorkInfo> works) {
        List<Integer> pids = new ArrayList<>();
        for (DetailWorkInfo w : works) {
            pids.add(w.getPid());
        }
        return pids;
    }

    private static class Home implements PageViewInterface.IHomePageView {
        final AtomicReference<CampaignInfo> campaign = new AtomicReference<>();
        final AtomicReference<List<DetailWorkInfo>> ranks = new AtomicReference<>();

        @Override
        public void onCompaignInfoAttached(CampaignInfo info) {
            campaign.set(info);
        }

        @Override
        public void onRankListAttached(List<DetailWorkInfo> workList) {
            ranks.set(workList);
        }

        @Override
        public void onUserPhotoCountAttached(int count) {
        }

        @Override
        public void onTokenInvalid() {
        }
    }

    private static class Deck implements PageViewInterface.IVotePageView {
        final AtomicReference<List<DetailWorkInfo>> list = new AtomicReference<>();

        @Override
        public void onVoteListAttached(List<DetailWorkInfo> infos) {
            list.set(infos);
        }

        @Override
        public void onTokenInvalid() {
        }
    }

    /**
     * Records either the personal works or a refused token, so a test can tell which of the two
     * arrived.
     */
    private static class Works implements PageViewInterface.IPersonalWorkView {
        final AtomicReference<PersonalWorkInfo> info = new AtomicReference<>();
        final AtomicBoolean tokenInvalid = new AtomicBoolean();

        @Override
        public void onPersonalWorksAttached(PersonalWorkInfo i) {
            info.set(i);
        }

        @Override
        public void onTokenInvalid() {
            tokenInvalid.set(true);
        }
    }

    /** Likes and deletes are answered to no one: asks again until the server shows them. */
    private static void eventually(Callable<Boolean> check) throws Exception {
        // Makes up to 500 tries 20 ms apart, about 10 s in all. Unlike LocalServer.await it does
        // not idle the main looper itself; the helpers called inside check do that.
        for (int i = 0; i < 500 && !check.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    private static List<DetailWorkInfo> deck(VotePagePresenterImpl vote, Deck deck) throws Exception {
        // Cleared first so that the await waits for this request's answer instead of returning the
        // previous deck.
        deck.list.set(null);
        vote.start();
        vote.getVoteWorkList(null);
        LocalServer.await(() -> deck.list.get() != null);
        return deck.list.get();
    }

    private List<DetailWorkInfo> ranks() throws Exception {
        Home home = new Home();
        // Uses a new presenter on each call, so every call fetches the current ranks. Every answer
        // must belong to campaign 2.
        new HomePagePresenterImpl(home).start();
        LocalServer.await(() -> home.ranks.get() != null);
        assertEquals(2, home.campaign.get().getId());
        return home.ranks.get();
    }

    private PersonalWorkInfo works(String uid, String token) throws Exception {
        Works view = new Works();
        new PersonalWorkPresenterImpl(view).getPersonalWorkList(1, 10, uid, token);
        LocalServer.await(() -> view.info.get() != null);
        return view.info.get();
    }

    @Test
    public void ranksFollowTheLikesCast() throws Exception {
        // The seeded order is 3, 2, 5, 4. Two likes on the last work, pid 4, lift it to second
        // place, giving 3, 4, 2, 5.
        assertEquals(List.of(3, 2, 5, 4), pids(ranks()));

        DetailWorkInfo last = ranks().get(3);
        // The Deck is needed only to build the presenter. addLike reports nothing back, hence
        // eventually.
        VotePagePresenterImpl vote = new VotePagePresenterImpl(new Deck());
        vote.addLike(null, last, ApiManagerV2.TYPE.ADDLIKE.getValue());
        vote.addLike(null, last, ApiManagerV2.TYPE.ADDLIKE.getValue());
        eventually(() -> ranks().get(1).getPid() == 4);
        assertEquals(List.of(3, 4, 2, 5), pids(ranks()));
    }

    @Test
    public void voteDeckLeavesOutOwnAndLikedWorksAndArrivesLater() throws Exception {
        signIn("9003", "t3");
        Deck deck = new Deck();
        VotePagePresenterImpl vote = new VotePagePresenterImpl(deck);
        vote.start();
        vote.getVoteWorkList(null);
        // Still null right after the call, because the deck arrives later and not inside
        // getVoteWorkList.
        assertNull(deck.list.get());
        LocalServer.await(() -> deck.list.get() != null);
        // User 9003 is offered only pid 2. Once that work is liked, the deck becomes empty.
        assertEquals(List.of(2), pids(deck.list.get()));

        vote.addLike(null, deck.list.get().get(0), ApiManagerV2.TYPE.ADDLIKE.getValue());
        eventually(() -> deck(vote, deck).isEmpty());
    }

    @Test
    public void aRefusedTokenReachesOnTokenInvalidOnly() throws Exception {
        signIn("9001", "t1");
        Works view = new Works();
        // The registered token for 9001 is t1, so "stale" is refused: onTokenInvalid fires and no
        // works are delivered.
        new PersonalWorkPresenterImpl(view).getPersonalWorkList(1, 10, "9001", "stale");
        LocalServer.await(view.tokenInvalid::get);
        assertNull(view.info.get());
    }

    @Test
    public void aDeletedWorkLeavesTheOwnersListAndAParcelledCopyRemovesIt() throws Exception {
        signIn("9001", "t1");
        PersonalWorkInfo before = works("9001", "t1");
        assertEquals(2, before.getImgCount());
        ArrayList<DetailWorkInfo> details = before.getListDetailWorkInfos();
        assertEquals(List.of(2, 1), pids(details));
        assertEquals("Mia", details.get(0).getUserName());

        // A parcel round trip gives a separate copy, and the copy's pid and acId drive the delete.
        Parcel p = Parcel.obtain();
        p.writeParcelable(details.get(0), 0);
        p.setDataPosition(0);
        DetailWorkInfo copy = p.readParcelable(DetailWorkInfo.class.getClassLoader());
        // No view is passed, so the delete can only be checked through later reads from the
        // server.
        new DetailWksPagePresenterImpl(null).deleteWork(copy.getPid(), copy.getAcId(), "9001", "t1");

        // List.remove finds the copy's ImgInfo in the original list, so ImgInfo equality survives
        // parcelling. The detail list read afterwards follows the remaining images.
        assertTrue(before.getImgInfoList().remove(copy.getImgInfo()));
        assertEquals(List.of(1), pids(before.getListDetailWorkInfos()));
        eventually(() -> works("9001", "t1").getImgCount() == 1);
        // A null token still reads the owner's works, which now hold only pid 1.
        assertEquals(1, works("9001", null).getImgInfoList().get(0).getPid());
    }

    @Test
    public void aJoinedPhotoIsStoredAndShownInWorksAndRanks() throws Exception {
        signIn("9003", "t3");
        // The seeded image is sent as the join photo. After the submit click, the activity must
        // finish itself with RESULT_OK.
        File photo = new File(server.dataDir(), "contest/img/work_1.png");
        Intent intent = new Intent().putExtra("img_path", photo.getPath()).putExtra("img_type", "false");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
        join.findViewById(com.melnetor.selfie.R.id.tv_join_submit).performClick();
        LocalServer.await(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());

        ImgInfo joined = works("9003", null).getImgInfoList().get(0);
        // The new work takes pid 6, after the seeded pids 1 to 5, and it is placed in campaign 2.
        // Its URL must serve the file's exact bytes.
        assertEquals(6, joined.getPid());
        assertEquals(2, joined.getAcId());
        assertTrue(pids(ranks()).contains(6));
        try (InputStream in = new URL(joined.getImgUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }
}
