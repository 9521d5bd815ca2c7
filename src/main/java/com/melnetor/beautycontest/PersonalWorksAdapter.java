/*
 * Feeds a RecyclerView grid of a person's works: a header row built by setHeadView shows the
 * user's avatar, name, gender and an empty-state panel, followed by title rows (view type 0) and
 * image tiles (any other view type). Each holder looks up its child views in bindView and fills
 * them in bindData, and the tile holder resizes itself through setItemViewLayoutParam on every
 * bind. The span lookup makes position 0 cover two spans and takes every other span count from the
 * item's own getSpanSize. mIsNeedHead shifts which title row counts as the first.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.DetailActionInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.GlideCircleTransform;
import com.melnetor.selfie.R;
import com.melnetor.util.DensityUtil;
import com.cydelor.common.adapter.recyclerview.BaseViewHolder;
import com.cydelor.common.adapter.recyclerview.GridRecyclerViewAdapter;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.List;

public class PersonalWorksAdapter extends GridRecyclerViewAdapter<DetailActionInfo> {

    /**
     * Width-to-height ratio of a tile: height is width divided by 0.75, so a 480 px wide tile is
     * 640 px tall.
     */
    private final static float ITEMRATIO = 3.0f/4;


    /**
     * Mode exposed through getStatus; the status field starts at NORMAL.
     */
    enum STATUS{
        NORMAL,
        DELETE
    }

    public STATUS getStatus() {
        return status;
    }

    /**
     * The list goes to the base adapter. isNeedHead records whether a header takes position 0,
     * which moves the first title row to position 1.
     */
    public PersonalWorksAdapter(Context c, List<DetailActionInfo> list, boolean isNeedHead){
        super(c, list, null);
        mIsNeedHead = isNeedHead;
    }

    STATUS status = STATUS.NORMAL;
    private boolean mIsNeedHead = true;

    @Override
    public BaseViewHolder createViewHolderByViewType(Context c, int viewType) {
        BaseViewHolder vh = null;
        // View type 0 gets the activity-title row and every other type gets a work tile. Views are
        // inflated without a parent, so the tile's size comes from the layout params set in
        // bindData.
        if (viewType == 0 ) {
            View v = LayoutInflater.from(context).inflate(R.layout.personal_work_ac_name_view, null);
            vh = new PersonalWorksTitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_personalwork_item, null);
            vh = new PersonalWorksViewHolder(v);
        }

        return vh;
    }

    private class PersonalWorksTitleViewHolder extends BaseViewHolder<DetailActionInfo> {

        private TextView mTvAcName;
        private RelativeLayout mLineLayout;

        public PersonalWorksTitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position) {
            mLineLayout = (RelativeLayout) findViewById(R.id.title_line_rl);
            mTvAcName = (TextView) findViewById(R.id.photo_ac_name);
        }

        @Override
        public void bindData(int position, DetailActionInfo data, int viewType) {
            mTvAcName.setText(data.getAcTitle());
            // The divider is hidden only on the first title row: position 0 when there is no
            // header, position 1 when the header sits at position 0. Every other title row sets it
            // visible, which also resets a row recycled from the first slot.
            if(((!mIsNeedHead) && (position == 0)) || ((mIsNeedHead) && (position == 1))){
                mLineLayout.setVisibility(View.GONE);
            }else{
                mLineLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void applyLayoutParams(BaseViewHolder vh) {

    }

    private class PersonalWorksViewHolder extends BaseViewHolder<DetailActionInfo> {

        RelativeLayout inappropriateIconLayout = null;
        ImageView contentImage = null;
        TextView likesText = null;

        public PersonalWorksViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position) {

            inappropriateIconLayout = (RelativeLayout) findViewById(R.id.inappropriate_icon_rl);
            contentImage = (ImageView) findViewById(com.melnetor.makeup.R.id.iv_content);
            likesText = (TextView) itemView.findViewById(R.id.tv_likes);
        }

        @Override
        public void bindData(int position, DetailActionInfo data, int viewType) {
            // Sizes the tile from the item's own position field, not the adapter position, so the
            // left and right margins alternate by the item's index in the data.
            setItemViewLayoutParam(context, itemView, data.position);
            if (data != null) {
                // With an empty URL no request is made and the tile shows the placeholder, not the
                // image of the work it showed before.
                if (!TextUtils.isEmpty(data.imgInfo.getImgUrl())) {
                    Glide.with(context)
                      .load(data.imgInfo.getImgUrl())
                      .apply(new RequestOptions()
                      .placeholder(R.drawable.ic_browse_default_34)
                      .diskCacheStrategy(DiskCacheStrategy.ALL))
                      .into(contentImage);
                } else {
                    Glide.with(context).clear(contentImage);
                    contentImage.setImageResource(R.drawable.ic_browse_default_34);
                }
                // Concatenating with an empty string turns the like count into text; passing the
                // int straight to setText would be read as a string resource id.
                likesText.setText(""+data.imgInfo.getLikeNum());
                // Status 1 shows the flag overlay and any other value hides it, so a recycled tile
                // never keeps a stale flag.
                if (data.imgInfo.getStatus() == 1) {
                    inappropriateIconLayout.setVisibility(View.VISIBLE);
                }else {
                    inappropriateIconLayout.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Width is half of the screen left after 8 dp and two horizontal margins, and height follows
     * ITEMRATIO. Example: a 1080 px screen, a 48 px margin and 8 dp = 24 px give (1080 - 24 - 96)
     * / 2 = 480 by 640. Even positions get 4 dp on the left and the full margin on the right; odd
     * positions get the mirror image.
     */
    public void setItemViewLayoutParam(Context context, View view, int pos) {

        int horizontalMargin = (int) context.getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin);

        int screenWith = context.getResources().getDisplayMetrics().widthPixels;
        int othreMeasWidth = DensityUtil.dip2px(context, 8) + horizontalMargin*2;
        int newWidth = (screenWith - othreMeasWidth) / 2;

        RelativeLayout.LayoutParams ll =  new RelativeLayout.LayoutParams(newWidth, (int) (newWidth / ITEMRATIO));
        if(pos%2 == 0){
            ll.leftMargin = UIUtils.dp2px(context,4);
            ll.rightMargin = horizontalMargin;
        }else {
            ll.leftMargin = horizontalMargin;
            ll.rightMargin = UIUtils.dp2px(context,4);
        }

        ll.bottomMargin = UIUtils.dp2px(context,8);
        view.setLayoutParams(ll);
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Inflates the header layout, wraps it in a header holder registered with the base adapter
     * through setHeaderView, and returns it. The caller can then push user data through
     * updateHeadData or toggle the empty-state panel.
     */
    public PersonalWorksHeaderViewHolder setHeadView(int headResId, UserInfo userInfo, boolean AcIdEnable, String workType, PerWorkClickListener l){
        View v = LayoutInflater.from(context).inflate(headResId, null);
        PersonalWorksHeaderViewHolder vh = new PersonalWorksHeaderViewHolder(v, userInfo, AcIdEnable, workType,
          l);
        setHeaderView(vh);
        return vh;
    }

    /**
     * Tile size from the screen width minus two and a half horizontal margins, halved. With a 1080
     * px screen and a 48 px margin that is (1080 - 120) / 2 = 480 wide and 640 tall.
     */
    public Point getItemSize(){

        int horizontalMargin = (int) context.getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin);
        int othreMeasWidth = horizontalMargin*5/2;
        int screenWith = context.getResources().getDisplayMetrics().widthPixels;
        int newWidth = (screenWith - othreMeasWidth ) / 2;

        return new Point(newWidth, (int) (newWidth / ITEMRATIO));
    }

    @Override
    public GridLayoutManager.SpanSizeLookup getDefautSpanSizeLookup(){
        return new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position){

                // Position 0 is the header and covers two spans. Every other row takes its span
                // count from its item, so the list data decides how wide titles and tiles are.
                if (position == 0){
                    return 2;
                }
                return getItem(position).getSpanSize();
            }
        };
    }


    /**
     * Header row holding the user's avatar, name, gender icon, and an empty-state panel with a
     * join button whose click goes to the PerWorkClickListener. Its user comes from the
     * constructor or updateHeadData, not from the adapter's list.
     */
    public class PersonalWorksHeaderViewHolder extends BaseViewHolder<UserInfo> implements View.OnClickListener {
        private RelativeLayout mRlNullDataView;
        private TextView                       mTvHeadName         = null;
        private ImageView                      mIvHeadIcon;
        private TextView                       mTvJoin;
        private GlideCircleTransform mGlideCircleTransform = null;
        private PerWorkClickListener mListener;
        private ImageView mIvGender;
        private UserInfo userInfo;

        private boolean isAcIdEnable;
        private String mWorkType;

        public void updateListSize(int listsize){

        }

        /**
         * The null checks let this run before the panel has been found, without throwing.
         */
        public void showOrHideNullDataView(boolean isShowNullDataView){
            if(isShowNullDataView){
                if (mRlNullDataView != null) {
                    mRlNullDataView.setVisibility(View.VISIBLE);
                }
                updateListSize(0);
            }else{
                if (mRlNullDataView != null) {
                    mRlNullDataView.setVisibility(View.GONE);
                }
            }
        }



        /**
         * Stores the new user first because bindData reads the userInfo field, not its data
         * argument. The redraw does nothing until bindView has found the child views.
         */
        public void updateHeadData(UserInfo userInfo) {
            this.userInfo = userInfo;
            bindData(0, userInfo, 0);
        }

        public PersonalWorksHeaderViewHolder(View itemView, UserInfo userInfo, boolean AcIdEnable, String workType,
          PerWorkClickListener l) {
            super(itemView);
            this.userInfo = userInfo;
            this.isAcIdEnable = AcIdEnable;
            mWorkType = workType;

            mListener = l;
            // Found here, so that the empty state can be set before the header is first bound.
            mRlNullDataView = (RelativeLayout) findViewById(com.melnetor.makeup.R.id.null_data_rl);
            mGlideCircleTransform = new GlideCircleTransform(context, context.getResources().getColor(com.melnetor.makeup.R.color.white),UIUtils.dp2px(context,2));
        }

        @Override
        public void bindView(int position) {

            mTvJoin = (TextView) findViewById(R.id.iv_null_data_btn);
            mTvHeadName = (TextView) findViewById(R.id.tv_login_name);
            mIvHeadIcon = (ImageView) findViewById(R.id.iv_login_icon);
            mIvGender = (ImageView) findViewById(R.id.head_gender_image);
            mRlNullDataView = (RelativeLayout) findViewById(com.melnetor.makeup.R.id.null_data_rl);
            // Sizes the empty-state panel to full width and to the screen height minus 248 dp. On
            // a 1920 px tall screen at 3 px per dp that is 1920 - 744 = 1176 px.
            int height = AppConfig.getInstance().screenHeight - UIUtils.dp2px(context,248);

            mRlNullDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mRlNullDataView.getLayoutParams().height = height;
        }

        @Override
        public void bindData(int position, UserInfo data, int viewType) {
            // Returns until bindView has looked up the views, so updateHeadData on a header that
            // was never bound changes nothing.
            if(null == mTvJoin || null == mIvHeadIcon || null == mTvHeadName || null == mIvGender){
                return;
            }
            // The join listener is set before the user check, so the button works even when no
            // user is known.
            mTvJoin.setOnClickListener(this);

            if(null == userInfo)
            {
                return;
            }

            // An empty avatar URL makes no request and leaves whatever image the view already has.
            // Otherwise the URL is first rewritten by BitmapServerUtil, then the image is cropped
            // round by the shared transform.
            if (!TextUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
                String resizeBitmapImageUrl = BitmapServerUtil.getResizeBitmapUri(userInfo.getHeadImageUrl(0), context);
                Glide.with(context).load(resizeBitmapImageUrl).
                  apply(new RequestOptions().placeholder(R.drawable.home_pager_logic_head_icon)
                  .transform(mGlideCircleTransform).diskCacheStrategy(DiskCacheStrategy.ALL))  .into(mIvHeadIcon);
            }

            if (!TextUtils.isEmpty(userInfo.userName)) {
                mTvHeadName.setText(userInfo.userName);
            }

            // Only the two known gender values change the icon; any other value leaves the current
            // image in place.
            if(userInfo.gender == ApiManagerV2.TYPE.GENDERMAN.getValue()){
                mIvGender.setImageResource(R.drawable.home_pager_icon_male);
            }else if(userInfo.gender == ApiManagerV2.TYPE.GENDERFEMAL.getValue()){
                mIvGender.setImageResource(R.drawable.home_pager_icon_female);
            }
        }

        @Override
        public void onClick(View view) {
            // Only the join button is routed to the listener, and a null listener makes the click
            // do nothing.
            switch (view.getId()) {
                case R.id.iv_null_data_btn:
                    if (mListener != null) {
                        mListener.onJoinClick();
                    }
                    break;

                default:
                    break;
            }
        }


    }


    public interface PerWorkClickListener {
        void onJoinClick();
    }

}
