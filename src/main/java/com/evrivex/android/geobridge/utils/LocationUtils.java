/*
 * Formats millisecond times as UTC ISO 8601 text and rounds values half up. It turns a Location
 * into JSON in two ways: the LocationWrapper form used for track lines, and a flat container used
 * for storage. locationToJsonContainer and jsonContainerToLocation round-trip exactly the eight
 * fields the container holds. Both of them pass null straight through.
 */
package com.evrivex.android.geobridge.utils;

import android.location.Location;

import com.evrivex.android.geobridge.utils.json.LocationWrapper;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps, rounding and the JSON forms of a fix: the track line (LocationWrapper) and the
 * container that keeps a whole fix in TrackingData.
 */
public class LocationUtils {

    /**
     * Every field needed to restore a fix from TrackingData.
     */
    private static class LocationContainer {
        String provider;
        long time;
        double latitude;
        double longitude;
        float accuracy;
        double altitude;
        float speed;
        float bearing;
    }

    public static String getISO8601StringForTimestamp(long millis) {
        // A new SimpleDateFormat is built per call, since instances are not thread-safe. The 'Z'
        // in the pattern is literal text, so it is only correct because the zone is set to UTC on
        // the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String getISO8601StringForCurrentDate() {
        return getISO8601StringForTimestamp(System.currentTimeMillis());
    }

    /**
     * Rounds half up, e.g. 2.25 with 1 place gives 2.3.
     */
    public static double round(double value, int places) {
        // BigDecimal.valueOf works from the double's shortest decimal string, so 2.25 really
        // rounds up instead of down. A negative places rounds to tens and above, e.g. 125 with -1
        // gives 130.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String locationToJSON(Location location) {
        // A new Gson is made per call; the JSON's keys and shape come from LocationWrapper's
        // fields.
        return new Gson().toJson(new LocationWrapper(location));
    }

    public static String locationToJsonContainer(Location location) {
        if (location == null) {
            return null;
        }
        LocationContainer container = new LocationContainer();
        container.provider = location.getProvider();
        container.time = location.getTime();
        container.latitude = location.getLatitude();
        container.longitude = location.getLongitude();
        container.accuracy = location.getAccuracy();
        container.altitude = location.getAltitude();
        container.speed = location.getSpeed();
        container.bearing = location.getBearing();
        // Gson writes the private nested class's fields by their names. Renaming a field changes
        // the stored JSON, and values stored earlier would then read back as defaults.
        return new Gson().toJson(container);
    }

    public static Location jsonContainerToLocation(String json) {
        if (json == null) {
            return null;
        }
        // Fields absent from the JSON keep their Java defaults: 0, or null for provider.
        LocationContainer container = new Gson().fromJson(json, LocationContainer.class);
        Location location = new Location(container.provider);
        location.setTime(container.time);
        location.setLatitude(container.latitude);
        location.setLongitude(container.longitude);
        location.setAccuracy(container.accuracy);
        location.setAltitude(container.altitude);
        location.setSpeed(container.speed);
        location.setBearing(container.bearing);
        return location;
    }
}
