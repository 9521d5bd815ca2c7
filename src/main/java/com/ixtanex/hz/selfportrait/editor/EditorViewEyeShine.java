/*
 * Runs an editor panel where one slider sets the intensity of a single makeup feature, built with
 * FeatureInfo(9), on the edit bitmap through the engine's makeup engine. Setup sets the title,
 * applies the effect once at 50 and redraws the display. While the slider is dragged, only the
 * intensity and the percent label change; the image is re-rendered on release. Moving face points
 * resets the engine and zeroes the slider when an effect is on, then reloads face data. Confirm
 * and cancel send analytics events with the last slider value under the LightEyes key.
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

public class EditorViewEyeShine extends EditorViewBase
        implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter
{
    private SeekBar mSeekBar = null;
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Last slider value as text, reported on confirm and cancel; it starts at "50" to match the
     * slider's initial position.
     */
    private String mCurrProgress = "50";

    public EditorViewEyeShine(Context context, EditEngine engine)
    {
        super(context, engine);
        initControls();
    }

    public EditorViewEyeShine(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initControls();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls()
    {
        setTitle(R.string.eye_bag2);
        // The layout must be inflated into panelBottom before the title and slider lookups below,
        // or they would find nothing.
        inflate(getContext(), R.layout.editor_panel_trim_bottom, panelBottom);
        TextView title = (TextView)panelBottom.findViewById(R.id.tx_content);
        title.setText(R.string.eye_bright);

        mFeatureInfo = new FeatureInfo(9);
        // Every later makeEffect call takes this bitmap as input until onFacePointChange replaces
        // it after an engine reset.
        mCurrentBitmap = this.engine.getEditBitmap().getBitmap();

        mSeekBar = (SeekBar)findViewById(R.id.editor_trim_seek);
        if(CommonUtil.isRtlLayout())
        {
            mSeekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
        }
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setMinimumHeight(10);
        // The listener is already attached and the max is 100, so this call runs
        // onProgressChanged: the intensity becomes 50 and the label reads 50% before the default
        // effect is made.
        mSeekBar.setProgress(50);
        initActionButtons();

        //do default makeup effect before user operation
        this.engine.getMaekupEngine().setFeature(mFeatureInfo);
        this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        // Redraws the display so the default effect shows without waiting for user input.
        mDispView.invalidate();
        mDispView.setOnFacePointChangeListener(this);
    }

    private void closeGuideHelpView()
    {
        if(vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Writes false under the vertGuide key with a synchronous commit, and only when the
            // guide was visible.
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public boolean isModified()
    {
        // An intensity of 0 means no effect, so zeroing the slider makes the panel report itself
        // as unmodified.
        return (mFeatureInfo.GetIntensity() > 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        mCurrProgress = ""+progress;
        // Only the stored intensity and the label change on each step; rendering is left to
        // onStopTrackingTouch.
        mFeatureInfo.setIntensity(progress);
        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(progress + "%");
        mPercentTxt.clearAnimation();
        closeGuideHelpView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mDispView.showFacePoint(false);
        // The guide is hidden and the preference written here whether or not the guide is
        // currently visible.
        if(vertGuide != null ) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // setFeature must come before makeEffect so that the render uses the latest intensity.
        this.engine.getMaekupEngine().setFeature(mFeatureInfo);
        this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
        handler.sendEmptyMessageDelayed(
                28673, 500L);
    }

    @Override
    public void onSave()
    {
        HashMap<String, String> otherData = new HashMap<String, String>();
        otherData.put("strength",String.valueOf(mSeekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed()
    {
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChange(FaceInfo info)
    {
        // When an effect is applied, the engine is reset, the bitmap re-fetched and the slider set
        // to 0. Through onProgressChanged, that sets the intensity to 0; for example, at 40 the
        // label drops to 0%.
        if(mSeekBar.getProgress() != 0)
        {
            this.engine.reset();
            mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
            mSeekBar.setProgress(0);
        }
        // Face data is reloaded from the current bitmap and the new points in both cases.
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, info);
    }

    @Override
    protected void confirmEdit()
    {
        super.confirmEdit();
        // The last slider value is saved on the engine after the base confirm has run.
        engine.mSaveEyeLightEyesProgress = mCurrProgress;

        HashMap<String, String> otherData = new HashMap<String, String>();
        otherData.put("LightEyes",mCurrProgress);
        OnEvent_2_19.onEventWithArgs(this.getContext(),"edit_lighteyes_yes",otherData);
    }

    @Override
    protected void onCancelEdit()
    {
        // The base cancel runs first, then the cancel event is sent with the last slider value.
        super.onCancelEdit();
        HashMap<String, String> otherData = new HashMap<String, String>();
        otherData.put("LightEyes",mCurrProgress);
        OnEvent_2_19.onEventWithArgs(this.getContext(),"edit_lighteyes_no",otherData);
    }
}
