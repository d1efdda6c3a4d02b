/*
 * Holds the stored tracking settings: a record id, a state and mode taken from the constants, and
 * a pending event.
 */
package com.evrivex.android.geobridge.utils.json;

public class Prefs {
    // Values for Tracking State
    public static final int TRACKING_STOPPED = 0;
    public static final int TRACKING_ACTIVE = 2;

    // Values for Tracking Modes
    public static final int TRACKING_MODE_COARSE = 0;
    public static final int TRACKING_MODE_PRECISE = 1;

    public long id;
    public int trackingState;
    public int trackingMode;
    public String eventToAdd;
}
