/*
 * Drives HomePageActivity against the seeded contest data. open grants storage permission, sets
 * the activity up, waits until the rank list has an adapter and runs the main looper for 100 ms so
 * that tiles are laid out for the view-holder lookups. The tests cover the rank hint and tiles
 * opening the details, the vote tab opening campaign 2, location updates registered on open and
 * removed on destroy, and the rules panel expanding. They also cover joining through sign-in, crop
 * and upload, and the person center's sign-in followed by the ticket button. Each test starts
 * signed out.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.Screens;
import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends ContestScreenTest {

    @Before
    public void signedOut() throws Exception {
        Screens.reset();
    }

    private HomePageActivity open() throws Exception {
        return open(Robolectric.buildActivity(HomePageActivity.class));
    }

    private HomePageActivity open(ActivityController<HomePageActivity> controller) throws Exception {
        // Granted before setup so that the permission is already held while the activity is being
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePageActivity home = controller.setup().get();
        RecyclerView ranks = home.findViewById(R.id.recyclerview_ranklist);
        // Tiles exist only after the rank data has arrived and has been laid out, hence the wait
        // followed by a short idle.
        LocalServer.await(() -> ranks.getAdapter() != null);
        run(100);
        return home;
    }

    @Test
    public void showsTheCampaignAndItsRanksAndATileOpensTheDetails() throws Exception {
        HomePageActivity home = open();
        assertEquals("Ranks are counted from the likes so far.",
                ((TextView) home.findViewById(R.id.tv_rank_hint)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_two_label_bottom).getVisibility());
        RecyclerView ranks = home.findViewById(R.id.recyclerview_ranklist);
        // Campaign 2 has four seeded works, and each gets one tile.
        assertEquals(4, ranks.getAdapter().getItemCount());

        ranks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        // The top tile is work 3, the highest ranked, and the whole rank list is passed on so the
        // details can page through all four.
        assertEquals(3, works.get(0).getPid());
        assertEquals(4, works.size());
    }

    @Test
    public void theVoteTabOpensTheDeckOfTheCampaign() throws Exception {
        HomePageActivity home = open();
        ((ViewGroup) home.findViewById(R.id.layout_two_label_bottom)).getChildAt(0).performClick();
        Intent vote = shadowOf(home).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        // The deck is opened for the current campaign, which is campaign 2 in the seed.
        assertEquals(2, ((CampaignInfo) vote.getSerializableExtra("intent_key_campaigninfo")).getId());
    }

    @Test
    public void theHomeAsksForAFreshLocationWhenOpenedAndNoMoreOnceClosed() throws Exception {
        // Location permissions and an enabled network provider are both needed before the screen
        // can register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppConfig.getInstance().mLocationManager = null;   // AppConfig outlives a test's application
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class);
        open(controller);
        // Exactly one listener must exist after opening, so the screen registers once.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        // A fix is delivered and the looper is run so that the screen handles it before being
        // closed.
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        run(100);

        controller.destroy();
        // Destroying the activity has to remove its listener, leaving none registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theRulesPanelOpensOnATapToShowThePrizes() throws Exception {
        ViewGroup panel = open().findViewById(R.id.expandlayout);
        // If no line carries the prize text, prizes stays null and the test stops at the first
        // visibility check.
        TextView prizes = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Every child of the panel is cast to TextView, so any other kind of child makes the
            // test throw.
            TextView line = (TextView) panel.getChildAt(i);
            if ("The three most liked photos on closing day win a month of VIP.".equals(line.getText().toString())) {
                prizes = line;
            }
        }
        assertEquals(View.GONE, prizes.getVisibility());
        // A tap on the panel itself expands it and shows the hidden prize line.
        panel.performClick();
        assertEquals(View.VISIBLE, prizes.getVisibility());
    }

    @Test
    public void joiningSignsInCropsAndUploadsAndTheWorkIsRanked() throws Exception {
        HomePageActivity home = open();
        ((ViewGroup) home.findViewById(R.id.layout_two_label_bottom)).getChildAt(1).performClick();
        // The join tab asks for a sign-in first, and the crop request is looked for only after
        // that sign-in has gone through.
        UserInfo me = Screens.signInFrom(home, "new-contestant");

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        assertEquals("com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity", crop.intent.getComponent().getClassName());
        // The crop is asked for at a 3:4 aspect ratio and at most 1024 pixels wide.
        assertEquals(3, crop.intent.getIntExtra("aspectRatioX", 0));
        assertEquals(4, crop.intent.getIntExtra("aspectRatioY", 0));
        assertEquals(1024, crop.intent.getIntExtra("maxWidth", 0));
        // A seeded image is passed back as the crop's result path.
        File photo = new File(server.dataDir(), "contest/img/work_1.png");
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop_bitmap_key", photo.getPath()));

        ShadowActivity.IntentForResult joining = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(259, joining.requestCode);
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, joining.intent).setup().get();
        join.findViewById(R.id.tv_join_submit).performClick();
        // The join screen finishes once the upload has been answered, and only then is the ranking
        // checked.
        LocalServer.await(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        // The new work gets pid 6, the next after the five seeded ones; it belongs to the new user
        // and is in campaign 2.
        assertEquals(me.uid, rankedWork(6).getUserInfo().uid);
        assertEquals(2, rankedWork(6).getAcId());
    }

    @Test
    public void thePersonCenterSignsInFirstAndThenTheTicketAsksForAWork() throws Exception {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class);
        HomePageActivity home = open(controller);
        // The ticket button is hidden while nobody is signed in.
        assertEquals(View.GONE, home.findViewById(R.id.ticket_btn).getVisibility());
        home.findViewById(R.id.iv_login_btn).performClick();
        UserInfo me = Screens.signInFrom(home, "new-visitor");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonalWorkActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(me.uid, page.getStringExtra("uid"));

        // Visibility is checked only after a pause and resume, the point at which the screen is
        // expected to notice the new sign-in.
        controller.pause().resume(); // back from the personal page
        assertEquals(View.VISIBLE, home.findViewById(R.id.ticket_btn).getVisibility());
        home.findViewById(R.id.ticket_btn).performClick();
        String none = home.getString(R.string.event_no_work);
        // A fresh user has no work in the campaign, so the ticket answers with the no-work toast.
        LocalServer.await(() -> none.equals(ShadowToast.getTextOfLatestToast()));
    }
}
