/*
 * Shows one user's contest works as a two-column grid grouped by campaign, paging them in from
 * PersonalWorkPresenterImpl. onCreate builds a UserInfo from the intent extras and marks the list
 * personal when its uid matches the logged-in user. It then wires the adapter and optional header
 * and requests the first page. The presenter answers through onPersonalWorksAttached, which merges
 * new ImgInfo items into imgInfoList and rebuilds actionInfoList, the rows the adapter draws.
 * onActivityResult handles login, crop, upload and deletion results, and the back buttons and
 * onBackPressed report the top three URLs and a deletion flag to the caller.
 */
package com.melnetor.beautycontest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.beautycontest.presenter.impl.PersonalWorkPresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailActionInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.ImgInfo;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;
import com.melnetor.event.ShareWebUtil;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_50;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.SharedPreferencesUtil;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.adapter.recyclerview.OnItemClickListener;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 补妆个人作品流列表页面
 */

@Activity(path = "personalworklist")
public class PersonalWorkActivity extends BaseLoginActivity implements View.OnClickListener,
        PageViewInterface.IPersonalWorkView {

    /**
     * The work type decides whether requests carry the user's token: personal lists send it, other
     * users' lists pass null.
     */
    public static final String WORK_TYPE_PERSONAL = "work_type_personal";
    public static final String WORK_TYPE_OTHER = "work_type_other";
    // 补妆最后一次投稿返回请求码
    public static final int REQUEST_UPLOAD = 259;
    // 删除后，详情页面返回请求码
    public static final int REQUEST_DELETE = 260;

    /**
     * Both page sizes are 10; currPageSize keeps the one used by the last request so the deletion
     * path can recompute mPage from it.
     */
    public static final int PERSONAL_PRESENTIMPL_PAGER_SIZE = 10;
    public static final int OTHER_PRESENTIMPL_PAGER_SIZE = 10;
    /**
     * Set only when needHeadView is true, so every use checks it for null.
     */
    private PersonalWorksAdapter.PersonalWorksHeaderViewHolder header;
    /**
     * Flat rows for the adapter: each campaign's title row (position -1, no image) followed by its
     * image rows, rebuilt from imgInfoList by assembledAcitionList.
     */
    private List<DetailActionInfo> actionInfoList = null;
    private CampaignInfo mCampaignInfo = null;
    private RecyclerView mRvPersonalWork = null;
    private PersonalWorksAdapter mAdapter = null;
    private String mWorkType = WORK_TYPE_OTHER;
    /**
     * Running sum of scroll deltas, used as the list's vertical offset for the title-bar fade.
     */
    private int mScrollY = 0;
    private PersonalWorkPresenterImpl mPresentImpl;
    /**
     * Number of pages already merged; each request asks for page mPage + 1.
     */
    private int mPage = 0;
    /**
     * Last non-empty response, whose image list is replaced by the merged imgInfoList on every
     * page.
     */
    private PersonalWorkInfo mWorkInfo;
    private List<ImgInfo> imgInfoList;
    /**
     * Raised when a request is sent and cleared in onPersonalWorksAttached, so repeated scroll
     * events do not send duplicate page requests.
     */
    private boolean isLoading = false;
    private int currPageSize = PERSONAL_PRESENTIMPL_PAGER_SIZE;
    private ImageView mIvBack;
    private String[] mSharePackName = {ShareWebUtil.FACEBOOK, ShareWebUtil.WHATSAPP, ShareWebUtil.MORE};
    private UserInfo mUserInfo = null;
    private boolean needHeadView = true;
    private RelativeLayout mTitelView;
    private RelativeLayout mNoHeadTitleView;
    /**
     * Adapter positions count title rows, so an image row is mapped back to its index in
     * imgInfoList before opening the detail page.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {


        @Override
        public void onItemClick(View view, int position) {

            DetailActionInfo mDetailActionInfo = actionInfoList.get(position);

            // Title rows carry position -1 and ignore clicks.
            if (mDetailActionInfo.position != -1) {

                int detailPosition = position;

                // Example: rows [title, imgA, imgB] with imgInfoList [imgA, imgB]; clicking
                // position 2 finds imgB at index 1, so the detail page opens at 1. If no match is
                // found, the adapter position is used.
                for (int i = 0; i < imgInfoList.size(); i++) {

                    if (imgInfoList.get(i).equals(mDetailActionInfo.imgInfo)) {
                        detailPosition = i;
                        break;
                    }

                }

                //点击图片进入详情页，
                jumpToDetailActivity(mWorkInfo.getListDetailWorkInfos(), detailPosition);
            }
        }
    };

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.PersonalWorkActivity");
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.PersonalWorkActivity");
        super.onCreate(savedInstanceState);
        mIsCreated = true;
        setContentView(R.layout.activity_personal_work);

        // 获取活动和用户信息
        mCampaignInfo = SharedPreferencesUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
        Intent intent = getIntent();
        // The shown user comes from intent extras rather than the login, because the page may show
        // someone else's works.
        mUserInfo = new UserInfo();
        mUserInfo.uid = intent.getStringExtra("uid");
        mUserInfo.gender = intent.getIntExtra("gender", -1);
        mUserInfo.addHeadImage(intent.getStringExtra("headImg"));
        mUserInfo.token = intent.getStringExtra("token");
        mUserInfo.userName = intent.getStringExtra("userName");
        needHeadView = intent.getBooleanExtra("need_head", true);
        UserInfo mLoginUserInfo = LoginManager.getIntance().getUserInfo(this);

        // The list counts as personal only when someone is logged in and their uid equals the
        // shown uid; otherwise it stays WORK_TYPE_OTHER.
        if (mLoginUserInfo != null && !TextUtils.isEmpty(mLoginUserInfo.uid)) {
            // 自己作品
            if (mUserInfo.uid.equals(mLoginUserInfo.uid)) {
                mWorkType = WORK_TYPE_PERSONAL;
            }
        }

        mTitelView = findViewById(R.id.top_title_rl);
        mIvBack = findViewById(R.id.bar_iv_back_btn);
        // The result is set before finish so the caller receives the top-three URLs and the
        // deletion flag.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteIntent();
                finish();
            }
        });

        mNoHeadTitleView = findViewById(R.id.no_head_top_title_rl);
        findViewById(R.id.no_head_bar_iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteIntent();
                finish();
            }
        });


        // Two title bars exist; needHeadView picks which one is visible.
        if (needHeadView) {
            mTitelView.setVisibility(View.VISIBLE);
            mNoHeadTitleView.setVisibility(View.GONE);
        } else {
            mTitelView.setVisibility(View.GONE);
            mNoHeadTitleView.setVisibility(View.VISIBLE);
        }

        imgInfoList = new ArrayList<>();
        actionInfoList = new ArrayList<>();
        mRvPersonalWork = findViewById(R.id.recyclerview_personal_work_list);
        mAdapter = new PersonalWorksAdapter(this, actionInfoList, needHeadView);

        // The header receives whether the stored campaign is enabled; with no stored campaign it
        // gets false.
        if (needHeadView) {
            header = mAdapter.setHeadView(R.layout.layout_personal_work_header, mUserInfo,
                    mCampaignInfo != null && mCampaignInfo.getIsEnable(), mWorkType, workClickListener);
        }

        // Two columns; the adapter's span lookup decides how many columns each row spans.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(mAdapter.getDefautSpanSizeLookup());
        mRvPersonalWork.setLayoutManager(manager);
        mAdapter.setOnItemClickListener(itemClickListener);
        mRvPersonalWork.setAdapter(mAdapter);

        // The listener is added only with a header, so without one neither paging past the first
        // page nor the title fade happens.
        if (needHeadView) {
            // RecyclerView滚动监听
            mRvPersonalWork.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 滑动到页面底部时自动加载更多
                    loadingMorePersonalWorkList(isSlideToBottom(recyclerView));
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    mScrollY += dy;
                    // The fade runs over the first 150 dp of scrolling.
                    int maxScrollY = UIUtils.dp2px(PersonalWorkActivity.this, 150);

                    // At or above the top the bar is fully transparent and the white back icon is
                    // shown; past the range it is opaque white with the regular icon.
                    if (mScrollY <= 0) {
                        mTitelView.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        mIvBack.setImageResource(com.melnetor.selfie.R.drawable.back_white_selector);
                    } else if (mScrollY > 0 && mScrollY <= maxScrollY) {

                        //titleBar背景渐变
                        float scale = (float) mScrollY / maxScrollY;
                        // Example: 75 of 150 dp scrolled gives scale 0.5 and alpha 127.5, cast to
                        // 127, so the bar is about half-opaque white. The icon is left unchanged
                        // inside the range.
                        float alpha = 255 * scale;
                        mTitelView.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                    } else {
                        mTitelView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        mIvBack.setImageResource(com.melnetor.makeup.R.drawable.back_selector);
                    }
                }
            });
        }


        // 请求补妆作品列表
        mPresentImpl = new PersonalWorkPresenterImpl(this);
        // The presenter is created before the first request because getPersonalWorkList calls it
        // directly.
        mPresentImpl.setActivity(this);
        getPersonalWorkList();
    }

    /**
     * 加载更多作品
     */
    private void loadingMorePersonalWorkList(boolean isFull) {
        // Loads only at the bottom, with no request in flight and after a first page has set
        // mWorkInfo.
        if (isFull && !isLoading) {
            if (imgInfoList == null || mWorkInfo == null) {
                return;
            }

            // Stops once the held works reach the server's total. Example: total 23 and 20 held,
            // so page 3 is requested; at 23 nothing is sent.
            if (imgInfoList.size() < mWorkInfo.getImgCount()) {
                getPersonalWorkList();
            }
        }
    }

    /**
     * RecyclerView是否已经滑动到底部
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null)
            return false;
        // The visible extent plus the offset reaching the full range means the last pixel is on
        // screen.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
                .computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.PersonalWorkActivity");
        super.onResume();
    }

    /**
     * 请求版本补妆个人列表
     */
    private void getPersonalWorkList() {
        // No request without a user or type. Each case records its page size before calling the
        // presenter.
        if (mUserInfo == null || mWorkType == null) {
            return;
        }

        switch (mWorkType) {
            case WORK_TYPE_PERSONAL:
                currPageSize = PERSONAL_PRESENTIMPL_PAGER_SIZE;
                mPresentImpl.getPersonalWorkList(mPage + 1, currPageSize, mUserInfo.uid, mUserInfo.token);
                break;
            case WORK_TYPE_OTHER:
                currPageSize = OTHER_PRESENTIMPL_PAGER_SIZE;
                mPresentImpl.getPersonalWorkList(mPage + 1, currPageSize, mUserInfo.uid, null);
                break;
        }

        // Cleared again only by onPersonalWorksAttached, whether or not the response holds data.
        isLoading = true;
    }

    /**
     * 点击每个小图进入补妆详情列表
     */

    private void jumpToDetailActivity(ArrayList<? extends Parcelable> detailWorkInfos, int pos) {

        // Started with REQUEST_DELETE so any works deleted in the detail page come back through
        // onActivityResult.
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", detailWorkInfos);
        intent.putExtra("key_position", pos);
        intent.putExtra("key_type", "value_type_personal_work");
        startActivityForResult(intent, REQUEST_DELETE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The header's join button logs an event and starts the join flow.
     */
    private PersonalWorksAdapter.PerWorkClickListener workClickListener = new PersonalWorksAdapter.PerWorkClickListener() {
        @Override
        public void onJoinClick() {
            OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "personalcetral_join_btn_click");
            jumpJoinActivity();
        }
    };

    private void jumpJoinActivity() {
        // Without a login, the login page opens with code 16, and onActivityResult then continues
        // to the photo picker.
        UserInfo ui = LoginManager.getIntance().getUserInfo(this);
        if (ui == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 16);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
        } else {
            jumpToGalleryToGetPhoto();
        }

    }

    // 跳转到裁剪页面获取照片
    private void jumpToGalleryToGetPhoto() {
        // Opens the crop route for a 3:4 image of at most 1024 by 1024 as JPEG; the result comes
        // back under code 257.
        Router.getInstance()
                .build("guideline_fixed_crop_blur")
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("aspectRatioX", 3)
                .putExtra("aspectRatioY", 4)
                .putExtra("quality", 100)
                .putExtra("maxWidth", 1024)
                .putExtra("maxHeight", 1024)
                .putExtra("compressFormat", "jpg")
                .exec(this, 257);
    }

    private void postPicture(String path) {
        // A null path stops here; an empty path also launches nothing because of the check below.
        if (path == null) return;
        Intent intent = new Intent(this, JoinActivity.class);
        if (mCampaignInfo != null) {
            intent.putExtra("intent_key_campaigninfo", mCampaignInfo);
        }

        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("img_path", path);
            intent.putExtra("img_type", "false");
            // Started with REQUEST_UPLOAD; onActivityResult has no case for it, so its result is
            // ignored.
            startActivityForResult(intent, REQUEST_UPLOAD);
        }
    }

    @Override
    public void onBackPressed() {
        sendDeleteIntent();
        super.onBackPressed();
    }

    /**
     * Filled only by setTopThreeList, which runs only after a deletion; otherwise an empty list is
     * returned.
     */
    ArrayList<String> topThreeUrls = new ArrayList<>();

    private void sendDeleteIntent() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ps_top_three_url_list", topThreeUrls);
        // Tells the caller whether any work was deleted, so it can refresh.
        intent.putExtra("need_refush_data", mIsDelect);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onPersonalWorksAttached(PersonalWorkInfo info) {

        // Cleared first so that a failed or empty response still allows the next load.
        isLoading = false;

        if (info != null) {

            if (header != null) {
                // The header shows the server's total count, not the number loaded.
                header.updateListSize(info.getImgCount());
            }

            List<ImgInfo> imgInfos = info.getImgInfoList();

            // An empty page leaves mPage unchanged and shows the empty view only when nothing was
            // loaded at all.
            if (imgInfos != null && imgInfos.size() > 0) {
                mPage += 1;
                mWorkInfo = info;
                // After deletions the next page starts among the works already loaded.
                imgInfos.removeAll(imgInfoList);
                imgInfoList.addAll(imgInfos);
                // mWorkInfo then describes every loaded work, not only the newest page.
                mWorkInfo.setImgs(imgInfoList);
                assembledAcitionList();
                if (header != null) {
                    header.showOrHideNullDataView(false);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (imgInfoList.size() <= 0 && header != null) {
                    header.showOrHideNullDataView(true);
                }
            }
        } else {
            // A null response is treated as a network failure.
            ToastUtil.showShortToast(this, com.melnetor.common.R.string.common_network_error);
        }
    }

    private void setTopThreeList() {

        topThreeUrls.clear();

        if (imgInfoList != null && imgInfoList.size() > 0) {
            // Takes up to the first three images; fewer are taken when fewer are loaded.
            for (int i = 0; i < 3; i++) {
                if (i < imgInfoList.size()) {
                    topThreeUrls.add(imgInfoList.get(i).getImgUrl());
                }
            }
        }


    }

    /**
     * Pass one collects distinct campaign ids in order of first appearance, each with its first
     * image's title. Pass two adds, per id, a title row (type 0, position -1) followed by that
     * campaign's images (type 1, numbered from 1). Example: ids [5, 7, 5] give rows title5, image0
     * (1), image2 (2), title7, image1 (1).
     */
    private void assembledAcitionList() {
        actionInfoList.clear();
        List<Integer> aIdLists = new ArrayList<>();
        List<String> title = new ArrayList<>();
        for (int i = 0; i < imgInfoList.size(); i++) {
            ImgInfo imgInfo = imgInfoList.get(i);
            boolean ishas = false;
            for (int j = 0; j < aIdLists.size(); j++) {

                if (imgInfo.getAcId() == aIdLists.get(j)) {
                    ishas = true;
                    break;
                }
            }
            if (!ishas) {
                aIdLists.add(imgInfo.getAcId());
                title.add(imgInfo.getDescriptionTitle());
            }

        }

        for (int i = 0; i < aIdLists.size(); i++) {
            int imPosition = 1;

            DetailActionInfo detailActionInfo = new DetailActionInfo(0, aIdLists.get(i), title.get(i), null, -1);
            actionInfoList.add(detailActionInfo);

            for (int k = 0; k < imgInfoList.size(); k++) {
                ImgInfo imgInfo = imgInfoList.get(k);

                if (aIdLists.get(i) == imgInfo.getAcId()) {

                    detailActionInfo = new DetailActionInfo(1, imgInfo.getAcId(), imgInfo.getDescriptionTitle(), imgInfo, imPosition);
                    actionInfoList.add(detailActionInfo);

                    imPosition++;
                }

            }


        }


    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, com.melnetor.common.R.string.str_login_tokeninvalid);
        // An expired token sends the user to log in with code 8, which reloads the list.
        startActivityForResult(new Intent(this, LoginActivity.class), 8);
        OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
    }

    /**
     * Set once any deletion comes back and never cleared, so it stays true until the page closes.
     */
    private boolean mIsDelect = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 8:
                // After a login, the user from LoginManager replaces the intent user, and the list
                // and header refresh.
                mUserInfo = LoginManager.getIntance().getUserInfo(this);
                getPersonalWorkList();

                if (header != null) {
                    header.updateHeadData(mUserInfo);
                }
                break;
            case 16: {
                mUserInfo = LoginManager.getIntance().getUserInfo(this);
                getPersonalWorkList();

                if (header != null) {
                    header.updateHeadData(mUserInfo);
                }

                // After a login started from the join button, the flow continues to the photo
                // picker.
                jumpToGalleryToGetPhoto();
                break;
            }

            // Both crop result codes carry the cropped file's path.
            case 257:
            case 258:
                if (null != data) {
                    String path = data.getStringExtra("crop_bitmap_key");
                    postPicture(path);
                }
                break;
            case REQUEST_DELETE: {
                ArrayList<DetailWorkInfo> detailWorkInfos = data.getParcelableArrayListExtra("delete_list");
                // Example: 25 held with page size 10 and 3 deleted leaves 22, so mPage becomes 2
                // and the next request is page 3. That page overlaps the held works, and the
                // overlap is removed by removeAll in onPersonalWorksAttached.
                if (detailWorkInfos != null && detailWorkInfos.size() > 0) {
                    mIsDelect = true;
                    for (DetailWorkInfo info : detailWorkInfos) {
                        if (info.getImgInfo() != null) {
                            imgInfoList.remove(info.getImgInfo());
                            // The work is removed from both lists so the detail data and the grid
                            // stay in step.
                            mWorkInfo.getImgInfoList().remove(info.getImgInfo());
                        }
                    }

                    // The server's pages move up by the works deleted: the next page to load is
                    // the one holding the first work not loaded yet.
                    mPage = imgInfoList.size() / currPageSize;
                    setTopThreeList();
                    assembledAcitionList();
                    mAdapter.notifyDataSetChanged();

                    // The total drops by the number of returned entries, so the header count and
                    // the load-more limit shrink with it.
                    mWorkInfo.setImgCount(mWorkInfo.getImgCount() - detailWorkInfos.size());

                    if (header != null) {
                        header.updateListSize(mWorkInfo.getImgCount());
                    }
                }

                // The empty view appears once every loaded work has been deleted.
                if (imgInfoList.size() <= 0 && header != null) {
                    header.showOrHideNullDataView(true);
                }
            }
            break;

            default:
                break;
        }
    }
}
