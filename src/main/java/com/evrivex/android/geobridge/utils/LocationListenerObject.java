/*
 * Holds the fused callback and the platform listener that GeoUtils.requestLocationUpdates creates
 * together, so one call can later stop both update streams.
 */
package com.evrivex.android.geobridge.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

public class LocationListenerObject {
    private LocationCallback locationCallback;
    private LocationListener locationListener;

    public LocationListenerObject(LocationCallback locationCallback, LocationListener locationListener) {
        this.locationCallback = locationCallback;
        this.locationListener = locationListener;
    }

    /** Unregisters both listeners; removing one that was never registered is harmless. */
    public void removeLocationUpdates(Context context) {
        // Removal uses a client and LocationManager fetched fresh from the given context rather
        // than ones kept from registration.
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(locationCallback);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
