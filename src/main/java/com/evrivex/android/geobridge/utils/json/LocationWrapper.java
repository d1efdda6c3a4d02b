/*
 * Converts an Android Location into an object with three parts: coordinates, an ISO 8601 timestamp
 * and extras. The extras hold the provider and, optionally, an event name. Both constructors fill
 * the same coords and timestamp, and they differ only in whether an event is attached.
 */
package com.evrivex.android.geobridge.utils.json;

import android.location.Location;

import com.evrivex.android.geobridge.utils.LocationUtils;

public class LocationWrapper {

    public class Coords {
        double latitude;
        double longitude;
        long altitude;
        long accuracy;
        double speed;
        long heading;

        Coords(double lat, double lng, double altitude, double accuracy, double speed, double heading) {
            this.latitude = (Double.isNaN(lat) && Double.isInfinite(lat)) ? 0d : LocationUtils.round(lat, 6);
            this.longitude = (Double.isNaN(lng) && Double.isInfinite(lng)) ? 0d : LocationUtils.round(lng, 6);
            // The casts truncate toward zero, so an altitude of 12.9 becomes 12 and an accuracy of
            // 4.99 becomes 4.
            this.altitude = (long) altitude;
            this.accuracy = (long) accuracy;
            this.speed = (!Double.isNaN(speed) || !Double.isInfinite(speed)) ? LocationUtils.round(speed, 1) : 0d;
            // A bearing of 359.8 is stored as 359, because the fraction is discarded.
            this.heading = (long) heading;
        }
    }

    public class Extras {
        String provider;
        String event;

        Extras(Location l, String event) {
            this.provider = l.getProvider();
            // A null event leaves the field null, which gives the same result as the one-argument
            // constructor.
            if (event != null) {
                this.event = event;
            }
        }
        Extras(Location l) {
            this.provider = l.getProvider();
        }
    }

    private Coords coords;
    private String timestamp;
    private Extras extras;

    public LocationWrapper(Location l) {
        coords = new Coords(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy(), l.getSpeed(), l.getBearing());
        // Location.getTime is in epoch milliseconds, and LocationUtils formats it as an ISO 8601
        // string.
        timestamp = LocationUtils.getISO8601StringForTimestamp(l.getTime());
        extras = new Extras(l);
    }

    public LocationWrapper(Location l, String event) {
        coords = new Coords(l.getLatitude(), l.getLongitude(), l.getAltitude(), l.getAccuracy(), l.getSpeed(), l.getBearing());
        timestamp = LocationUtils.getISO8601StringForTimestamp(l.getTime());
        extras = new Extras(l, event);
    }
}
