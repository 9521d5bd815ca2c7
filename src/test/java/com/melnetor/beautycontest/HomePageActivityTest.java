package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest extends ContestScreenTest {

    private HomePageActivity open() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView ranks = home.findViewById(R.id.recyclerview_ranklist);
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
        assertEquals(4, ranks.getAdapter().getItemCount());

        ranks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        assertEquals(3, works.get(0).getPid());
        assertEquals(4, works.size());
    }

    @Test
    public void theVoteTabOpensTheDeckOfTheCampaign() throws Exception {
        HomePageActivity home = open();
        ((ViewGroup) home.findViewById(R.id.layout_two_label_bottom)).getChildAt(0).performClick();
        Intent vote = shadowOf(home).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(2, ((CampaignInfo) vote.getSerializableExtra("intent_key_campaigninfo")).getId());
    }

    @Test
    public void theRulesPanelOpensOnATapToShowThePrizes() throws Exception {
        ViewGroup panel = open().findViewById(R.id.expandlayout);
        TextView prizes = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView line = (TextView) panel.getChildAt(i);
            if ("The three most liked photos on closing day win a month of VIP.".equals(line.getText().toString())) {
                prizes = line;
            }
        }
        assertEquals(View.GONE, prizes.getVisibility());
        panel.performClick();
        assertEquals(View.VISIBLE, prizes.getVisibility());
    }
}
