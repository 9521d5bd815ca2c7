/*
 * Drives DetailsActivity on the seeded contest data. open builds the screen from an intent
 * carrying a works list, a start position and a screen type, and confirm taps the title button and
 * accepts the dialog it raises. Opened from the home pager, that action reports the shown work,
 * which then has to leave the server's ranks. Opened on one's own works, it deletes the shown
 * work, which shrinks the pager, is returned on back and is removed on the server. With an expired
 * token it shows a toast, starts the login for a result and leaves both works in place.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends ContestScreenTest {

    /**
     * The extras use the same keys that the home and personal-page tests read from the intents
     * those screens start, so the screen is opened the way they would open it.
     */
    private static DetailsActivity open(ArrayList<DetailWorkInfo> works, int position, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putParcelableArrayListExtra("key_detailinfo", works)
                .putExtra("key_position", position)
                .putExtra("key_type", type);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private static void confirm(DetailsActivity details) {
        details.findViewById(R.id.iv_title_btn).performClick();
        // Relies on the confirm dialog being the latest dialog shown, which holds because the
        // title tap has just opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
    }

    @Test
    public void aReportedWorkLeavesTheRanks() throws Exception {
        // ranks: 3, 2 (Mia), 5, 4
        DetailsActivity details = open(new ArrayList<>(ranks()), 1, "value_type_home_pager");
        // Position 1 in the rank order is work 2, so the header must show that work's owner.
        assertEquals("Mia", ((TextView) details.findViewById(R.id.tv_head_name)).getText().toString());

        confirm(details);
        String thanks = details.getString(R.string.report_invalid);
        // The report answer arrives asynchronously; waiting for the thank-you toast makes sure the
        // server has handled it before the ranks are read.
        LocalServer.await(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(rankedWork(2));
    }

    @Test
    public void deletingAnOwnWorkDropsItFromThePagerAndTheServer() throws Exception {
        signIn("9001", "t1", "Mia");
        ArrayList<DetailWorkInfo> mine = works("9001").getListDetailWorkInfos();
        // User 9001 owns works in two campaigns, so both appear here.
        assertEquals(2, mine.size());
        DetailsActivity details = open(mine, 0, "value_type_personal_work");

        confirm(details);
        assertEquals(1, ((ViewPager) details.findViewById(R.id.viewpager_content)).getAdapter().getCount());
        details.onBackPressed();
        ArrayList<DetailWorkInfo> deleted = shadowOf(details).getResultIntent().getParcelableArrayListExtra("delete_list");
        assertEquals(1, deleted.size());
        // Position 0 of the owner's list is work 2, the newest work, so that is the one deleted.
        assertEquals(2, deleted.get(0).getPid());
        // The screen does not wait for the delete request, so the server's count is polled until
        // it drops from 2 to 1.
        eventually(() -> works("9001").getImgCount() == 1);
    }

    @Test
    public void aDeleteWithAnExpiredTokenAsksForTheLoginAndKeepsTheWork() throws Exception {
        signIn("9001", "t1", "Mia");
        UserInfo expired = new UserInfo();
        expired.uid = "9001";
        expired.token = "expired";
        expired.userName = "Mia";
        // The stored account now holds a token the server never issued, while the server still
        // maps 9001 to t1, so the delete is refused.
        UserManager.getInstance().updateMyAccount(expired);
        DetailsActivity details = open(works("9001").getListDetailWorkInfos(), 0, "value_type_personal_work");

        confirm(details);
        String invalid = details.getString(R.string.str_login_tokeninvalid);
        LocalServer.await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0x10, login.requestCode);
        // The refused delete must leave both works on the server.
        assertEquals(2, works("9001").getImgCount());
    }
}
