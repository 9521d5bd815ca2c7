/*
 * Supplies the vote cards. It keeps its own copy of the works, inflates each card sized from the
 * screen width, and loads the work image with Glide. It returns the live list so the swipe
 * callback and VoteActivity work on the same data, and getCurrentWorkInfo treats index 0 as the
 * top card.
 */
package com.melnetor.beautycontest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.selfie.R;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends RecyclerView.Adapter {

    private Context mContext = null;
    /**
     * Never null. The caller's list is copied in, so later changes come through updateData or
     * through the list returned by getListVoteInfos.
     */
    private List<DetailWorkInfo> mListVoteInfos = new ArrayList<>();

    /**
     * Width divided by height, which gives a 3:4 card.
     */
    private static final float ITEMRATIO = 0.75f;
    /**
     * A null list leaves the adapter empty.
     */
    public VoteAdapter(Context context, List<DetailWorkInfo> voteInfoList) {
        this.mContext = context;
        if (voteInfoList != null) {
            mListVoteInfos.addAll(voteInfoList);
        }
    }

    public VoteAdapter(Context context) {
        this.mContext = context;
    }
    /**
     * Replaces the contents without sending any change notification, so the RecyclerView redraws
     * only when notified elsewhere.
     */
    public void updateData(List<DetailWorkInfo> mVoteInfo){
        mListVoteInfos.clear();
        if(null!=mVoteInfo) {
            mListVoteInfos.addAll(mVoteInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vote_item, parent, false);
        setItemViewLayoutParam(mContext,view);
        return new VodteAdapterViewHolder(view);
    }

    /**
     * Width is the screen width minus 16 dp on each side, and height is width divided by 0.75. For
     * example, 1080 px at density 3 gives 1080 - 96 = 984 wide and 1312 tall.
     */
    public void setItemViewLayoutParam(Context context,View view){
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context,16)*2;
        int itemHeight = (int)(itemWidth/ITEMRATIO);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth,itemHeight);
        view.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the image is bound here. The overlay alphas are left as they are and are reset by
        // VoteActivity's swipe callbacks.
        VodteAdapterViewHolder viewHolder = (VodteAdapterViewHolder) holder;
        ImageView avatarImage = viewHolder.avatarImage;

        Glide.with(mContext)
                .load(mListVoteInfos.get(position).getImgUrl())
                .apply(new RequestOptions()
                        .placeholder(com.melnetor.common.R.drawable.ic_defualt_banner)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                )
                .into(avatarImage);

    }

    @Override
    public int getItemCount() {
        return mListVoteInfos.size();
    }


    public List<DetailWorkInfo> getListVoteInfos() {
        return mListVoteInfos;
    }

    /**
     * Returns null when the list is empty, for example after every card has been swiped away.
     */
    public DetailWorkInfo getCurrentWorkInfo() {
        return mListVoteInfos.isEmpty() ? null : mListVoteInfos.get(0);
    }

    /**
     * The fields are package-private so VoteActivity's swipe listener can set the overlay alphas
     * directly.
     */
    public static class VodteAdapterViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;
        ImageView likeImage;
        ImageView dislikeImage;
        View alphaColorView = null;//立即投票半透明层
        VodteAdapterViewHolder(View itemView) {
            super(itemView);
            alphaColorView = itemView.findViewById(com.melnetor.common.R.id.view_alpha_color);
            avatarImage = itemView.findViewById(com.melnetor.common.R.id.iv_avatar);
            likeImage = itemView.findViewById(com.melnetor.common.R.id.iv_like);
            dislikeImage = itemView.findViewById(com.melnetor.common.R.id.iv_dislike);
        }
    }
}
