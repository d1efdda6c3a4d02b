/*
 * Runs as a foreground service that requests location updates through GeoUtils while either the
 * trip or the challenge state is not stopped, passing each fix to submitLocationForPersisting.
 * Both onCreate and onStartCommand read the persisted Prefs, post the notification with
 * startForeground, and then either stop the service or start updates; the locationUpdatesActive
 * flag keeps one instance from requesting twice. While tracking, a repeating alarm broadcasts to
 * WakeUpReceiver, and killWakeUp cancels it through an equal PendingIntent. onDestroy removes the
 * location listeners.
 */
package com.evrivex.android.geobridge;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.evrivex.android.WakeUpReceiver;
import com.evrivex.android.geobridge.utils.BblLocationCallback;
import com.evrivex.android.geobridge.utils.GeoUtils;
import com.evrivex.android.geobridge.utils.LocationListenerObject;
import com.evrivex.android.geobridge.utils.LogUtils;
import com.evrivex.android.geobridge.utils.NotificationBuilder;
import com.evrivex.android.geobridge.utils.PersistenceUtils;
import com.evrivex.android.geobridge.utils.json.Prefs;

/**
 * Foreground service that requests location updates while trip or challenge state is not 0 (a
 * paused trip keeps it running). Otherwise it stops itself.
 */
public class TrackerService extends Service {
    /**
     * Binding returns this LocalBinder, which declares no methods; the service is driven by start
     * commands, not by bound clients.
     */
    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {

    }

    /**
     * Set to true the first time updates are requested and never cleared in this class, so each
     * service instance requests updates at most once, and later start commands leave the request
     * and its tracking mode unchanged.
     */
    private boolean locationUpdatesActive = false;

    private PersistenceUtils persistenceUtils;
    private GeoUtils geoUtils;
    /**
     * Null until updates are requested, which is why onDestroy checks it before removing updates.
     */
    private LocationListenerObject locationListeners;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LogUtils.addLogEntry(getApplicationContext(), Log.INFO,"Service being destroyed");
        if (locationListeners != null) {
            locationListeners.removeLocationUpdates(getApplicationContext());
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        LogUtils.addLogEntry(getApplicationContext(), Log.INFO,"Service onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.addLogEntry(getApplicationContext(), Log.INFO,"Service onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.addLogEntry(getApplicationContext(), Log.DEBUG,"Received start id " + startId + ": " + intent);
        // Prefs are read again on every start command, because GeoBridge changes them before each
        // startService call.
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        boolean isTracking = false;
        int trackingMode = Prefs.TRACKING_MODE_COARSE;
        // Any state other than stopped counts as tracking, so a paused trip with the challenge
        // stopped still keeps location updates running.
        if ((standard.trackingState != Prefs.TRACKING_STOPPED)
                || (challenge.trackingState != Prefs.TRACKING_STOPPED)) {
            isTracking = true;
        }

        // regardless of tracking, display notification to follow service requirements
        Notification notification = NotificationBuilder.buildNotification(getApplicationContext());

        // startForeground must come before any stop, because a service launched with
        // startForegroundService from API 26 has to call it promptly even when it is about to stop
        // itself.
        startForeground(1, notification);

        // toggle listener state based on state
        if (!isTracking) {
            killWakeUp();

            // stopForeground(true) removes the notification just posted, then stopSelf ends the
            // service.
            stopForeground(true);
            stopSelf();
        } else if (!locationUpdatesActive) {
            locationUpdatesActive = true;
            // an active challenge always uses precise mode (1)
            trackingMode = ((challenge.trackingState == Prefs.TRACKING_ACTIVE)
                    ? Prefs.TRACKING_MODE_PRECISE : standard.trackingMode);
            locationListeners = geoUtils.requestLocationUpdates(trackingMode, locCallback);
            triggerWakeUp();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which is only logged here.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.persistenceUtils = new PersistenceUtils(getApplicationContext());
        // Each new instance, including one recreated after a kill, begins by clearing the shared
        // tracking data.
        this.persistenceUtils.resetTrackingData();
        this.geoUtils = new GeoUtils(getApplicationContext());
        boolean isTracking = false;

        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        int trackingMode = Prefs.TRACKING_MODE_COARSE;
        if ((standard.trackingState != Prefs.TRACKING_STOPPED)
                || (challenge.trackingState != Prefs.TRACKING_STOPPED)) {
            isTracking = true;
        }
        // For example, a coarse trip alongside an active challenge gives precise mode, while a
        // paused trip with the challenge stopped gives the trip's stored mode. The value is
        // computed even when not tracking but is used only below.
        trackingMode = ((challenge.trackingState == Prefs.TRACKING_ACTIVE)
                ? Prefs.TRACKING_MODE_PRECISE : standard.trackingMode);

        LogUtils.addLogEntry(getApplicationContext(), Log.INFO,"Tracking Service created");

        Notification notification = NotificationBuilder.buildNotification(this.getApplicationContext());

        startForeground(1, notification);

        // engage listeners
        if (isTracking) {
            // onCreate runs before the first onStartCommand, so updates normally start here, and
            // the flag keeps onStartCommand from requesting them again.
            if (!locationUpdatesActive) {
                locationUpdatesActive = true;
                locationListeners = geoUtils.requestLocationUpdates(trackingMode, locCallback);
                triggerWakeUp();
            }
            LogUtils.addLogEntry(getApplicationContext(), Log.DEBUG,"Continuing tracking");
        } else {
            killWakeUp();

            stopForeground(true);
            stopSelf();
        }


    }

    /**
     * Created by a field initializer, so it already exists when onCreate passes it to
     * requestLocationUpdates; geoUtils is assigned in onCreate before that request.
     */
    private BblLocationCallback locCallback = new BblLocationCallback(){
        @Override
        public void onResult(Location loc) {
            geoUtils.submitLocationForPersisting(loc);
        }
    };

    private void triggerWakeUp() {
        // schedule a repeating wake-up broadcast
        Intent intent = new Intent(this, WakeUpReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // killWakeUp uses the same request code and intent, so its cancel matches this
            // PendingIntent. FLAG_IMMUTABLE is used from API 23, where it is available.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first broadcast fires 40000 ms (40 s) from now and then every 40 s on the
        // elapsed-realtime clock, waking the device; from API 19, repeating alarms are inexact, so
        // the intervals can drift.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 40000, 40000, pendingIntent);
    }

    public void killWakeUp() {
        LogUtils.addLogEntry(getApplicationContext(), Log.DEBUG,"Cancelling pending intent");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, WakeUpReceiver.class);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, 0);
        }

        // Cancels the alarm whose PendingIntent equals the one rebuilt above; location listeners
        // are not removed here.
        alarmManager.cancel(pendingIntent);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }
}
