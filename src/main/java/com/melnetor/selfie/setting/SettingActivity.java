/*
 * Shows each listed preference as a switch, checked from its stored value, and writes the new
 * value back under the same key each time the switch is toggled.
 */
package com.melnetor.selfie.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

/** The settings: one switch per AppConfig preference that the app reads, showing and writing its value. */
public class SettingActivity extends BaseActivity {
    /**
     * Parallel to KEYS and to the values array in onCreate: index i pairs a switch with its
     * preference key, so all three must keep the same order and length.
     */
    private static final int[] SWITCHES = {R.id.sw_setting_watermark, R.id.sw_setting_home,
            R.id.sw_setting_social};
    private static final String[] KEYS = {AppConfig.SP_KEY_SET_WATERMARSK,
            AppConfig.SP_KEY_SETTING_HOME_OPEN, AppConfig.SP_KEY_SWITCH_SOCIAL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The values as the app reads them, with the same defaults.
        boolean[] values = {mConfig.getWaterMakerValue(), mConfig.getSettingHomeOpenValue(),
                mConfig.getPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false)};
        for (int i = 0; i < SWITCHES.length; i++) {
            // Copied into a final local so each listener keeps its own key rather than the loop's
            // last one.
            final String key = KEYS[i];
            CompoundButton button = (CompoundButton) findViewById(SWITCHES[i]);
            // Set before the listener is attached, so showing the stored value does not write it
            // back.
            button.setChecked(values[i]);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mConfig.setPreferenceBooleanValue(key, isChecked);
                }
            });
        }
    }
}
