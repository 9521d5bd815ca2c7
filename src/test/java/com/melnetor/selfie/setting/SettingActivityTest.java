/*
 * Checks that each of the settings screen's three switches shows one boolean preference and writes
 * it back when clicked. The arrays are parallel by index: the switch ids[i] is checked against
 * keys[i], read with defaults[i]. Each switch is clicked twice so its value ends where it began,
 * because AppConfig's preferences outlive this test.
 */
package com.melnetor.selfie.setting;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachSwitchShowsAndWritesItsKeyBothWays() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppConfig config = AppConfig.getInstance();
        int[] ids = {R.id.sw_setting_watermark, R.id.sw_setting_home, R.id.sw_setting_social};
        String[] keys = {"set_watermark", "setting_home_open", "sp_key_social_switch"};
        // The defaults the app reads them with, in AppConfig and MainActivity.
        boolean[] defaults = {true, true, false};
        for (int i = 0; i < ids.length; i++) {
            // Reading with the same default the app uses matters when a key was never written. For
            // example, an unset "sp_key_social_switch" reads false, so that switch must start
            // unchecked.
            boolean before = config.getPreferenceBooleanValue(keys[i], defaults[i]);
            CompoundButton button = activity.findViewById(ids[i]);
            // Passing keys[i] as the message names the failing key when an assertion fails.
            assertEquals(keys[i], before, button.isChecked());
            button.performClick();
            assertEquals(keys[i], !before, config.getPreferenceBooleanValue(keys[i], defaults[i]));
            button.performClick(); // back, for the tests after this one
            assertEquals(keys[i], before, config.getPreferenceBooleanValue(keys[i], defaults[i]));
        }
    }
}
