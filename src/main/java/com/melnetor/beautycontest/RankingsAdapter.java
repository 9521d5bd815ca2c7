/*
 * Shows a ranking list of works, one fixed-size card per entry, each with the photo, the author's
 * round avatar, a like count and a rank badge. onCreateViewHolder finds the child views once and
 * passes them into the holder, so onBindViewHolder only fills them from the list entry at the same
 * position. Positions 0 to 2 each get their own badge image; later positions get a shared badge
 * plus an ordinal text. Taps on the photo and on the author bar go to the registered
 * OnItemClickListener with a code telling which was hit.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.GlideCircleTransform;
import com.melnetor.selfie.R;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.Util;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class RankingsAdapter extends RecyclerView.Adapter<RankingsAdapter.RankingsViewHolder> {

    private Context mContext = null;
    private List<DetailWorkInfo> mRankPersonInfoList = null;
    private final static float ITEMRATIO = 3.0f/4;
    /**
     * Badge drawables indexed by position for the first three entries; every later entry uses the
     * last element.
     */
    private int[] mResIds = new int[]{R.drawable.ic_rank_1st, R.drawable.ic_rank_2nd, R.drawable.ic_rank_3rd, R.drawable.ic_rank_others};
    private GlideCircleTransform mGlideCircleTransform = null;
    private OnItemClickListener mOnItemClickListener = null;


    public RankingsAdapter(Context context, List<DetailWorkInfo> rankPersonInfoList) {
        mContext = context;
        mRankPersonInfoList = rankPersonInfoList;
        // One circle transform with a white 1 dp border is built here and reused for every avatar
        // request.
        mGlideCircleTransform = new GlideCircleTransform(context, context.getResources().getColor(com.melnetor.makeup.R.color.white), UIUtils.dp2px(context,1));
    }

    @Override
    public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_ranklist_small_item, null);
        ImageView photoImage = (ImageView) v.findViewById(com.melnetor.makeup.R.id.iv_content);
        RelativeLayout bottomHeadLayout = (RelativeLayout) v.findViewById(R.id.bottom_head_rl);
        ImageView headIcon = (ImageView) v.findViewById(R.id.civ_head_icon);
        TextView likesText = (TextView) v.findViewById(R.id.tv_likes);
        TextView rank = (TextView) v.findViewById(R.id.tv_rank);
        ImageView afterThreeImage = (ImageView) v.findViewById(R.id.iv_rank_afterthree);
        ImageView topThreeImage = (ImageView) v.findViewById(R.id.iv_rank_topthree);
        RankingsViewHolder vh = new RankingsViewHolder(v, bottomHeadLayout, headIcon, photoImage, likesText, rank, topThreeImage, afterThreeImage);
       
        // Sizing once at creation is enough because every card gets the same size. Inflating with
        // a null parent leaves the view without params of its own.
        setItemViewLayoutParam(mContext, v);
        return vh;
    }

    /**
     * Uses the same formula as setItemViewLayoutParam, so callers get the exact card size: (screen
     * - 16 dp * 5 / 2) / 2 + 10 dp wide. At 3 px per dp on a 1080 px screen that is (1080 - 120) /
     * 2 + 30 = 510 by 680.
     */
    public Point getItemSize(){

        int othreMeasWidth = DensityUtil.dip2px(mContext, 16)*5/2;
        int screenWith = mContext.getResources().getDisplayMetrics().widthPixels;
        int newWidth = (screenWith - othreMeasWidth ) / 2 + DensityUtil.dip2px(mContext, 10);

        return new Point(newWidth, (int) (newWidth / ITEMRATIO));
    }

    public void setItemViewLayoutParam(Context context, View view) {

        int othreMeasWidth = DensityUtil.dip2px(context, 16)*5/2;
        int screenWith = context.getResources().getDisplayMetrics().widthPixels;
        int newWidth = (screenWith - othreMeasWidth ) / 2 + DensityUtil.dip2px(context, 10);

        // RecyclerView params are needed because the card is the row's root view.
        RecyclerView.LayoutParams ll =  new RecyclerView.LayoutParams(newWidth, (int) (newWidth / ITEMRATIO));

        view.setLayoutParams(ll);
    }

    @Override
    public void onBindViewHolder(RankingsViewHolder holder, final int position) {

        // Binding is skipped when the layout has no photo view, and the other views are used
        // without their own null checks.
        if (holder.photoImage != null) {
            DetailWorkInfo target = mRankPersonInfoList.get(position);
            Glide.with(mContext).load(target.getImgUrl()).
                    apply(new RequestOptions().
                            placeholder(R.drawable.ic_browse_default_34).
                            diskCacheStrategy(DiskCacheStrategy.ALL)).
                    into(holder.photoImage);

            Glide.with(mContext).load(target.getHeadImg()).
                    apply(new RequestOptions().
                            placeholder(R.drawable.ic_personal_nofill_headimg_default).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            transform(mGlideCircleTransform)).
                    into(holder.headIcon);
            // The click reports the position captured at bind time: code 0 means the photo was
            // tapped, code 2 the author bar. The listener field is read inside onClick, so a
            // listener set after binding still receives clicks.
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(0, position);
                    }
                }
            });

            holder.bottomHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(2, position);
                    }
                }
            });
            holder.likesText.setText(Util.transformString(target.getLikesCount()));
            // Example: position 1 picks mResIds[1], the second-place badge. Position 7 picks the
            // last element, index 3, and shows the text 8th.
            int resIndex = (position < 3) ? position : mResIds.length - 1;
            int resId = mResIds[resIndex];
            // Both branches set all three badge views, so a recycled card never shows a top-three
            // badge together with rank text.
            if (position < 3) {
                holder.topThreeRankIcon.setImageResource(resId);
                holder.topThreeRankIcon.setVisibility(View.VISIBLE);
                holder.afterThreeRankIcon.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            } else {
                holder.afterThreeRankIcon.setImageResource(resId);
                holder.topThreeRankIcon.setVisibility(View.GONE);
                holder.afterThreeRankIcon.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                // Only positions of 3 and above reach here, so the displayed rank starts at "4th".
                // 21, 22 and 23 end in "st", "nd" and "rd", while 11 to 13 keep "th".
                int rank = position + 1;
                String suffix = rank % 100 / 10 == 1 ? "th" : rank % 10 == 1 ? "st" : rank % 10 == 2 ? "nd" : rank % 10 == 3 ? "rd" : "th";
                holder.rankText.setText(String.valueOf(rank) + suffix);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mRankPersonInfoList == null ? 0 : mRankPersonInfoList.size();
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Plain holder over views found in onCreateViewHolder; it does no lookups itself.
     */
    public static class RankingsViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage = null;
        ImageView topThreeRankIcon = null;
        ImageView afterThreeRankIcon = null;
        TextView likesText = null;
        TextView rankText = null;
        ImageView headIcon = null;
        RelativeLayout bottomHeadLayout = null;

        public RankingsViewHolder(View itemView, RelativeLayout bottomHeadLayout, ImageView headIcon,  ImageView photoImage, TextView likesText, TextView rankText, ImageView topThreeRankIcon, ImageView afterThreeRankIcon) {
            super(itemView);

            this.bottomHeadLayout = bottomHeadLayout;
            this.headIcon = headIcon;
            this.photoImage = photoImage;
            this.likesText = likesText;
            this.rankText = rankText;

            this.topThreeRankIcon = topThreeRankIcon;
            this.afterThreeRankIcon = afterThreeRankIcon;

        }
    }
}
