/*
 * Drives a makeup-engine feature from a 0 to 100 seek bar on the edit bitmap, renders when a drag
 * ends, and logs usage events. It also reacts to edited face points. When the points change, the
 * engine and bar are reset to zero whenever the bar is above zero, and the new face info is then
 * reloaded into the makeup engine. mCurrProgress keeps the last bar value as text for the confirm,
 * back and cancel events, and confirmEdit stores it on the engine. The face points are hidden
 * whenever a drag starts.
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
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFaceTrim extends EditorViewBase implements OnSeekBarChangeListener, 
																  FacePointDisplayView.OnFacePointChangeListenter{

	private SeekBar mSeekBar = null;
	private Bitmap mCurrentBitmap = null;
	
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	
	/**
	 * Matches the initial bar position of 50, so events sent before any drag still report it.
	 */
	private String mCurrProgress = "50";
	
	public EditorViewFaceTrim(Context context, AttributeSet atrrSet) {
		super(context, atrrSet);
		initControls();
	}
	
	public EditorViewFaceTrim(Context context, EditEngine engine) {
        super(context, engine);
        initControls();
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
		setTitle(R.string.edt_lbl_facetrim);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
		TextView txTitle = (TextView) panelBottom.findViewById(R.id.tx_content);
		txTitle.setText(R.string.edt_lbl_facetrim);
		
		// Shared with the engine through setFeature; onProgressChanged changes its intensity in
		// place.
		mFeatureInfo = new FeatureInfo(4);
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		mSeekBar = (SeekBar)this.findViewById(R.id.editor_trim_seek);
		if(CommonUtil.isRtlLayout()){
			mSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		// Registered before setProgress(50) so that the call sets the intensity to 50 through
		// onProgressChanged before the first makeEffect.
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		mSeekBar.setProgress(50);

		initActionButtons();
		
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		// Face-point editing starts disabled, but the listener is still registered so that point
		// changes the display view reports reach onFacePointChange.
		mDispView.enableFacePoint(false);
		mDispView.setOnFacePointChangeListener(this);
		
		OnEvent_2_18.onEventMainAct(getContext(), "edit_Slim_use");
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
		// Dragging to 0, or the reset in onFacePointChange, makes the panel report unmodified.
		return (mFeatureInfo.GetIntensity() > 0);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only records the value; the image is rebuilt in onStopTrackingTouch, not on every step.
		mCurrProgress = (progress + "");
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Hides the face points while the bar is dragged so they are not drawn over the changing
		// image.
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
		// Renders once per drag, at the intensity current when the touch ends.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();	
		
		// Posts message 28673 to the base handler half a second after the render.
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("strength", String.valueOf(mSeekBar.getProgress()));
		StatApi.onEvent(appConfig.appContext, "btnSlimSave", map);
	}

	@Override
	public boolean onBackPressed() {
		StatApi.onEvent(appConfig.appContext, "btnSlimCancel");		
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Slim_no", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Slim_no", useIdMap);
		return super.onBackPressed();
	};
	
	@Override
	public void onFacePointChange(FaceInfo faceInfo) {
		// Example: with the bar at 70, the engine is reset, the bitmap is fetched again because
		// the reset may replace it, and setProgress(0) runs onProgressChanged, which sets the
		// intensity to 0. With the bar already at 0, only the face info is reloaded.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();			
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);   //调用初始化重置掉
			// Posts message 28673 at once instead of after 500 ms, since the reset image needs no
			// rendering delay.
			handler.sendEmptyMessage(28673);
		}
		// Runs in both cases, always against the bitmap in use after any reset.
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
	}
	
	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		// Stored after super.confirmEdit so the engine keeps the accepted strength.
		engine.mSaveTrimProgress = mCurrProgress;
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Slim_yes", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Slim_yes", useIdMap);
	}
	
	@Override
	protected void onCancelEdit() {
		// Does not call super.onCancelEdit; it only logs the strength being discarded.
		HashMap<String, String> useIdMap = new HashMap<>();
		useIdMap.put("Slim_no", mCurrProgress);
		OnEvent_2_18.onEvent(getContext(), "edit_Slim_no", useIdMap);
	}
}
