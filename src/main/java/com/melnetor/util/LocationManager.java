package com.melnetor.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Records where the user is, for the contest: the newest last-known fix of the device's
 * providers is stored in the preferences file "location" (latitude, longitude, time). Needs a
 * location permission; without one nothing is recorded.
 */
public class LocationManager {

    private static final String SP_NAME = "location";

    private final Context mContext;
    private final android.location.LocationManager mManager;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            save(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationManager(Context context) {
        mContext = context.getApplicationContext();
        mManager = (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Records the newest last-known location now. With refresh, also asks the network provider
     * for one fresh fix, recorded when it arrives (a single request: nothing keeps listening).
     */
    public void recordLocation(boolean refresh) {
        if (mManager == null || !hasPermission()) {
            return;
        }
        try {
            Location best = null;
            for (String provider : mManager.getProviders(true)) {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            save(best);
            if (refresh && mManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                mManager.requestSingleUpdate(android.location.LocationManager.NETWORK_PROVIDER, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // permission withdrawn meanwhile
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void save(Location location) {
        if (location == null) {
            return;
        }
        SharedPreferences.Editor e = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        e.putString("latitude", String.valueOf(location.getLatitude()));
        e.putString("longitude", String.valueOf(location.getLongitude()));
        e.putLong("time", location.getTime());
        e.apply();
    }
}
