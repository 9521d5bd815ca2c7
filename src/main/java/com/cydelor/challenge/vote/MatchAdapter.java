/*
 * Feeds a RecyclerView with match-user cards, each sized to the screen width at a 3:4
 * width-to-height ratio. A card shows a cropped avatar, name, super-like marker, distance, gender,
 * age and photo count. The list lives in mData; the update methods replace, prepend or append to
 * it, and all but addToTopNotRefresh call notifyDataSetChanged. Binding position 0 records that
 * card's info panel in mTopInfoContainer, which onInfoAnimIn and onInfoAnimOut animate, so those
 * calls reach the top card only after it has been bound. getCurrentWorkInfo likewise treats the
 * first element as the current card.
 */
package com.cydelor.challenge.vote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideRoundTransform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.VoteAdapterViewHolder> {
    /**
     * Width divided by height of each card; dividing the width by 0.75 makes the card a third
     * taller than it is wide.
     */
    private static final float ITEMRATIO = 0.75f;

    private Context mContext = null;
    private List<MatchUser> mData = new ArrayList<>();
    /**
     * Info panel of the card most recently bound at position 0; null until such a bind happens.
     */
    private View mTopInfoContainer;

    public MatchAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list do
     * not show here; null gives an empty adapter.
     */
    public MatchAdapter(Context context, List<MatchUser> data) {
        mContext = context;
        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Clears first, so a null or empty list leaves the adapter empty and still refreshes the whole
     * view.
     */
    public void updateData(List<MatchUser> data) {
        mData.clear();
        if (mData != null && !ArrayUtils.isEmpty(data)) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addToTop(MatchUser workInfo) {
        if (mData != null) {
            mData.add(0, workInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * Prepends without notifying; the caller must call a notify method before the RecyclerView
     * next lays out, or the displayed items fall out of step with mData.
     */
    public void addToTopNotRefresh(MatchUser workInfo) {
        if (mData != null) {
            mData.add(0, workInfo);
        }
    }

    /**
     * Appends and redraws every item; data must not be null.
     */
    public void addData(List<MatchUser> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public VoteAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater factory = LayoutInflater.from(parent.getContext());
        final View rootView = factory.inflate(R.layout.layout_match_item, parent, false);
        setItemViewLayoutParam(mContext, rootView);
        return new VoteAdapterViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(VoteAdapterViewHolder viewHolder, final int position) {
        // Only the card at index 0 is tracked for the info animations; a later bind of position 0
        // replaces the reference.
        if (position == 0) {
            mTopInfoContainer = viewHolder.userInfoLayout;
        }
        String imgUrl = mData.get(position).getHeadImageUrl();
        // Loads the head image with a placeholder and a rounded transform whose transform step
        // first crops the bitmap as below.
        viewHolder.avatarImage.setImageUrl(imgUrl).setPlaceHold(R.drawable.placehold_image_720).transform(new GlideRoundTransform(5) {
            @Override
            protected Bitmap transform(Bitmap input, int reqWidth, int reqHeight) {
                Bitmap bitmap = input;
                try {
                    Rect rect = new Rect();
                    int width = input.getWidth();
                    int height = input.getHeight();
                    // Centers a square on the shorter side. A 400x600 portrait gets top 100 and
                    // bottom 500, giving a 400x400 square; an 800x600 landscape gets left 100 and
                    // right 700.
                    if (width < height) {
                        rect.left = 0;
                        rect.top = (height - width) / 2;
                        rect.right = width;
                        rect.bottom = height - rect.top;
                    } else {
                        rect.left = (width - height) / 2;
                        rect.top = 0;
                        rect.right = width - rect.left;
                        rect.bottom = height;
                    }

                    // trim an eighth of the height from each side
                    rect.left += rect.height() / 8;
                    // Narrowing a square of side s by s/8 on each side leaves 3s/4 by s, the same
                    // 3:4 shape as the card: the 400 square becomes left 50, right 350, so
                    // 300x400.
                    rect.right -= rect.height() / 8;
                    // Draws the cropped region unscaled into a new ARGB bitmap with antialiasing.
                    Bitmap output = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);
                    canvas.drawBitmap(input, rect, new RectF(0, 0, rect.width(), rect.height()), new Paint(Paint.ANTI_ALIAS_FLAG));
                    bitmap = output;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }).load();

        MatchUser matchUser = mData.get(position);
        if (matchUser != null) {
            viewHolder.nameView.setText(matchUser.userName);

            // likeState 2 marks a super like: it shows its icon and text and switches the info
            // panel to the red background, while any other value uses the black one. Both branches
            // set every view, so recycled holders don't keep the previous user's state.
            if (matchUser.likeState == 2) {
                viewHolder.superLikeIcon.setVisibility(View.VISIBLE);
                viewHolder.superLikeText.setVisibility(View.VISIBLE);
                viewHolder.userInfoLayout.setBackgroundDrawable(UIUtils.getDrawable(mContext, R.drawable.background_red));
            } else {
                viewHolder.superLikeIcon.setVisibility(View.GONE);
                viewHolder.superLikeText.setVisibility(View.GONE);
                viewHolder.userInfoLayout.setBackgroundDrawable(UIUtils.getDrawable(mContext, R.drawable.background_black));
            }
            // A distance of -1 hides the label. Below 1000 it is shown in whole meters, e.g. 850
            // gives "850m"; otherwise in kilometers to one decimal, e.g. 1500 gives "1.5km".
            if (matchUser.distance != -1) {
                viewHolder.distanceText.setVisibility(View.VISIBLE);
                long distance = matchUser.distance;
                if (distance < 1000) {
                    viewHolder.distanceText.setText(String.format("%dm", distance));
                } else {
                    viewHolder.distanceText.setText(String.format("%.1fkm", (double)distance / 1000.0));
                }
            } else {
                viewHolder.distanceText.setVisibility(View.GONE);
            }

            // Gender 1 and 2 pick the male or female icon and badge background; any other value
            // hides the icon but leaves the badge background as it was.
            switch (matchUser.gender) {
                case 1:
                    viewHolder.genderIcon.setVisibility(View.VISIBLE);
                    viewHolder.genderIcon.setImageResource(R.drawable.profile_male);
                    viewHolder.genderAgeLayout.setBackgroundResource(R.drawable.shape_profile_male_bg);
                    break;
                case 2:
                    viewHolder.genderIcon.setVisibility(View.VISIBLE);
                    viewHolder.genderIcon.setImageResource(R.drawable.profile_female);
                    viewHolder.genderAgeLayout.setBackgroundResource(R.drawable.shape_profile_female_bg);
                    break;
                default:
                    viewHolder.genderIcon.setVisibility(View.GONE);
                    break;
            }

            // Long.MIN_VALUE marks a missing birth time and hides the age.
            if (matchUser.birthTime == Long.MIN_VALUE) {
                viewHolder.ageText.setVisibility(View.GONE);
            } else {
                viewHolder.ageText.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                String birthdayDate = sdf.format(matchUser.birthTime);
                Calendar cal = Calendar.getInstance();
                int age;
                try {
                    // Date.getYear counts from 1900, so subtracting it and 1900 yields the current
                    // calendar year minus the birth year, counted by calendar year only.
                    // Formatting then parsing just round-trips the birth date through the pattern.
                    age = cal.get(Calendar.YEAR) - sdf.parse(birthdayDate).getYear() - 1900;
                    viewHolder.ageText.setText(String.format("%d", age));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Runs after gender and age are decided and hides the shared badge only when both
            // parts are hidden.
            if (viewHolder.genderIcon.getVisibility() == View.GONE && viewHolder.ageText.getVisibility() == View.GONE) {
                viewHolder.genderAgeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.genderAgeLayout.setVisibility(View.VISIBLE);
            }

            // The count badge appears only for more than one head image.
            if (matchUser.headImgNum > 1) {
                viewHolder.imageCountText.setText(matchUser.headImgNum + "");
                viewHolder.imageCountLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageCountLayout.setVisibility(View.GONE);
            }
            viewHolder.itemView.setClickable(true);
        }
    }

    /**
     * Gives the card a fixed size: screen width minus 16dp on each side, and height equal to that
     * width divided by 0.75. On a 1080 px screen where 16dp is 48 px, width is 984 and height
     * 1312.
     */
    public void setItemViewLayoutParam(Context context, View itemView) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = screenWidth - UIUtils.dp2px(context, 16) * 2;
        int itemHeight = (int)((float)itemWidth / ITEMRATIO);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits by the caller change the items without
     * any notify call.
     */
    public List<MatchUser> getListVoteInfos() {
        return mData;
    }

    /**
     * The first item is the card treated as current; null when the list is empty.
     */
    public MatchUser getCurrentWorkInfo() {
        return mData.isEmpty() ? null : mData.get(0);
    }

    public void onInfoAnimIn() {
        AnimUtil.onInfoAnimIn(mTopInfoContainer);
    }

    public void onInfoAnimOut() {
        AnimUtil.onInfoAnimOut(mTopInfoContainer);
    }

    /**
     * Looks up the card's child views once per inflated layout so binding does not search the view
     * tree again.
     */
    public static class VoteAdapterViewHolder extends RecyclerView.ViewHolder {
        VoteRoundImageView avatarImage;
        LinearLayout genderAgeLayout;
        TextView imageCountText;
        LinearLayout imageCountLayout;
        TextView distanceText;
        ImageView likeIcon;
        ImageView dislikeIcon;
        TextView nameView;
        ImageView genderIcon;
        TextView ageText;
        View viewAlphaColor = null;
        TextView superLikeText;
        ImageView superLikeIcon;
        RelativeLayout userInfoLayout;

        VoteAdapterViewHolder(View itemView) {
            super(itemView);
            viewAlphaColor = itemView.findViewById(R.id.view_alpha_color);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
            likeIcon = itemView.findViewById(R.id.iv_like);
            dislikeIcon = itemView.findViewById(R.id.iv_dislike);
            nameView = itemView.findViewById(R.id.tv_username);
            genderIcon = itemView.findViewById(R.id.iv_gender);
            ageText = itemView.findViewById(R.id.tv_age);
            distanceText = itemView.findViewById(R.id.tv_distance);
            superLikeText = itemView.findViewById(R.id.tv_super_like);
            superLikeIcon = itemView.findViewById(R.id.iv_super_like);
            genderAgeLayout = itemView.findViewById(R.id.ll_gender_age);
            nameView = itemView.findViewById(R.id.tv_name);
            userInfoLayout = itemView.findViewById(R.id.rl_user_info);
            imageCountText = itemView.findViewById(R.id.tv_image_count);
            imageCountLayout = itemView.findViewById(R.id.ll_image_count);
        }
    }
}
