/*
 * Drives PersonalWorkActivity for seeded and newly signed-in users. openMine signs in user 9001
 * and opens the page with a chosen token, as the personal center would. In the list, a header
 * comes first and each campaign's name row precedes that campaign's works. deleteInDetails opens
 * the first work in DetailsActivity for a result, deletes works there, presses back and hands the
 * result to the page. That lets the tests check how the page drops deleted works from its groups,
 * from what it reports on back, and from later paging. The remaining tests cover a token the
 * server refuses and an empty page whose join button leads to the join screen.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.challenge.Screens;
import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.ImgInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.selfie.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalWorkActivityTest extends ContestScreenTest {

    @Before
    public void signedOut() throws Exception {
        Screens.reset();
    }

    /** Mia's own works page, opened as the personal center opens it, with the token given. */
    private PersonalWorkActivity openMine(String token) throws Exception {
        // The server learns token t1 for 9001 whatever token goes into the intent, so passing any
        // other value gets that request refused.
        signIn("9001", "t1", "Mia");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", "9001").putExtra("token", token).putExtra("userName", "Mia").putExtra("gender", 2);
        return Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
    }

    private static RecyclerView list(PersonalWorkActivity page) {
        return page.findViewById(R.id.recyclerview_personal_work_list);
    }

    @Test
    public void listsOwnWorksUnderTheirCampaignsAndATileOpensThem() throws Exception {
        PersonalWorkActivity page = openMine("t1");
        RecyclerView list = list(page);
        // header, "Summer selfie" (campaign 2), work 2, "Spring smile" (campaign 1), work 1
        LocalServer.await(() -> list.getAdapter().getItemCount() == 5);
        run(100);
        assertEquals("Mia", ((TextView) page.findViewById(R.id.tv_login_name)).getText().toString());
        assertEquals("Summer selfie", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.photo_ac_name)).getText().toString());

        // Position 2 is the first work tile, which is work 2 under the campaign 2 name row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        // The details receive all of the owner's works from every campaign, with key_position
        // pointing at the tapped one.
        assertEquals(2, works.get(details.getIntExtra("key_position", -1)).getPid());
        assertEquals(2, works.size());
    }

    /** Opens the first work's details, deletes it and the next count - 1 there, and comes back. */
    private static void deleteInDetails(PersonalWorkActivity page, int count) {
        // The first work tile is at position 2, after the header and the first campaign's name
        // row.
        list(page).findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PersonalWorkActivity.REQUEST_DELETE, opened.requestCode);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, opened.intent).setup().get();
        // Each round removes the work being shown, so count works in a row are deleted, starting
        // from the first.
        for (int i = 0; i < count; i++) {
            details.findViewById(R.id.iv_title_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        }
        details.onBackPressed();
        // The result code and intent are handed over by hand, because the two activities were
        // built separately and nothing delivers the result between them.
        shadowOf(page).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    @Test
    public void worksDeletedInTheDetailsLeaveTheGroupsAndBackReportsIt() throws Exception {
        PersonalWorkActivity page = openMine("t1");
        RecyclerView list = list(page);
        LocalServer.await(() -> list.getAdapter().getItemCount() == 5);
        run(100);
        deleteInDetails(page, 1);

        // header, "Spring smile", work 1
        assertEquals(3, list.getAdapter().getItemCount());
        page.onBackPressed();
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Only one work is left, so only one top URL is reported back.
        assertEquals(1, result.getStringArrayListExtra("ps_top_three_url_list").size());
        assertTrue(result.getBooleanExtra("need_refush_data", false));
    }

    @Test
    public void theNextPageAfterDeletionsMissesNoWork() throws Exception {
        signIn("9001", "t1", "Mia");
        // Reads back the account that signIn stored, so the uploads below carry its uid and token.
        UserInfo mia = LoginManager.getIntance().getUserInfo(RuntimeEnvironment.getApplication());
        File photo = new File(server.dataDir(), "contest/img/work_1.png");
        AtomicInteger joined = new AtomicInteger();
        // The uploads run concurrently, and only successful answers are counted; a failure leaves
        // the count short and the wait below unmet.
        for (int i = 0; i < 10; i++) {
            ApiManagerV2.getInstance().upload(photo, null, mia, new Callback<ApiManagerV2.Result<ImgInfo>>() {
                @Override
                public void onResponse(Call<ApiManagerV2.Result<ImgInfo>> call, Response<ApiManagerV2.Result<ImgInfo>> response) {
                    joined.incrementAndGet();
                }

                @Override
                public void onFailure(Call<ApiManagerV2.Result<ImgInfo>> call, Throwable t) {
                }
            });
        }
        // Both seeded works plus these ten make 12 works on the server before the page opens.
        LocalServer.await(() -> joined.get() == 10);
        // 12 works: the first page holds the 10 new ones (header, "Summer selfie", 10 tiles)
        PersonalWorkActivity page = openMine("t1");
        RecyclerView list = list(page);
        // The 12 items are a header, one campaign row and ten tiles, so the older works are not on
        // the first page.
        LocalServer.await(() -> list.getAdapter().getItemCount() == 12);
        run(100);
        deleteInDetails(page, 2);
        // The server count drops from 12 to 10 once both deletions have been applied.
        eventually(() -> works("9001").getImgCount() == 10);

        // After the deletions the page holds 8 of the first 10 works. The next request must start
        // after those 8, or the older work in campaign 2 and the work in campaign 1 would never
        // load.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);   // at the bottom: the next page is asked for
        // header, "Summer selfie", 8 new works and work 2, "Spring smile", work 1
        LocalServer.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aRefusedTokenSignsInAgainAndShowsTheSignedInUsersPage() throws Exception {
        // The server knows t1 for this user, so the page's first request is refused.
        PersonalWorkActivity page = openMine("expired");
        String invalid = page.getString(R.string.str_login_tokeninvalid);
        LocalServer.await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));

        // The page must reload for the newly signed-in user, who has no works, leaving only the
        // header in the list.
        UserInfo me = Screens.signInFrom(page, "new-mia");
        LocalServer.await(() -> list(page).getAdapter().getItemCount() == 1);
        run(100);
        // The header now names the newly signed-in user, not the user the page was opened for.
        assertEquals(me.userName, ((TextView) page.findViewById(R.id.tv_login_name)).getText().toString());
    }

    @Test
    public void aPageWithNoPhotosShowsJoinWhichSignsInCropsAndOpensTheJoinScreen() throws Exception {
        // User 9100 is not in the seed, and the server holds no token for it, so the page finds no
        // works.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", "9100").putExtra("token", "t9").putExtra("userName", "Zoe");
        PersonalWorkActivity page = Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
        LocalServer.await(() -> list(page).getAdapter().getItemCount() == 1);
        run(100);
        // The empty-state layout comes from another module's R class.
        assertEquals(View.VISIBLE, page.findViewById(com.melnetor.makeup.R.id.null_data_rl).getVisibility());

        page.findViewById(R.id.iv_null_data_btn).performClick();
        // The join button asks for a sign-in first, and the crop is requested only after it.
        Screens.signInFrom(page, "new-zoe");
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        File photo = new File(server.dataDir(), "contest/img/work_1.png");
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_bitmap_key", photo.getPath()));
        Intent join = shadowOf(page).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        // The cropped image's path is forwarded to the join screen unchanged.
        assertEquals(photo.getPath(), join.getStringExtra("img_path"));
    }
}
