/*
 * Single-method callback through which GeoUtils hands on non-null location fixes.
 */
package com.evrivex.android.geobridge.utils;

import android.location.Location;

public interface BblLocationCallback {
    void onResult(Location loc);
}
