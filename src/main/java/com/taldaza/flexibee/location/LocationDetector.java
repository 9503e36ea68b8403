/*
 * Wraps LocationManager so that positions reach a LocationDetectedListener. start prefers GPS,
 * falls back to network, and registers for updates on the Activity's UI thread. A last known fix
 * is delivered at once if one exists, and every later update is forwarded until stop unregisters
 * and drops the listener. When neither provider is enabled, start hands the listener null
 * synchronously. The listener reference is the shared state that gates every delivery: once stop
 * clears it, late callbacks are silently ignored.
 */
package com.taldaza.flexibee.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.taldaza.flexibee.listeners.LocationDetectedListener;

public class LocationDetector implements LocationListener {

    // variable area
    private static final long MIN_DISTANCE = 10;
    /**
     * Minimum time between updates in milliseconds: 1000 * 60 = 60000, one minute. It is passed to
     * requestLocationUpdates together with MIN_DISTANCE, which is in meters.
     */
    private static final long MIN_TIME = 1000 * 60;
    @SuppressWarnings("unused")
    private static final String TAG = LocationDetector.class.getSimpleName();
    private Location mLocation;
    private LocationManager mLocationManager;
    private LocationDetectedListener mLocationDetectedListener;
    private Activity mActivity;

    // constructor area
    public LocationDetector(Activity activity, LocationDetectedListener locationDetectedListener) {
        mActivity = activity;
        // The LocationManager is fetched once here; start, stop and the update requests all reuse
        // it.
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        mLocationDetectedListener = locationDetectedListener;
    }

    // publics
    public void start() {
        boolean networkLocationEnabled = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsLocationEnabled = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // GPS wins when both providers are on, and network is only the fallback.
        if(gpsLocationEnabled) {
            runDetector(LocationManager.GPS_PROVIDER);
        } else if(networkLocationEnabled) {
            runDetector(LocationManager.NETWORK_PROVIDER);
        } else {
            Log.e(TAG, "getLocation(): can't detect location");
            // With no enabled provider, the listener gets null right away, so implementers must
            // handle a null Location.
            mLocationDetectedListener.OnLocationDetected(null);
        }
    }

    public void stop() {
        if(mLocationManager != null) {
            mLocationManager.removeUpdates(LocationDetector.this);
            // Clearing the listener after removeUpdates turns any callback that is already queued
            // into a no-op, through the null checks below.
            mLocationDetectedListener = null;
        }
    }

    // privates
    private void runDetector(final String provider) {
        try {
            // Registration is posted to the UI thread, so requestLocationUpdates binds to that
            // thread's Looper. start may return before registration has happened.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestLocationByProvider(provider);
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestLocationByProvider(String provider) {
        mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, LocationDetector.this);

        if(mLocationManager != null) {
            // The last known fix, if any, is delivered immediately so the caller need not wait a
            // full update interval. A null result means only later updates will arrive.
            mLocation = mLocationManager.getLastKnownLocation(provider);

            if(mLocation != null) {
                if(mLocationDetectedListener != null)
                    mLocationDetectedListener.OnLocationDetected(mLocation);
            }
        }
    }

    // listener overrides
    @Override
    public void onLocationChanged(Location location) {
        // Updates are forwarded only while a listener is still attached.
        if(mLocationDetectedListener != null)
            mLocationDetectedListener.OnLocationDetected(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
