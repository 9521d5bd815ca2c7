package com.cydelor.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public class LocationUtils {

    /**
     * The most recent last-known location among the enabled providers (only the best provider for
     * the criteria when criteria is given), or null when there is none or no location permission.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        List<String> providers;
        if (criteria == null) {
            providers = lm.getProviders(true);
        } else {
            String provider = lm.getBestProvider(criteria, true);
            providers = provider == null ? Collections.<String>emptyList() : Collections.singletonList(provider);
        }
        Location best = null;
        for (String provider : providers) {
            Location location;
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
