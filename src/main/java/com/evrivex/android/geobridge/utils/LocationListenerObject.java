package com.evrivex.android.geobridge.utils;

import android.location.LocationListener;

import com.google.android.gms.location.LocationCallback;

/**
 * Holds the fused callback and the platform listener created by requestLocationUpdates; the
 * platform listener is registered only in mode 1.
 */
public class LocationListenerObject {
    private LocationCallback locationCallback;
    private LocationListener locationListener;

    public LocationListenerObject(LocationCallback locationCallback, LocationListener locationListener) {
        this.locationCallback = locationCallback;
        this.locationListener = locationListener;
    }
}
