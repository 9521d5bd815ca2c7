package com.vungle.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Vungle's VunglePub (the Vungle SDK is not served). The app never starts Vungle
 * (SdkInitializer only logs), so isInitialized() is false, as it would be with the real
 * SDK. Otherwise: a load is answered later on the main thread with a placeholder fill; playAd
 * starts it and the app's next onResume ends it as a complete view. A played ad is used up.
 */
public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final Set<VungleAdEventListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<String> playable = new HashSet<>();
    private final AdConfig globalAdConfig = new AdConfig();
    private String playing;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void addEventListeners(VungleAdEventListener... eventListeners) {
        for (VungleAdEventListener l : eventListeners) {
            listeners.add(l);
        }
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        for (VungleAdEventListener l : eventListeners) {
            listeners.remove(l);
        }
    }

    public boolean isInitialized() {
        return false;
    }

    public void loadAd(final String placementReferenceId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable.add(placementReferenceId);
                for (VungleAdEventListener l : listeners) {
                    l.onAdAvailabilityUpdate(placementReferenceId, true);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementReferenceId) {
        return playable.contains(placementReferenceId);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void playAd(String placementReferenceId, AdConfig adConfig) {
        if (playing != null || !playable.remove(placementReferenceId)) {
            for (VungleAdEventListener l : listeners) {
                l.onUnableToPlayAd(placementReferenceId, "Ad not playable");
            }
            return;
        }
        playing = placementReferenceId;
        for (VungleAdEventListener l : listeners) {
            l.onAdStart(placementReferenceId);
        }
    }

    public void onPause() {
    }

    public void onResume() {
        if (playing == null) {
            return;
        }
        String ended = playing;
        playing = null;
        for (VungleAdEventListener l : listeners) {
            l.onAdEnd(ended, true, false);
        }
    }
}
