/*
 * Runs an eye editor panel with four makeup features, built with FeatureInfo(5), (7), (8) and (9),
 * that share one strength slider. Four buttons choose which feature is current. The slider then
 * reads and writes only that feature's intensity, and the image is rendered with it through the
 * makeup engine on release and on every button tap. Each feature keeps its own intensity, starting
 * at 50, so switching back restores its slider position. Moving face points only reloads face data
 * from the current bitmap.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyes extends EditorViewBase
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter
{
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mCurrentFeature = null;
    private FeatureInfo mFeatureBig = null;
    private FeatureInfo mFeatureEye = null;
    private FeatureInfo mFeatureBlack = null;
    private FeatureInfo mFeatureShine = null;
    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;

    private RelativeLayout bigLayout;
    private RelativeLayout eyeLayout;
    private RelativeLayout blackLayout;
    private RelativeLayout shineLayout;

    public EditorViewEyes(Context context, EditEngine engine)
    {
        super(context, engine);
        initControls();
    }

    public EditorViewEyes(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initControls();
    }

    private void initControls()
    {
        inflate(getContext(), R.layout.editor_panel_eye_bottom, panelBottom);
        panelOverlay.setGravity(Gravity.BOTTOM);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // An empty FrameLayout, given an id taken from its hash code, is pinned to the bottom of
        // panelOverlay at full width and wrap-content height.
        FrameLayout length_wheel = new FrameLayout(appConfig.appContext);
        length_wheel.setId(length_wheel.hashCode());
        panelOverlay.addView(length_wheel,lp);

        mFeatureBig = new FeatureInfo(5);
        mFeatureEye = new FeatureInfo(7);
        mFeatureBlack = new FeatureInfo(8);
        mFeatureShine = new FeatureInfo(9);


        // Every render in this panel takes this bitmap as input; nothing in this class replaces
        // it.
        mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
        // The intensity fields are set directly so that each feature already holds 50 the first
        // time its button is tapped.
        mFeatureBig.intensity = 50;
        mFeatureBlack.intensity = 50;
        mFeatureEye.intensity = 50;
        mFeatureShine.intensity = 50;

        mCurrentFeature = mFeatureBig;

        mCurrentFeature.setIntensity(50);
        // The shared slider shows and sets the selected feature's intensity.
        mFilterSeekLayout.setVisibility(View.VISIBLE);
        mStrengthBar.setMax(100);
        // The listener is attached only after this call, so setting 50 here does not reach
        // onProgressChanged; the current feature already holds 50 from above.
        mStrengthBar.setProgress(50);
        mStrengthBar.setOnSeekBarChangeListener(this);
        bigLayout = (RelativeLayout) findViewById(R.id.big_button);
        // All four buttons route to onClick, which picks the feature by view id.
        bigLayout.setOnClickListener(this);
        eyeLayout = (RelativeLayout) findViewById(R.id.eye_button);
        eyeLayout.setOnClickListener(this);
        blackLayout = (RelativeLayout) findViewById(R.id.black_button);
        blackLayout.setOnClickListener(this);
        shineLayout = (RelativeLayout) findViewById(R.id.shine_button);
        shineLayout.setOnClickListener(this);
        initActionButtons();
        //do default makeup effect before user operation
        this.engine.getMaekupEngine().setFeature(mCurrentFeature);
        this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        // Face point display is turned on here with the flags (true, false), whereas the circle
        // panel passes (false, false).
        mDispView.enableFacePoint(true, false);
        mDispView.setOnFacePointChangeListener(this);
    }

    private void closeGuideHelpView()
    {
        if(vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public boolean isModified()
    {
        // All four features start at 50, so this is true from the start and turns false only when
        // every feature has been set to 0.
        return ((mFeatureBig.GetIntensity() > 0) || (mFeatureEye.GetIntensity() > 0) ||
                (mFeatureBlack.GetIntensity() > 0) || (mFeatureShine.GetIntensity() > 0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Writes to whichever feature is current. No percent label is updated in this panel.
        mCurrentFeature.setIntensity(progress);
        closeGuideHelpView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Face points are hidden while the slider is dragged.
        mDispView.showFacePoint(false);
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
        // Only the current feature is passed to the makeup engine before rendering from
        // mCurrentBitmap. No delayed handler message follows here.
        this.engine.getMaekupEngine().setFeature(mCurrentFeature);
        this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }

    @Override
    public void onSave()
    {
        HashMap<String, String> otherData = new HashMap<String, String>();
        otherData.put("UseEnlargeEyes",String.valueOf(mFeatureBig.GetIntensity()));
        otherData.put("UseEyeBag",String.valueOf(mFeatureEye.GetIntensity()));
        otherData.put("UseEyeDark",String.valueOf(mFeatureBlack.GetIntensity()));
        otherData.put("UseEyeShine",String.valueOf(mFeatureShine.GetIntensity()));
    }

    @Override
    public boolean onBackPressed()
    {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // mCurrentFeature must change before the slider is set, because setProgress runs
        // onProgressChanged, which writes to the current feature. For example, with big at 70,
        // tapping black at 50 makes black current, moves the slider to 50 and writes 50 into
        // black, while big keeps 70. An unmatched id keeps the current feature and just re-renders
        // it.
        int id = v.getId();

        if (id == R.id.big_button)
        {
            mCurrentFeature = mFeatureBig;
        }
        else if (id == R.id.eye_button)
        {
            mCurrentFeature = mFeatureEye;
        }
        else if (id == R.id.black_button)
        {
            mCurrentFeature = mFeatureBlack;
        }
        else if (id == R.id.shine_button)
        {
            mCurrentFeature = mFeatureShine;
        }
        // Re-renders at once with the newly selected feature at its own stored intensity, which
        // the slider then shows.
        mStrengthBar.setProgress(mCurrentFeature.GetIntensity());
        this.engine.getMaekupEngine().setFeature(mCurrentFeature);
        this.engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }

    @Override
    public void onFacePointChange(FaceInfo info) {
        // Unlike the single-feature panels, a face point change leaves the engine and slider as
        // they are and only reloads face data.
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, info);
    }
}
