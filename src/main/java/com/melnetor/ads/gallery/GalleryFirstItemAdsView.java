/*
 * Custom RelativeLayout that inflates the gallery first-item ad layout into itself and caches its
 * image, title, description, action, AdChoices and Google native content views, which ad renderers
 * fill through the getters. setAdChoice swaps a shrunken Facebook AdChoices view into its
 * container, and doAnim plays the same 200 dp slide-up used when the ad appears.
 */
package com.melnetor.ads.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.common.R;
import com.melnetor.util.DensityUtil;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 *  相册首项广告控件，封装广告内容的view
 */
public class GalleryFirstItemAdsView extends RelativeLayout{
	
	/** 图片 */
	private final ImageView mImage;
	/** adchoice的icon */
	private final ImageView mAdChoiceImage;
	/** adchoice的容器 */
	private final RelativeLayout mAdChoiceContainer;
	/** 标题 */
	private final TextView mTitle;
	/** 描述 */
	private final TextView mDescription;
	/** 按钮 */
	private final TextView mAction;
	/** google native */
	private final NativeContentAdView mNativeContentAdView;
	/** 动画view */
	private final View mAnimView;
	
	public GalleryFirstItemAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout's children directly, so the lookups
		// below search this view's subtree; an id missing from the layout leaves its field null.
		inflate(context, R.layout.gallery_first_item_ads, this);
		mImage = (ImageView) findViewById(R.id.image);
		mAdChoiceImage = (ImageView) findViewById(R.id.adchoice_image);
		mAdChoiceContainer = (RelativeLayout) findViewById(R.id.adchoice_container);
		mTitle = (TextView) findViewById(R.id.title);
		mDescription = (TextView) findViewById(R.id.description);
		mAction = (TextView) findViewById(R.id.action);
		mNativeContentAdView = (NativeContentAdView) findViewById(R.id.admob_advance);
		mAnimView = findViewById(R.id.anim_container);
	}
	
	public ImageView getImage(){
		return mImage;
	}
	
	public ImageView getAdChoiceImage(){
		return mAdChoiceImage;
	}
	public RelativeLayout getAdChoiceContainer(){
		return mAdChoiceContainer;
	}
	public TextView getTitle(){
		return mTitle;
	}
	
	public TextView getDescription(){
		return mDescription;
	}
	
	public TextView getAction(){
		return mAction;
	}
	
	public void setAdChoice(AdChoicesView adChoicesView){
		// Clearing first keeps a single AdChoices view in the container when this is called again
		// for a new ad.
		mAdChoiceContainer.removeAllViews();
		// The passed view must already carry layout params, since only their height is changed
		// here, to 10 dp.
		adChoicesView.getLayoutParams().height = DensityUtil.dip2px(getContext(), 10);
		// Shrinks the text of each direct TextView child; deeper descendants are left as they are.
		for (int i = 0; i < adChoicesView.getChildCount(); i++) {
			if (adChoicesView.getChildAt(i) instanceof TextView){
				((TextView)adChoicesView.getChildAt(i)).setTextSize(DensityUtil.dip2px(getContext(), 2f));
			}
		}
		mAdChoiceContainer.addView(adChoicesView);
	}
	public NativeContentAdView getNativeContentAdView(){
		return mNativeContentAdView;
	}
	
	public void setVisibility(int v){
		super.setVisibility(v);
		
	}
	public void doAnim(){
		// Starts 200 dp below the rest position and returns to 0 over 500 ms.
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(getContext(), 200), 0);
		ObjectAnimator transOutAnim = ObjectAnimator.ofPropertyValuesHolder(mAnimView, translationY);
		transOutAnim.setDuration(500).start();
	}
}
