/*
 * Shows a user's profile on top of BaseProfileView, using the base class's views and mUserInfo.
 * initViews hides two optional views and finds the interests group. refreshHeadImageView pages
 * through whichever of six head images exist, or shows a default image when none exist.
 * refreshUserInfoViews adds the liked count and interests after the base refresh.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.R;

import java.util.ArrayList;
import java.util.List;

public class UserProfileView extends BaseProfileView {

    private View mGroupInterests;
    private InterestsLayout mInterestsLayout;

    public UserProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // INVISIBLE hides both views but keeps their space in the layout.
        mFirstOptionalView.setVisibility(View.INVISIBLE);
        mSecondOptionalView.setVisibility(View.INVISIBLE);
        mGroupInterests = findViewById(R.id.ll_tastes);
        mInterestsLayout = (InterestsLayout) findViewById(R.id.il_interest_layout);
    }

    @Override
    public void refreshHeadImageView() {
        List<String> headUrlList = new ArrayList<>();

        // Six slots are read and empty URLs are skipped, so the pager gets a compact list. For
        // example, URLs only in slots 1 and 4 give a two-page pager.
        for (int i = 0; i < 6; i++) {
            String headImage = mUserInfo.getHeadImageUrl(i);
            if (!TextUtils.isEmpty(headImage)) {
                headUrlList.add(headImage);
            }
        }

        // The indicator size and the starting page follow the compacted list. With no images only
        // the default view is shown, and the adapter keeps its previous data.
        if (headUrlList.size() > 0) {
            mRLDefaultHeadImage.setVisibility(View.INVISIBLE);
            mHeadImageAdapter.setData(getContext(), headUrlList);
            mHeadImagePager.setCurrentItem(0);
            mIndicatorView.setSize(headUrlList.size());
        } else {
            mRLDefaultHeadImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshUserInfoViews() {
        super.refreshUserInfoViews();
        mLikedNumView.setText("" + mUserInfo.beLikedNum);

        // Interests are shown only for a non-null, non-empty list; otherwise the group is GONE and
        // takes no space.
        if (mUserInfo.likes != null && mUserInfo.likes.size() > 0) {
            mGroupInterests.setVisibility(View.VISIBLE);
            mInterestsLayout.setTextList(mUserInfo.likes);
        } else {
            mGroupInterests.setVisibility(View.GONE);
        }
    }
}
