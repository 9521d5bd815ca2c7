/*
 * Editor panel for one face-makeup feature, driven by a 0–100 seek bar that starts at 50.
 * Construction renders the feature once at that starting strength. While the thumb moves, only the
 * stored intensity and the percent label change; the effect is rendered onto the current bitmap
 * and the display is repainted when the touch ends. A face-point change first zeroes a nonzero bar
 * on a freshly fetched bitmap, then reloads the face data into the makeup engine.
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
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewThinOfWing extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListenter {

	private SeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;

	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	private String mCurrProgress = "50";

	public EditorViewThinOfWing(Context context, AttributeSet attrs) {
		super(context, attrs);

		initControls();
	}

	public EditorViewThinOfWing(Context context, EditEngine engine) {
		super(context, engine);

		initControls();
	}

	/**
	 * setLayoutDirection exists only from API 17, hence the annotation; it is called only when the
	 * layout is right-to-left.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		setTitle(R.string.teeth_white);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
		((TextView) panelBottom.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_thinofwing);
		mFeatureInfo = new FeatureInfo(12);
		mCurrentBitmap = this.engine.getEditBitmap().getBitmap();

		mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);

		if (CommonUtil.isRtlLayout()) {
			mSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}

		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		// The listener is already attached and the default progress is 0, so setting 50 fires
		// onProgressChanged, which sets the intensity and percent label to 50.
		mSeekBar.setProgress(50);

		initActionButtons();

		// Renders the starting strength right away, so the effect is visible as soon as the panel
		// opens.
		this.engine.getMaekupEngine().setFeature(mFeatureInfo);
		this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();

	}

	/**
	 * Acts only while the guide is visible, then stores the "vertGuide" flag as false; commit()
	 * writes synchronously.
	 */
	private void closeGuideHelpView() {
		if (vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putBoolean("vertGuide", false);
			edit.commit();
		}
	}

	@Override
	public boolean isModified() {
		// Any strength above zero counts as an edit, so a bar at 0 reports unmodified.
		if (mFeatureInfo.GetIntensity() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mCurrProgress = String.valueOf(progress);
		// The image is not re-rendered here; the new intensity takes effect only in
		// onStopTrackingTouch.
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Unlike closeGuideHelpView, this hides the guide and clears the flag whether or not the
		// guide is visible.
		mDispView.showFacePoint(false);
		if (vertGuide != null) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putBoolean("vertGuide", false);
			edit.commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Pushes the intensity set during the drag into the makeup engine and renders it onto
		// mCurrentBitmap before repainting.
		this.engine.getMaekupEngine().setFeature(mFeatureInfo);
		this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onFacePointChange(FaceInfo fi) {
		// A nonzero bar means an effect may have been rendered, so the engine is reset and the
		// bitmap fetched again before the face data is reloaded. setProgress(0) then fires
		// onProgressChanged, which drops the intensity to 0.
		if (mSeekBar.getProgress() != 0) {
			this.engine.reset();
			mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, fi);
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
