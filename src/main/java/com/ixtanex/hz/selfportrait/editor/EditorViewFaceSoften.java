/*
 * Applies a makeup-engine feature to the current edit bitmap at a strength of 0 to 100 chosen on a
 * seek bar, and logs usage events. The constructors inflate the bottom panel, put the bar at 50
 * and render once. After that, dragging only updates the shared FeatureInfo and the percentage
 * label, and the image is re-rendered when the touch ends. mCurrProgress holds the last bar value
 * as text so that confirm, back and cancel can log it, and confirmEdit also stores it on the
 * engine.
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
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFaceSoften extends EditorViewBase implements OnSeekBarChangeListener {

	private SeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * Starts at "50" to match the bar's initial position, so events logged before any drag still
	 * carry the value shown.
	 */
	private String mCurrProgress = "50";
	
	public EditorViewFaceSoften(Context context, AttributeSet atrrSet) {
		super(context, atrrSet);
		initControls();
	}
	
	public EditorViewFaceSoften(Context context, EditEngine engine) {
        super(context, engine);
        initControls();
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
		setTitle(R.string.edt_lbl_soften);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
		TextView txTitle = (TextView) panelBottom.findViewById(R.id.tx_content);
		txTitle.setText(R.string.edt_lbl_soften);
		
		// This one instance is handed to the engine on every setFeature call, so intensity changes
		// made in onProgressChanged reach the engine only through it.
		mFeatureInfo = new FeatureInfo(3);
		// Every later makeEffect call renders from this bitmap reference, which is taken once
		// here.
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		
		mSeekBar = (SeekBar)this.findViewById(R.id.editor_trim_seek);
		// setLayoutDirection needs API 17, which is why the method carries TargetApi; in
		// right-to-left locales the bar then fills from the right.
		if(CommonUtil.isRtlLayout()){
			mSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		// The listener is registered before setProgress(50), so that call runs onProgressChanged
		// and sets the intensity to 50 before the first render.
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		mSeekBar.setProgress(50);

		initActionButtons();
		
		// The first render at intensity 50, so the panel opens with the effect already visible.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
		
		OnEvent_2_18.onEventMainAct(getContext(), "edit_Smooth_use");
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
		// A bar dragged to 0 counts as unmodified; a freshly opened panel counts as modified
		// because its intensity starts at 50.
		return (mFeatureInfo.GetIntensity() > 0);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for every step, from the user or from setProgress, and only records the value;
		// rendering is left to onStopTrackingTouch so that dragging stays light.
		mCurrProgress = (progress + "");
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Unlike closeGuideHelpView, this does not check visibility: any non-null guide is hidden
		// and the flag is written.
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
		// Renders once per drag, at the intensity in effect when the finger lifts.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
		
		// Posts message 28673 to the base handler 500 ms after the render.
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> map = new HashMap<String,String>();
		// Reads the bar directly, so the logged strength is the value on screen at save time.
		map.put("strength", String.valueOf(mSeekBar.getProgress()));
		StatApi.onEvent(appConfig.appContext, "btnSmoothSave",map);
	}

	@Override
	public boolean onBackPressed() {
		StatApi.onEvent(appConfig.appContext, "btnSmoothCancel");
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Smooth_no", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Smooth_no", useIdMap);
		return super.onBackPressed();
	};
	
	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		// Runs after super.confirmEdit so the engine keeps the accepted strength for later use.
		engine.mSaveSmoothProgress = mCurrProgress;
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Smooth_yes", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Smooth_yes", useIdMap);
	}
	
	@Override
	protected void onCancelEdit() {
		// Does not call super.onCancelEdit; it only logs the discarded strength.
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Smooth_no", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Smooth_no", useIdMap);
	}
}
