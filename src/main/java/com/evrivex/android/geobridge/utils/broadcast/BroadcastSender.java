/*
 * Builds and sends the three location broadcasts, one action string per kind. Each sends the JSON
 * text in the location extra, which is the extra the receivers in this package read. The watch
 * variant serializes a Location itself, while trip and challenge callers pass a string that is
 * already built.
 */
package com.evrivex.android.geobridge.utils.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.evrivex.android.geobridge.utils.LocationUtils;

public class BroadcastSender {

    private Context context;

    public BroadcastSender(Context c) {
        this.context = c;
    }

    public void sendWatchLocationBroadcast(Location l) {

        Intent intent = new Intent();
        intent.setAction("com.evrivex.android.broadcast.location.watch");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        // LocationUtils.locationToJSON turns the Location into the string form that the receivers
        // forward.
        intent.putExtra("location", LocationUtils.locationToJSON(l));
        context.sendBroadcast(intent);
    }

    public void sendTripLocationBroadcast(String locString) {

        Intent intent = new Intent();
        intent.setAction("com.evrivex.android.broadcast.location.trip");
        intent.setPackage(context.getPackageName());
        intent.putExtra("location", locString);
        context.sendBroadcast(intent);
    }

    public void sendChallengeLocationBroadcast(String locString) {

        Intent intent = new Intent();
        intent.setAction("com.evrivex.android.broadcast.location.challenge");
        intent.setPackage(context.getPackageName());
        intent.putExtra("location", locString);
        context.sendBroadcast(intent);
    }
}
