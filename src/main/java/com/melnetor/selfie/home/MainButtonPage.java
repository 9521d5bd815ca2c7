/*
 * Wires the home screen's seven feature buttons to a single click handler and keeps their
 * visibility and "new" dots in step with AppConfig. The constructor fixes the social and makeup
 * visibility. setHomeBtnData, fed from the home config, shows or hides the event button and loads
 * its icon asynchronously. onClick routes each button, writes its "seen" flag, reports a stats
 * event and then re-reads every dot through updateNewIcon. onDestroy only raises mDestroyed, so
 * that a late icon load leaves the view alone.
 */
package com.melnetor.selfie.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.melnetor.onevent.OnEvent_2_15;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.selfie.route.Router;

import java.util.List;

/**
 * The feature buttons of the home screen (edit, collage, makeup, shop, contest, social, event)
 * with their "new" dots. The social button is there only while the social switch is on; the event
 * button only while the home config has an event entry ("993", its link and icon).
 */
public class MainButtonPage implements View.OnClickListener {
    private static final String EVENT_STATUS = "993";
    /** ShopActivity answers with the screen to open for the chosen package (MainActivity starts it). */
    private static final int REQUEST_SHOP = 71;

    private final MainActivity mActivity;
    private final AppConfig mConfig = AppConfig.getInstance();
    /** Null while the social part is switched off. */
    public View mSocialBtn;
    private final View mEventBtn;
    private final ImageView mEventIcon;
    private String mEventUrl;
    private String mEventThumb;
    /**
     * Set by onDestroy and checked by the thumbnail callback, which may arrive after the page is
     * gone.
     */
    private boolean mDestroyed;

    public MainButtonPage(MainActivity activity) {
        mActivity = activity;
        int[] buttons = {R.id.home_btn_edit, R.id.home_btn_collage, R.id.home_btn_makeup, R.id.home_btn_shop,
                R.id.home_btn_contest, R.id.home_btn_social, R.id.home_btn_event};
        for (int id : buttons) {
            // The social button gets the listener too; when the switch is off it is hidden rather
            // than unwired.
            activity.findViewById(id).setOnClickListener(this);
        }
        View social = activity.findViewById(R.id.home_btn_social);
        if (mConfig.getPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false)) {
            mSocialBtn = social;
        } else {
            social.setVisibility(View.GONE);
        }
        activity.findViewById(R.id.home_btn_makeup).setVisibility(mConfig.getMakeUpOpend() ? View.VISIBLE : View.GONE);
        mEventBtn = activity.findViewById(R.id.home_btn_event);
        mEventIcon = (ImageView) activity.findViewById(R.id.home_iv_event);
    }

    public void setHomeBtnData(List<HomeButtonInfo> infos) {
        HomeButtonInfo event = null;
        // No break here, so with several matching entries the last one wins: [A(993, url1), B(993,
        // url2)] gives url2. infos must not be null, or the loop throws NullPointerException.
        for (HomeButtonInfo info : infos) {
            if (EVENT_STATUS.equals(info.mHomeStatus) && !TextUtils.isEmpty(info.mDestUrl)) {
                event = info;
            }
        }
        // With no match the link is cleared, so doEventAction then does nothing, because setAction
        // returns on an empty link.
        mEventUrl = event == null ? null : event.mDestUrl;
        mEventBtn.setVisibility(event == null ? View.GONE : View.VISIBLE);
        String thumb = event == null ? null : event.mThumbUrl;
        // The icon is fetched only when the thumbnail address differs from the last one seen, so
        // repeated config pushes with the same entry do not reload it.
        if (thumb != null && !thumb.equals(mEventThumb)) {
            ThumbCacher.getInstance().getBitmap(mActivity, thumb, new ThumbCacher.OnLoadResThumbListener() {
                @Override
                public void onLoadResThumb(Bitmap bmp) {
                    if (bmp != null && !mDestroyed) {
                        mEventIcon.setImageBitmap(bmp);
                    }
                }
            });
        }
        // Stored even when null, so an entry that disappears and then returns with the same
        // thumbnail is fetched again.
        mEventThumb = thumb;
    }

    public void updateNewIcon() {
        showDot(R.id.home_new_collage, mConfig.getCollageIconHomeNewValue());
        showDot(R.id.home_new_makeup, mConfig.getHomeMakeupNewValue());
        // Defaults to true, so the shop dot shows until a shop click writes false.
        showDot(R.id.home_new_shop, mConfig.getPreferenceBooleanValue(AppConfig.SP_KEY_SHOP_NEW, true));
        showDot(R.id.home_new_social, mConfig.getHomeNewIconChallengeValue());
        showDot(R.id.home_new_event, mConfig.getHallowmasActionNewValue());
    }

    private void showDot(int id, boolean show) {
        mActivity.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        mActivity.mClicked = true;
        int id = v.getId();
        String event;
        if (id == R.id.home_btn_edit) {
            event = "home_edit_click";
            mConfig.isFromHome = true;
            // The gallery is opened for a result under MainActivity.OPEN_GALLER, so the result
            // goes to MainActivity.
            Router.getInstance().build("gallery").exec(mActivity, MainActivity.OPEN_GALLER);
        } else if (id == R.id.home_btn_collage) {
            event = "home_collage_click";
            mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_COLLAGE_HOME_NEW_ICON, false);
            mActivity.startActivityForResult(new Intent(mActivity, GalleryCollageActivity.class), MainActivity.OPEN_COLLAGE);
        } else if (id == R.id.home_btn_makeup) {
            event = "home_makeup_click";
            doMakeUpBtnClick();
        } else if (id == R.id.home_btn_shop) {
            event = "home_shop_click";
            mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_SHOP_NEW, false);
            Router.getInstance().build("shop").exec(mActivity, REQUEST_SHOP);
        } else if (id == R.id.home_btn_contest) {
            event = "home_contest_click";
            Router.getInstance().build("bcthomepage").exec(mActivity);
        } else if (id == R.id.home_btn_social) {
            event = "home_social_click";
            mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_HOME_CHALLENGE_NEW, false);
            Router.getInstance().build("challenge/vote/homepage").exec(mActivity);
        } else {
            // Any id not matched above lands here; of the ids wired in the constructor, that is
            // only home_btn_event.
            event = "home_event_click";
            doEventAction();
        }
        // Runs after every branch with the name chosen there. updateNewIcon then re-reads all
        // dots, so a flag the branch just cleared takes effect at once.
        OnEvent_2_15.onEventMainAct(mActivity.getApplicationContext(), event);
        updateNewIcon();
    }

    /** Opens the event's link (web page, route, store or screen). */
    public void doEventAction() {
        mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_HALLOWMAS_ACTION_NEW_ICON, false);
        MainpageBackgroundAction.setAction(mActivity, mEventIcon, mEventUrl);
    }

    /** The makeup camera with the look last used; with none yet, the shop to pick one. */
    public void doMakeUpBtnClick() {
        mConfig.setPreferenceBooleanValue(AppConfig.SP_KEY_MAKEUP_HOME_NEW_ICON, false);
        // The folder name of the last look used; MKCameraActivity stores it through
        // saveMakeUpItemIndex when it is opened with EXTRA_FOLDER.
        String look = mConfig.getMakeUpItemIndex();
        if (TextUtils.isEmpty(look)) {
            // With no look yet, the shop opens for a result under REQUEST_SHOP, the same code the
            // shop button uses.
            Router.getInstance().build("shop").exec(mActivity, REQUEST_SHOP);
        } else {
            mActivity.startActivity(new Intent(mActivity, MKCameraActivity.class)
                    .putExtra(MKCameraActivity.EXTRA_FOLDER, look));
        }
    }

    public void onDestroy() {
        mDestroyed = true;
    }
}
