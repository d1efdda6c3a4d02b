/*
 * Exposes location tracking to JavaScript. Each start, stop, pause or resume call rewrites the
 * trip or challenge Prefs through PersistenceUtils, then updateListenerState starts or stops
 * TrackerService from the two persisted states, and getStatus resolves the promise with a JSON
 * status. Prefs are fetched through PersistenceUtils on each call instead of being held in fields.
 * Three receivers registered at construction take the location broadcasts, and the getters resolve
 * stored track, log and file data. Tracking data is cleared whenever both sides end up stopped, or
 * when a session begins from a fully stopped state.
 */
package com.evrivex.android.geobridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evrivex.android.geobridge.utils.PersistenceUtils;
import com.evrivex.android.geobridge.utils.broadcast.BblChallengeBroadcastReceiver;
import com.evrivex.android.geobridge.utils.broadcast.BblTripBroadcastReceiver;
import com.evrivex.android.geobridge.utils.broadcast.BblWatchBroadcastReceiver;
import com.evrivex.android.geobridge.utils.json.ChallengeWrapper;
import com.evrivex.android.geobridge.utils.json.Prefs;
import com.evrivex.android.geobridge.utils.json.StatusWrapper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

/**
 * React Native module behind "GeoBridge". A trackingState of 2 means active, 1 paused (trips only)
 * and 0 off. Trip and challenge state are stored separately, but they share one tracker service
 * and one tracking-data store.
 */
public class GeoBridge extends ReactContextBaseJavaModule {
    /**
     * The React application context, used to start and stop TrackerService and to unregister the
     * receivers in invalidate.
     */
    private Context context;

    private PersistenceUtils persistenceUtils;

    /**
     * Keeps the exact receiver instances that were registered, because unregistering needs the
     * same objects.
     */
    private BroadcastReceiver[] receivers;

    public GeoBridge(final ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;

        // All three receivers are registered once, when the module is constructed, and
        // unregistered in invalidate, when React Native drops the module.
        IntentFilter filter = new IntentFilter("com.evrivex.android.broadcast.location.watch");
        BblWatchBroadcastReceiver watchReceiver = new BblWatchBroadcastReceiver(reactContext);
        IntentFilter tripFilter = new IntentFilter("com.evrivex.android.broadcast.location.trip");
        BblTripBroadcastReceiver tripReceiver = new BblTripBroadcastReceiver(reactContext);
        IntentFilter challengeFilter = new IntentFilter("com.evrivex.android.broadcast.location.challenge");
        BblChallengeBroadcastReceiver challengeReceiver = new BblChallengeBroadcastReceiver(reactContext);

        // Registration uses reactContext, which is the same object stored in context, so
        // invalidate unregisters from the Context that registered.
        registerAppReceiver(reactContext, watchReceiver, filter);
        registerAppReceiver(reactContext, tripReceiver, tripFilter);
        registerAppReceiver(reactContext, challengeReceiver, challengeFilter);
        this.receivers = new BroadcastReceiver[]{watchReceiver, tripReceiver, challengeReceiver};

        this.persistenceUtils = new PersistenceUtils(reactContext);
    }

    /**
     * From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app; older
     * releases lack the flag, so the two-argument overload is used.
     */
    private static void registerAppReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters each receiver from the constructor before super.invalidate tears the module
     * down, so no further broadcasts reach the dropped React context.
     */
    @Override
    public void invalidate() {
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
        super.invalidate();
    }

    @Override
    public String getName() {
        return "GeoBridge";
    }

    /**
     * From API 26 the service must be started with startForegroundService, which obliges
     * TrackerService to call startForeground promptly; it does so in both onCreate and
     * onStartCommand.
     */
    private void startService() {
        Intent intent = new Intent(context, TrackerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Reached only from updateListenerState; the intent names the same TrackerService class that
     * startService launches, so a running instance is stopped.
     */
    private void stopService() {
        // only stop the service when neither trip nor challenge tracking is active (state 2)
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        if (!(standard.trackingState == Prefs.TRACKING_ACTIVE
                || challenge.trackingState == Prefs.TRACKING_ACTIVE)
        ) {
            Intent intent = new Intent(context, TrackerService.class);
            context.stopService(intent);
        }
    }

    @ReactMethod
    public void startTripTracking(Promise promise) {
        // clear away any cache if trips are inactive
        assessCacheReset();

        // assessCacheReset must run before the state is set to active below, because after that
        // the both-stopped condition can no longer hold. For example, trip stopped with challenge
        // stopped clears data, while trip stopped with challenge active keeps the challenge's
        // data.
        Prefs standard = this.persistenceUtils.getStandardPrefs();

        standard.trackingState = Prefs.TRACKING_ACTIVE;
        // Clearing eventToAdd drops any leftover paused or resumed marker, so a fresh trip does
        // not begin with one.
        standard.eventToAdd = null;

        persistenceUtils.persistStandardPrefs(standard);

        // Persisting first matters: updateListenerState and getStatus both fetch prefs through
        // PersistenceUtils again, so they see the new state only after the persist call.
        updateListenerState();
        getStatus(promise);
    }

    @ReactMethod
    public void stopTripTracking(Promise promise) {
        Prefs standard = this.persistenceUtils.getStandardPrefs();

        // Unlike pausing, this leaves eventToAdd unchanged. updateListenerState then stops the
        // service and clears tracking data only if the challenge is also stopped.
        standard.trackingState = Prefs.TRACKING_STOPPED;

        this.persistenceUtils.persistStandardPrefs(standard);

        updateListenerState();
        getStatus(promise);
    }

    @ReactMethod
    public void startChallengeTracking(Promise promise) {
        // clear away any cache if trips are inactive
        assessCacheReset();

        // start a clean tracking state if no events are currently running
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        // With a trip active or paused (state not stopped), the shared data is kept so the trip
        // continues. Restarting an already active challenge also keeps it, so only a challenge
        // that is not active, with no trip alongside, starts clean.
        if ((standard.trackingState == Prefs.TRACKING_STOPPED)
            && (challenge.trackingState != Prefs.TRACKING_ACTIVE)) {
            this.persistenceUtils.resetTrackingData();
        }

        challenge.trackingState = Prefs.TRACKING_ACTIVE;
        challenge.eventToAdd = null;

        this.persistenceUtils.persistChallengePrefs(challenge);

        updateListenerState();
        getStatus(promise);
    }

    @ReactMethod
    public void stopChallengeTracking(Promise promise) {

        Prefs challenge = this.persistenceUtils.getChallengePrefs();

        // Only the challenge side changes; an active or paused trip keeps the service running and
        // the shared tracking data intact.
        challenge.trackingState = Prefs.TRACKING_STOPPED;

        this.persistenceUtils.persistChallengePrefs(challenge);

        updateListenerState();
        getStatus(promise);
    }

    @ReactMethod
    public void pauseTripTracking(Promise promise) {
        Prefs standard = this.persistenceUtils.getStandardPrefs();

        standard.trackingState = 1;
        // Pausing sets the state to 1: no trip fix is saved, but the service keeps running and
        // tracking data is kept for the resumed trip.
        standard.eventToAdd = "paused";

        this.persistenceUtils.persistStandardPrefs(standard);
        updateListenerState();
        getStatus(promise);
    }

    @ReactMethod
    public void resumeTripTracking(Promise promise) {
        Prefs standard = this.persistenceUtils.getStandardPrefs();

        // Resuming skips assessCacheReset, so points collected before the pause stay in the
        // tracking data, and eventToAdd carries the resumed marker in place of paused.
        standard.trackingState = Prefs.TRACKING_ACTIVE;
        standard.eventToAdd = "resumed";

        this.persistenceUtils.persistStandardPrefs(standard);
        updateListenerState();
        getStatus(promise);
    }

    /**
     * Resets tracking data only when both sides are stopped, which is the case just before a
     * session starts from idle; a call while either side is active or paused leaves the data as it
     * is.
     */
    private void assessCacheReset() {
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();

        if ((standard.trackingState == Prefs.TRACKING_STOPPED)
                && (challenge.trackingState == Prefs.TRACKING_STOPPED)) {
            this.persistenceUtils.resetTrackingData();
        }
    }

    /**
     * Runs after every state change. startService is sent even when the service already runs,
     * which delivers a new start command that rechecks the states; TrackerService does not request
     * updates again once they are active, so the running request keeps its tracking mode.
     */
    private void updateListenerState() {
        // grab state of trip tracking prefs
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        if (standard.trackingState == Prefs.TRACKING_STOPPED
            && challenge.trackingState == Prefs.TRACKING_STOPPED) {
            // both standard and challenge trips are off, stop service
            stopService();
            // Clearing after the stop request leaves no tracking data behind once both sides are
            // off.
            this.persistenceUtils.resetTrackingData();
        } else {
            // at least one is on, start service (works for both in progress & start)
            startService();
        }
    }

    @ReactMethod
    public void getTripTrack(Promise promise) {
        promise.resolve(persistenceUtils.getTrack());
    }

    @ReactMethod
    public void getChallengeTrack(Promise promise) {
        promise.resolve(persistenceUtils.getChallengeTrack());
    }

    @ReactMethod
    public void getTripTrackFromLine(int lineNumber, Promise promise) {
        // lineNumber is passed through unchanged; its meaning and bounds are set by
        // PersistenceUtils.getTrackFromLine.
        promise.resolve(persistenceUtils.getTrackFromLine(lineNumber));
    }

    @ReactMethod
    public void getLog(Promise promise) {
        promise.resolve(this.persistenceUtils.getLog());
    }

    @ReactMethod
    public void getTripTrackFileUrl(Promise promise) {
        String result = this.persistenceUtils.getTrackFileUrl();
        if (result != null) {
            result = "file://" + result;
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void getChallengeTrackFileUrl(Promise promise) {
        String result = this.persistenceUtils.getChallengeFileUrl();
        if (result != null) {
            result = "file://" + result;
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void getLogFileUrl(Promise promise) {
        String result = this.persistenceUtils.getLogFileUrl();
        if (result != null) {
            result = "file://" + result;
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void resetTrack(Promise promise) {
        // Resolves whatever PersistenceUtils.resetTrack returns; this method touches neither the
        // prefs nor the service.
        promise.resolve(this.persistenceUtils.resetTrack());
    }

    @ReactMethod
    public void getStatus(Promise promise) {
        // Resolves a JSON string, not a map, so JavaScript must parse it. StatusWrapper takes the
        // challenge flag first and the trip flag second, and a paused trip reports false because
        // only the active state counts.
        Prefs standard = this.persistenceUtils.getStandardPrefs();
        Prefs challenge = this.persistenceUtils.getChallengePrefs();
        Gson gson = new Gson();
        String response = gson.toJson(
                new StatusWrapper(
                        (challenge.trackingState == Prefs.TRACKING_ACTIVE),
                        (standard.trackingState == Prefs.TRACKING_ACTIVE)
                )
        );
        promise.resolve(response);
    }

    @ReactMethod
    public void getLastPosition(Promise promise) {
        // Resolves the stored last-location string as it is, or null when none has been recorded.
        String lastLocation = this.persistenceUtils.getTrackingData().lastLocation;
        if (lastLocation != null) {
            promise.resolve(lastLocation);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void setTrackingMode(String mode, Promise promise) {
        Prefs standard = this.persistenceUtils.getStandardPrefs();

        // The match is exact and case-sensitive: "precise" selects precise mode, and any other
        // string, such as "Precise", selects coarse. A null mode throws NullPointerException
        // before anything is saved. The service is not restarted, so a running request keeps its
        // mode.
        standard.trackingMode = (mode.equals("precise") ? Prefs.TRACKING_MODE_PRECISE : Prefs.TRACKING_MODE_COARSE);

        this.persistenceUtils.persistStandardPrefs(standard);
        promise.resolve(null);
    }

    @ReactMethod
    public void setCurrentChallenge(String challengeDataString, Promise promise) {
        // A null argument rejects with code E_NO_CHALLENGE and leaves the stored challenge
        // untouched.
        if (challengeDataString == null) {
            promise.reject("E_NO_CHALLENGE", "No challenge data");
            return;
        }

        // parse json
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw JsonSyntaxException here, before anything is persisted.
        // After parsing, the challenge is stored first and its status is reset second.
        ChallengeWrapper data = gson.fromJson(challengeDataString, ChallengeWrapper.class);

        // persist to preferences
        this.persistenceUtils.persistCurrentChallenge(data);

        // reset challenge status
        this.persistenceUtils.resetChallengeStatus();

        promise.resolve(null);
    }

    @ReactMethod
    public void resetCurrentChallenge(Promise promise) {
        this.persistenceUtils.resetCurrentChallenge();

        promise.resolve(null);
    }
}
