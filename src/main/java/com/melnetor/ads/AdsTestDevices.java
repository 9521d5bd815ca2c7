/*
 * When debug mode is on, registers a fixed set of device identifiers as test devices with the
 * Facebook Audience Network settings; otherwise it only logs the flag.
 */
package com.melnetor.ads;

import android.util.Log;

import com.facebook.ads.AdSettings;

import java.util.ArrayDeque;
import java.util.Collection;

public class AdsTestDevices {
	static public void init(boolean isDebugMode){
		Log.v("AdSettings", "isDebugMode:" + isDebugMode);

		if (isDebugMode) {
			// Clearing first means repeated calls with debug on leave exactly this list, not an
			// ever-growing one.
			AdSettings.clearTestDevices();
			
			// The identifiers are gathered into one collection so they can be registered in a
			// single addTestDevices call.
			Collection<String> strArray = new ArrayDeque<String>();
			strArray.add("bfed5510d7a79d04e5738b2448985a7e");
			strArray.add("e15066833ef018cdb3ed795e2c77b106");
			strArray.add("f83623e30fcd3dd8458799947440c567");
			strArray.add("4878a952a31898eaf427af8b13b97689");
			strArray.add("372a2640ae65f4210a83810e1986dc49");
			strArray.add("d2a5adaa8807eda0dc05808ae1f57555");
			strArray.add("17043674990fac4c4d65792af0c84e0a");
			strArray.add("2a5910ae5acb07d54523e757c1477d1a");
			strArray.add("cc02baecdf40c5ea2ea85d99463c0278");
			strArray.add("0faf8fa39fcb275ee90df528eedae7e0");
			strArray.add("4e8ad3fa7e6e9570c2e7a3b8d8d4ffc8");
			strArray.add("8897900942ebc03186780cf6442763ee");
			strArray.add("f76ee7f89ef3794f8b5a6d8fa0398c54");
			strArray.add("95684bed5bd8200cc6580ad70905461f");
			strArray.add("58b12af4175014362cde71a197c953c3");
			AdSettings.addTestDevices(strArray);
		}
	}
}
