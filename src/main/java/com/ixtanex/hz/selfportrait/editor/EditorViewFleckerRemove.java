/*
 * Applies a makeup-engine feature to the edit bitmap with a 0 to 100 seek bar and renders it when
 * a drag ends. When the face points change, the engine is reset and the bar returns to zero if it
 * was above zero, and the new face info is reloaded. Unlike the other editors, it sends no usage
 * events: save, back, confirm and cancel either delegate to the base class or only build local
 * data. The shared FeatureInfo is the only path by which the bar value reaches the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFleckerRemove extends EditorViewBase implements OnSeekBarChangeListener, 
																  FacePointDisplayView.OnFacePointChangeListenter{

	private SeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * Holds the bar value as text, starting at "50" like the bar, and is updated on every progress
	 * change.
	 */
	private String mCurrProgress = "50";
	
	public EditorViewFleckerRemove(Context context, AttributeSet atrrSet) {
		super(context, atrrSet);
		initControls();
	}
	
	public EditorViewFleckerRemove(Context context, EditEngine engine) {
        super(context, engine);
        initControls();
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
		setTitle(R.string.teeth_white);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
		TextView txTitle = (TextView) panelBottom.findViewById(R.id.tx_content);
		txTitle.setText(R.string.edt_lbl_fleckerremove);
		
		// Shared with the engine through setFeature, so intensity set in onProgressChanged takes
		// effect at the next makeEffect.
		mFeatureInfo = new FeatureInfo(11);
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		mSeekBar = (SeekBar)this.findViewById(R.id.editor_trim_seek);
		if(CommonUtil.isRtlLayout()){
			mSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		// Registered before setProgress(50) so the initial intensity of 50 is in place before the
		// first render below.
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		mSeekBar.setProgress(50);

		initActionButtons();
		
		// The first render, so the panel opens showing the effect at strength 50.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}
	
	private void closeGuideHelpView(){
		if(vertGuide != null && vertGuide.getVisibility() == View.VISIBLE){
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide",false);
			editor.commit();
		}
	}
	
	@Override
	public boolean isModified(){
		// True while the intensity is above zero; the reset in onFacePointChange sets it to 0,
		// which clears the flag.
		return (mFeatureInfo.GetIntensity() > 0);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires for user drags and for setProgress calls alike, and only records the value without
		// rendering.
		mCurrProgress = (progress + "");
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Hides the face points while dragging so they do not cover the image being adjusted.
		mDispView.showFacePoint(false);
		if (vertGuide != null) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Rebuilds the effect once per drag, at the final intensity.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();	
		
		// Posts message 28673 to the base handler 500 ms after the render.
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	};
	
	@Override
	public void onFacePointChange(FaceInfo faceInfo) {
		// Example: with the bar at 40, the engine resets, the bitmap is fetched again, and the bar
		// drops to 0, which through onProgressChanged sets the intensity to 0. With the bar at 0,
		// only the face info is reloaded.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();			
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
		 // Always reloads the new face info against the bitmap in use after any reset.
		 MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
	}
	
	@Override
	protected void confirmEdit() {
		super.confirmEdit();
	}
	
	@Override
	protected void onCancelEdit() {
		super.onCancelEdit();
	}
}
