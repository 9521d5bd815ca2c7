package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.util.ClickUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest extends ContestScreenTest {

    @Test
    public void theLikeHeartRecordsALikeAndTheSkipHeartNothing() throws Exception {
        // ClickUtil's last tap outlives a test's clock
        Field lastClick = ClickUtil.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        ProgressBar progress = vote.findViewById(com.facebook.R.id.progress_bar);
        LocalServer.await(() -> progress.getMax() == 4);
        run(100);
        TextView author = vote.findViewById(R.id.tv_username);
        // the deck: least liked first, Ana's work 4 (0 likes), then Mia's work 2 (1 like)
        assertEquals("Ana", author.getText().toString());

        vote.findViewById(R.id.iv_unlike).performClick();
        run(600);
        assertEquals("Mia", author.getText().toString());
        vote.findViewById(R.id.iv_like).performClick();
        run(600);

        assertEquals(2, progress.getProgress());
        eventually(() -> rankedWork(2).getLikesCount() == 2);
        assertEquals(0, rankedWork(4).getLikesCount());
    }

    @Test
    public void theGuideShowsOnTheFirstVisitOnlyAndTapsLeadThroughIt() throws Exception {
        // AppConfig outlives a test's application: start from a first visit
        AppConfig.getInstance().setPreferenceValue("vote_animation_new", true);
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

        VoteActivity second = Robolectric.buildActivity(VoteActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.boot_animation_include).getVisibility());
    }
}
