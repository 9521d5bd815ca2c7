/*
 * Lays out a profile from a UserInfo. setUserInfo stores it and runs refreshHeadImageView and
 * refreshUserInfoViews, and callers may run either again after changing that same object.
 * onMeasure keeps the photo block square; HeadImageAdapter feeds the pager, and each page change
 * moves the IndicatorView dot and reports the URL to the OnHeadImageShownListener. The constructor
 * inflates view_base_profile into this view and then calls initViews, so an override runs before
 * the subclass's own field initializers.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.glide.GlideImageView;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A social profile: a square pager of head photos with a page indicator (a default picture when
 * there is none), then name, gender and age, liked count, description, and two optional views
 * (tv_optional_first next to the name, tv_optional_second under the description) that hosts use
 * as they need. Subclasses may look up more views in initViews (after super.initViews()).
 */
public class BaseProfileView extends LinearLayout {

    /** Told which photo the pager shows, after a page change. */
    public interface OnHeadImageShownListener {
        /**
         * url is the entry at the selected position in the pager's filtered list.
         */
        void onHeadImageShown(String url);
    }

    /**
     * Shared with subclasses; set once in initViews.
     */
    protected ViewPager mHeadImagePager;
    protected HeadImageAdapter mHeadImageAdapter;
    protected IndicatorView mIndicatorView;
    /**
     * Shown over the pager only when there are no photos.
     */
    protected View mRLDefaultHeadImage;
    protected TextView mLikedNumView;
    protected View mFirstOptionalView;
    protected View mSecondOptionalView;
    /**
     * The shown user; both refresh methods read it, so setUserInfo must come before either.
     */
    protected UserInfo mUserInfo;
    private TextView mNameView;
    private View mGenderAgeLayout;
    private ImageView mGenderView;
    private TextView mAgeView;
    private TextView mDescriptionView;
    private OnHeadImageShownListener mShownListener;

    public BaseProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's views directly inside this LinearLayout, so the
        // findViewById calls in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.view_base_profile, this, true);
        initViews();
    }

    protected void initViews() {
        mHeadImagePager = findViewById(R.id.vp_head_image);
        mIndicatorView = findViewById(R.id.iv_indicator);
        mRLDefaultHeadImage = findViewById(R.id.rl_default_head_image);
        mLikedNumView = findViewById(R.id.tv_liked_num);
        mFirstOptionalView = findViewById(R.id.tv_optional_first);
        mSecondOptionalView = findViewById(R.id.tv_optional_second);
        mNameView = findViewById(R.id.tv_name);
        mGenderAgeLayout = findViewById(R.id.ll_gender_age);
        mGenderView = findViewById(R.id.iv_gender);
        mAgeView = findViewById(R.id.tv_age);
        mDescriptionView = findViewById(R.id.tv_description);
        mHeadImageAdapter = new HeadImageAdapter();
        mHeadImagePager.setAdapter(mHeadImageAdapter);
        mHeadImagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions index the filtered URL list held by the adapter, not the UserInfo
                // list, which may hold empty entries.
                mIndicatorView.setCurrent(position);
                if (mShownListener != null && position < mHeadImageAdapter.mUrls.size()) {
                    mShownListener.onHeadImageShown(mHeadImageAdapter.mUrls.get(position));
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The photo block is square.
        View photos = findViewById(R.id.fl_head_image);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Setting the height to the given width before super.onMeasure makes the children measure
        // a square: a width of 1080 px gives a 1080 px tall photo block. The check avoids
        // rewriting the same value.
        if (photos.getLayoutParams().height != width) {
            photos.getLayoutParams().height = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        refreshHeadImageView();
        refreshUserInfoViews();
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setOnHeadImageShownListener(OnHeadImageShownListener listener) {
        mShownListener = listener;
    }

    /**
     * Every non-empty head photo, first one shown.
     */
    public void refreshHeadImageView() {
        // Empty URLs are skipped, so pager positions can differ from indices in mUserInfo's list.
        List<String> urls = new ArrayList<>();
        for (String url : mUserInfo.getHeadImageList()) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        mRLDefaultHeadImage.setVisibility(urls.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mHeadImageAdapter.setData(getContext(), urls);
        // Each refresh returns the pager to the first page.
        mHeadImagePager.setCurrentItem(0);
        // setSize also puts the filled dot back on 0, matching the pager.
        mIndicatorView.setSize(urls.size());
    }

    /**
     * Name, gender icon (1 male, 2 female, else none), age from birthTime (calendar years; none
     * while unknown) and description.
     */
    public void refreshUserInfoViews() {
        mNameView.setText(mUserInfo.userName);
        // Any gender other than 1 or 2 hides the icon and falls back to the male background.
        if (mUserInfo.gender == 1 || mUserInfo.gender == 2) {
            mGenderView.setVisibility(View.VISIBLE);
            mGenderView.setImageResource(mUserInfo.gender == 1 ? R.drawable.profile_male : R.drawable.profile_female);
            mGenderAgeLayout.setBackgroundResource(mUserInfo.gender == 1
                    ? R.drawable.shape_profile_male_bg : R.drawable.shape_profile_female_bg);
        } else {
            mGenderView.setVisibility(View.GONE);
            mGenderAgeLayout.setBackgroundResource(R.drawable.shape_profile_male_bg);
        }
        // Long.MIN_VALUE marks an unknown birth time. Age is only the difference of calendar
        // years, so someone born late in a year counts a year older from 1 January, before the
        // birthday.
        if (mUserInfo.birthTime == Long.MIN_VALUE) {
            mAgeView.setVisibility(View.GONE);
        } else {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(mUserInfo.birthTime);
            mAgeView.setVisibility(View.VISIBLE);
            mAgeView.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR)));
        }
        // The gender/age pill hides only when both of its parts are hidden.
        mGenderAgeLayout.setVisibility(mGenderView.getVisibility() == View.GONE && mAgeView.getVisibility() == View.GONE
                ? View.GONE : View.VISIBLE);
        // A null or empty description hides the row.
        mDescriptionView.setVisibility(TextUtils.isEmpty(mUserInfo.description) ? View.GONE : View.VISIBLE);
        mDescriptionView.setText(mUserInfo.description);
    }

    /**
     * Pages of head photos, loaded by URL (or local path) through Glide.
     */
    public static class HeadImageAdapter extends PagerAdapter {
        /**
         * Filled by copying in setData, so later changes to the caller's list do not reach the
         * pager.
         */
        private final List<String> mUrls = new ArrayList<>();
        private Context mContext;

        public void setData(Context context, List<String> urls) {
            mContext = context;
            mUrls.clear();
            if (urls != null) {
                mUrls.addAll(urls);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new GlideImageView per page, filling the pager, with a placeholder while the image
            // loads.
            GlideImageView image = new GlideImageView(mContext, null);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setImageUrl(mUrls.get(position)).setPlaceHold(R.drawable.placehold_image_720).load();
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed when they leave the pager's range; a later visit creates and loads
            // them again.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new URL list
            // replaces the old pictures instead of keeping them.
            return POSITION_NONE;
        }
    }

    /**
     * A row of dots, the current page's filled; hidden for fewer than two pages.
     */
    public static class IndicatorView extends View {
        /**
         * The dot at mCurrent is drawn white, the others white at alpha 110 of 255.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mSize;
        private int mCurrent;

        public IndicatorView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSize(int size) {
            mSize = size;
            mCurrent = 0;
            // With one photo or none the dots are hidden, yet INVISIBLE keeps their space.
            setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
            invalidate();
        }

        public void setCurrent(int current) {
            mCurrent = current;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mSize <= 0) {
                return;
            }
            // Dots are as tall as the view and four radii apart, centred as a row. E.g. height 12,
            // width 200, 3 dots: radius 6, step 24, first centre 100 - 24 = 76, giving 76, 100 and
            // 124.
            float radius = getHeight() / 2f;
            float step = radius * 4;
            float x = getWidth() / 2f - step * (mSize - 1) / 2f;
            for (int i = 0; i < mSize; i++) {
                mPaint.setColor(i == mCurrent ? Color.WHITE : Color.argb(110, 255, 255, 255));
                canvas.drawCircle(x + i * step, radius, radius, mPaint);
            }
        }
    }
}
