package com.facebook.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's AdSettings. The served AAR (audience-network-sdk 5.1.0)
 * has class files without stack map frames, which the test JVM's verifier rejects (VerifyError).
 * Keeps the test-device list, as the SDK does.
 */
public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    public static synchronized void clearTestDevices() {
        testDevices.clear();
    }

    public static synchronized void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
        Log.v("AdSettings", "test devices: " + testDevices.size());
    }
}
