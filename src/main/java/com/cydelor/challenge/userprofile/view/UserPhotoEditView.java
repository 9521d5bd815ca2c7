/*
 * Lays out six photo slots in a square grid the width of the screen and forwards taps on them as
 * slot indices. The constructor sizes one large slot spanning two cells and five single cells, and
 * adds all six. Each time the view is attached, initViews places them by top and left margins
 * only. Slot 0 takes the top-left two-by-two block, slots 1 to 3 run down the right column, and
 * slots 4 and 5 fill the bottom row from the middle leftward. A single shared listener receives
 * the index of whichever slot is tapped.
 */
package com.cydelor.challenge.userprofile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideImageView;

public class UserPhotoEditView extends RelativeLayout {

    private final int mOutPadding;  // 外间距（RelativeLayout的外间距，一般是16dp）
    private final int mInPadding;  // 内间距（图片距离图片的内间距，一般是8dp）
    /**
     * Side of one small cell: the screen width minus two outer and two inner gaps, split into
     * three columns.
     */
    private final int mItemWith;
    /**
     * Fixed at six slots; getItem and the margin switch in initViews both depend on this count.
     */
    private final UserPhotoEditItemView[] mUserPhotoEditItemView = new UserPhotoEditItemView[6];

    public UserPhotoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int viewWidth = UIUtils.getScreenWidth(context);
        // Height is also taken from the screen width, so the grid is square.
        int viewHeight = UIUtils.getScreenWidth(context);
        setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
        mOutPadding = UIUtils.dp2px(context, 16);
        mInPadding = UIUtils.dp2px(context, 8);
        // Example: a 1080 px screen at density 3 gives outer 48 and inner 24, so (1080 - 96 - 48)
        // / 3 = 312.
        mItemWith = (viewWidth - mOutPadding * 2 - mInPadding * 2) / 3;

        for (int i = 0; i < mUserPhotoEditItemView.length; i++) {
            mUserPhotoEditItemView[i] = new UserPhotoEditItemView(getContext(), i);

            LayoutParams params;
            // Slot 0 spans two cells plus the gap between them, e.g. 312 * 2 + 24 = 648 px.
            if (i == 0) {
                params = new LayoutParams(mItemWith * 2 + mInPadding, mItemWith * 2 + mInPadding);
            } else {
                params = new LayoutParams(mItemWith, mItemWith);
            }
            mUserPhotoEditItemView[i].setLayoutParams(params);
            addView(mUserPhotoEditItemView[i]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Margins are set here, on params the constructor already attached, so every item has
        // LayoutParams to cast.
        initViews();
    }

    private void initViews() {
        for (int i = 0; i < mUserPhotoEditItemView.length; i++) {
            LayoutParams layoutParams =
                    (LayoutParams) mUserPhotoEditItemView[i].getLayoutParams();
            // Left margins pick a column (outer gap plus n steps of cell + gap). With 312/24/48,
            // column 2 starts at 48 + 336 * 2 = 720 and ends at 1032, leaving 48 px on the right.
            switch (i) {
                case 0: {
                    layoutParams.setMargins(mOutPadding, mOutPadding, 0, 0);
                    break;
                }
                case 1: {
                    layoutParams.setMargins(mOutPadding + (mItemWith + mInPadding) * 2,
                            mOutPadding, 0, 0);
                    break;
                }
                case 2: {
                    layoutParams.setMargins(mOutPadding + (mItemWith + mInPadding) * 2,
                            mOutPadding + mItemWith + mInPadding, 0, 0);
                    break;
                }
                case 3: {
                    layoutParams.setMargins(mOutPadding + (mItemWith + mInPadding) * 2,
                            mOutPadding + (mItemWith + mInPadding) * 2, 0, 0);
                    break;
                }
                case 4: {
                    layoutParams.setMargins(mOutPadding + mItemWith + mInPadding,
                            mOutPadding + (mItemWith + mInPadding) * 2, 0, 0);
                    break;
                }
                case 5: {
                    layoutParams.setMargins(mOutPadding,
                            mOutPadding + (mItemWith + mInPadding) * 2, 0, 0);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Valid indices are 0 to 5. Otherwise DebugUtils.Assert(false) is called, and null is returned
     * if that call returns.
     */
    public UserPhotoEditItemView getItem(int index) {
        UserPhotoEditItemView userPhotoEditItemView = null;
        if (index < mUserPhotoEditItemView.length && index >= 0) {
            userPhotoEditItemView = mUserPhotoEditItemView[index];
        } else {
            DebugUtils.Assert(false);
        }
        return userPhotoEditItemView;
    }

    /**
     * Every slot gets the same listener; each slot reports its own fixed position to it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        for (UserPhotoEditItemView item : mUserPhotoEditItemView) {
            item.setOnItemClickListener(listener);
        }
    }

    public static class UserPhotoEditItemView extends RelativeLayout {

        private final GlideImageView imageView;
        private OnItemClickListener onItemClickListener;

        /**
         * A slot wraps one GlideImageView that fills it. Its touch handler shows a pressed colour
         * and decides what counts as a tap.
         */
        @SuppressLint("ClickableViewAccessibility")
        public UserPhotoEditItemView(Context context, final int position) {
            super(context, null);

            imageView = new GlideImageView(context, null);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));

            imageView.setOnTouchListener(new OnTouchListener() {

                // Each slot's handler keeps its own press start time, so slots do not share
                // timing.
                long lastTouchTime = 0L;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastTouchTime = System.currentTimeMillis();
                            imageView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a release within 250 ms of the press counts as a tap, so long
                            // presses and slow drags never reach the listener.
                            if ((System.currentTimeMillis() - lastTouchTime) <= 250) {
                                onClick();
                            }
                        case MotionEvent.ACTION_CANCEL:
                            // ACTION_UP falls through here to reset the pressed state
                            lastTouchTime = 0;
                            imageView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every event, so this view keeps receiving the
                    // gesture through to UP or CANCEL.
                    return true;
                }

                private void onClick() {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(position);
                    }
                }
            });
        }

        /**
         * An empty or null URL shows the grey add icon centred. Any other URL is cropped to fill
         * the slot, with a placeholder shown while it loads.
         */
        public void setBitmap(String imageUrl) {
            // The image view's current request is cancelled first, before either branch chooses
            // what to show.
            imageView.cancel();
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.profile_edit_add_icon_grey);
                return;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPlaceHold(R.drawable.placehold_image_432).setImageUrl(imageUrl).load();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
