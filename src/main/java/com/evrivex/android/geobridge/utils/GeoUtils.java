/*
 * Turns raw location fixes into a thinned track. requestLocationUpdates registers a fused listener
 * and, in precise mode, platform listeners that hand fixes to a caller's callback.
 * submitLocationForPersisting groups fixes into time buckets and keeps the most accurate fix per
 * bucket. A closed bucket's winner is either written to the standard and challenge tracks through
 * PersistenceUtils, or, if it stays within the previous winner's accuracy, replaced by a
 * stationary marker. Bucket state lives in TrackingData and is read and written back on every
 * submitted fix, and the bucket length depends on the tracking mode and ChallengeEvaluator's
 * proximity flag.
 */
package com.evrivex.android.geobridge.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evrivex.android.geobridge.utils.broadcast.BroadcastSender;
import com.evrivex.android.geobridge.utils.json.Prefs;
import com.evrivex.android.geobridge.utils.json.TrackingData;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GeoUtils {
    private Context context;
    private FusedLocationProviderClient locationProvider;
    private PersistenceUtils persistenceUtils;
    private ChallengeEvaluator challengeEvaluator;
    /**
     * Set by requestLocationUpdates and read by getBucketInterval; until the first request it
     * holds the int default 0.
     */
    private int trackingMode;
    private BroadcastSender broadcastSender;

    public GeoUtils (Context context) {
        this.context = context;
        locationProvider = LocationServices.getFusedLocationProviderClient(context);
        persistenceUtils = new PersistenceUtils(context);
        challengeEvaluator = new ChallengeEvaluator(context, persistenceUtils);
        broadcastSender = new BroadcastSender(context);
    }

    /**
     * Fused updates are requested whenever fine location permission is granted. In precise mode
     * the GPS and network providers are also registered with no minimum time or distance, so the
     * callback may receive fixes from several sources. Without the permission nothing is
     * registered, yet the returned object can still be used for removal.
     */
    @SuppressLint("MissingPermission")
    public LocationListenerObject requestLocationUpdates(int trackingMode, final BblLocationCallback callback) {
        this.trackingMode = trackingMode;
        LocationListener androidLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                if (location != null) {
                    callback.onResult(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtils.addLogEntry(context, Log.DEBUG, "Status changed: " + provider + " " + status);
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                LogUtils.addLogEntry(context, Log.DEBUG, "Provider enabled: " + provider);

            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                LogUtils.addLogEntry(context, Log.DEBUG, "Provider disabled: " + provider);

            }

        };

        LocationCallback googleLocationListener = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    callback.onResult(location);
                }
            }
        };

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        LocationRequest locationRequest = new LocationRequest();

        // Fused updates arrive about every 20 s and no faster than every 5 s.
        locationRequest.setInterval(20000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (ContextCompat.checkSelfPermission(context,"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

            locationProvider.requestLocationUpdates(locationRequest, googleLocationListener, null);

            if (trackingMode == Prefs.TRACKING_MODE_PRECISE) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, androidLocationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, androidLocationListener);
            }
            LogUtils.addLogEntry(context, Log.DEBUG, "Requesting location updates");
        }
        else {
            LogUtils.addLogEntry(context, Log.DEBUG, "Failed requesting location updates");
        }
        return new LocationListenerObject(googleLocationListener, androidLocationListener);
    }

    /**
     * Bucket length in seconds: 5 near a key location, 30 when the mode is not precise and
     * challenge tracking is not active, otherwise 15. Example: a non-precise mode with challenge
     * tracking stopped gives 30, and the same mode with challenge tracking active gives 15.
     */
    public int getBucketInterval() {
        Prefs prefs = persistenceUtils.getChallengePrefs();
        if (challengeEvaluator.isNearKeyLocation()) {
            return 5;
        }
        else {
            if (this.trackingMode != Prefs.TRACKING_MODE_PRECISE && prefs.trackingState != Prefs.TRACKING_ACTIVE) {
                return 30;
            }
            else {
                return 15;
            }
        }
    }

    /**
     * Each call handles one fix. A fix later than bucketStart plus the interval closes the bucket
     * and becomes the first best fix of the next one. A fix inside the bucket replaces the best
     * fix only if its accuracy radius is smaller, and a fix dated before bucketStart only updates
     * lastLocation. Example: with a 15 s interval and bucketStart at 1,000,000 ms, a fix at
     * 1,016,000 ms closes the bucket because it is later than 1,015,000.
     */
    public void submitLocationForPersisting(Location location) {
        TrackingData trackingData = persistenceUtils.getTrackingData();
        // A bucketStart of 0 marks fresh tracking data, so the first fix opens the first bucket
        // and is its provisional winner.
        if (trackingData.bucketStart == 0) {
            trackingData.bucketStart = location.getTime();
            trackingData.bucketBest = LocationUtils.locationToJsonContainer(location);
        }

        Location previousL = LocationUtils.jsonContainerToLocation(trackingData.previousBucketBest);
        Location winnerL = LocationUtils.jsonContainerToLocation(trackingData.bucketBest);

        // assemble bucket result
        if (location.getTime() > trackingData.bucketStart + (getBucketInterval() * 1000)) {
            // the previous winner is precise and the new winner stays close to it: treat as stationary
            if (trackingData.previousBucketBest != null
                && !(previousL.getAccuracy() > 100)
                &&
                !(winnerL.distanceTo(previousL) > (previousL.getAccuracy() * 1.5))
            ) {
                // Stationary case: if the previous winner is accurate to 20 m and the new winner
                // lies 25 m from it (the limit is 30 m), the winner is not persisted and only a
                // was_stationary marker is queued.
                addStationaryInfo();
                LogUtils.addLogEntry(context, Log.INFO, "Distance to last: " + (trackingData.previousBucketBest == null) + " " + (trackingData.previousBucketBest == null || previousL.getAccuracy() > 100) + " " + winnerL.distanceTo(previousL));
                LogUtils.addLogEntry(context, Log.INFO, "Bucket complete("+ getBucketInterval() +"s), but stationary value discarded: " + LocationUtils.locationToJSON(winnerL));
            } else {
                LogUtils.addLogEntry(context, Log.INFO, "Bucket complete("+ getBucketInterval() +"s), winner: " + LocationUtils.locationToJSON(winnerL));
                // persist bucket winner
                locationPersist(winnerL);
                // The reference point only moves when a winner is persisted, so slow drift is
                // measured against the last persisted winner rather than against each bucket's
                // winner.
                trackingData.previousBucketBest = trackingData.bucketBest;
            }
            // stream if the new location is not more than 50% less precise than the previous winner
            if (previousL == null || location.getAccuracy() < (previousL.getAccuracy() * 1.5)) {
                broadcastSender.sendWatchLocationBroadcast(location);
            }

            // The closing fix opens the next bucket even if it is less accurate than the old
            // winner.
            trackingData.bucketStart = location.getTime();
            trackingData.bucketBest = LocationUtils.locationToJsonContainer(location);
        }
        // new measurement in valid interval
        else if (location.getTime() >= trackingData.bucketStart) {
            // if best of bucket, update bucket best position
            if (location.getAccuracy() < winnerL.getAccuracy()) {
                // A smaller getAccuracy value means a tighter radius; each improvement inside a
                // bucket is broadcast at once.
                trackingData.bucketBest = LocationUtils.locationToJsonContainer(location);
                broadcastSender.sendWatchLocationBroadcast(location);
            }
        }
        // The whole tracking record, including lastLocation for every fix, is written back in one
        // piece at the end of each call.
        trackingData.lastLocation = LocationUtils.locationToJSON(location);
        persistenceUtils.persistTrackingData(trackingData);
    }

    /**
     * Queues a was_stationary event on each prefs set whose tracking is active; locationPersist
     * attaches it to the next location it writes for that set and then clears it.
     */
    private void addStationaryInfo() {
        Prefs prefs = persistenceUtils.getStandardPrefs();
        if (prefs.trackingState == Prefs.TRACKING_ACTIVE) {
            prefs.eventToAdd = "was_stationary";
        }
        persistenceUtils.persistStandardPrefs(prefs);

        prefs = persistenceUtils.getChallengePrefs();
        if (prefs.trackingState == Prefs.TRACKING_ACTIVE) {
            prefs.eventToAdd = "was_stationary";
        }
        persistenceUtils.persistChallengePrefs(prefs);

    }

    /**
     * Writes the winner to the standard track and to the challenge track, each only while that
     * set's tracking is active, and consumes the queued event for each set. Challenge evaluation
     * runs after the challenge line is appended, so sounds and status follow persisted points
     * only.
     */
    private void locationPersist(Location location) {
        Prefs prefs = persistenceUtils.getStandardPrefs();
        if (prefs.trackingState == Prefs.TRACKING_ACTIVE) {
            persistenceUtils.persistStandardLocation(location, prefs.eventToAdd);
            prefs.eventToAdd = null;
        }
        persistenceUtils.persistStandardPrefs(prefs);

        prefs = persistenceUtils.getChallengePrefs();
        if (prefs.trackingState == Prefs.TRACKING_ACTIVE) {
            persistenceUtils.persistChallengeLocation(location, prefs.eventToAdd);
            challengeEvaluator.evaluateLocation(location);
            prefs.eventToAdd = null;
        }
        persistenceUtils.persistChallengePrefs(prefs);

    }
}
