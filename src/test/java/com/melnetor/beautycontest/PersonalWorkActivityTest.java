package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
public class PersonalWorkActivityTest extends ContestScreenTest {

    @Test
    public void listsOwnWorksUnderTheirCampaignsAndATileOpensThem() throws Exception {
        signIn("9001", "t1", "Mia");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", "9001").putExtra("token", "t1").putExtra("userName", "Mia").putExtra("gender", 2);
        PersonalWorkActivity page = Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview_personal_work_list);
        // header, "Summer selfie" (campaign 2), work 2, "Spring smile" (campaign 1), work 1
        LocalServer.await(() -> list.getAdapter().getItemCount() == 5);
        run(100);
        assertEquals("Mia", ((TextView) page.findViewById(R.id.tv_login_name)).getText().toString());
        assertEquals("Summer selfie", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.photo_ac_name)).getText().toString());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        assertEquals(2, works.get(details.getIntExtra("key_position", -1)).getPid());
        assertEquals(2, works.size());
    }
}
