/*
 * Runs the teeth-whitening panel: a 0–100 seek bar sets the intensity of a FeatureInfo, which the
 * makeup engine applies to the edit bitmap. The effect is applied once at 50 when the panel opens,
 * and again whenever the user releases the bar. A face-point change resets the engine and the bar
 * to 0, then reloads the face data on the fresh bitmap. Confirm and cancel each report the last
 * progress value.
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
import com.melnetor.onevent.OnEvent_2_19;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

/**
 * 牙齿美白界面
 * 
 */
public class EditorViewTeethWhiten extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListenter {
	// 控件
	private SeekBar mSeekBar = null; // 强度滑动条
	/**
	 * Bitmap the effect is rendered on; it is swapped for the engine's fresh edit bitmap after a
	 * face-point reset.
	 */
	private Bitmap mCurrentBitmap = null;

	// 核心参数
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Last progress as text, starting at "50" to match the bar's initial value; it is stored on
	 * the engine and sent with the confirm and cancel events.
	 */
	private String mCurrProgress = "50";

	public EditorViewTeethWhiten(Context context, EditEngine engine) {
		super(context, engine);
		initControls();
	}

	public EditorViewTeethWhiten(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		// 显示主面板
		setTitle(R.string.teeth_white);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
		TextView mTextContent = (TextView) panelBottom.findViewById(R.id.tx_content);
		mTextContent.setText(R.string.teeth_white);
		mFeatureInfo = new FeatureInfo(10);
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
		if (CommonUtil.isRtlLayout()) {
			// setLayoutDirection needs API 17, which is what the TargetApi annotation covers; it
			// makes the bar run right to left in RTL layouts.
			mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		// With the listener already set and the max at 100, this fires onProgressChanged and sets
		// the intensity to 50 before the first makeEffect.
		mSeekBar.setProgress(50);
		// 创建底部工具条
		initActionButtons();
		engine.getMaekupEngine().setFeature(mFeatureInfo); // 设置特性
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}
	
	private void closeGuideHelpView() {
		// Acts only while the guide is visible, and records vertGuide as false in preferences.
		if (vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public boolean isModified() {
		// Any intensity above 0 counts as modified, so the initial 50 already does.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 设置参数
		mCurrProgress = progress + "";
		// Only the intensity is stored here; the image is redrawn in onStopTrackingTouch.
		mFeatureInfo.setIntensity(progress + 0);

		// 划出百分比
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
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
		// 应用视觉效果
		engine.getMaekupEngine().setFeature(mFeatureInfo); // 设置特性
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();

		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onFacePointChange(FaceInfo face) {
		// An applied effect is undone by resetting the engine before the face reload, so the
		// reload reads an unmodified bitmap; setting the bar to 0 also sets the intensity to 0.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}

		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, face);
	}
	
	//当前编辑记录，牙齿美白进度
	@Override
	protected void confirmEdit(){
		super.confirmEdit();
		// The progress is stored on the engine as well as reported.
		engine.mSaveCleanTeethProgress = mCurrProgress;
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("CleanTeeth", mCurrProgress);
		OnEvent_2_19.onEventWithArgs(getContext(), "edit_cleanteeth_yes", data);
	}
	
	@Override
	protected void onCancelEdit() {
		super.onCancelEdit();
		HashMap<String, String> data = new HashMap<String, String>();
		// Cancel still reports the last progress, even though the edit is discarded.
		data.put("CleanTeeth", mCurrProgress);
		OnEvent_2_19.onEventWithArgs(getContext(), "edit_cleanteeth_no", data);
	}
}
