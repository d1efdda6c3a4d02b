/*
 * Checks GeoBridge and TrackerService together through JsSide. Each test starts tracking through
 * the bridge and creates the service from the intent the app started. It then feeds GPS fixes
 * timed from a fixed base and reads back tracks, events, sounds, alarms and listener
 * registrations. The cases cover foreground start and stop, choosing one fix per time bucket,
 * pausing, coarse mode, challenges, file and log reads, the wake-up alarm and an empty location
 * broadcast.
 */
package com.evrivex.android.geobridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evrivex.android.JsSide;
import com.evrivex.android.R;
import com.evrivex.android.geobridge.utils.PersistenceUtils;
import com.facebook.react.bridge.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GeoBridgeTest {
    /**
     * The status the bridge resolves with when only trip logging runs; ALL_OFF is the status once
     * nothing runs. Whole strings are compared, so key order matters.
     */
    private static final String TRIP_ON = "{\"challengeLogger\":false,\"tripLogger\":true,\"tracking\":true}";
    private static final String ALL_OFF = "{\"challengeLogger\":false,\"tripLogger\":false,\"tracking\":false}";
    /**
     * Fixed base for fix times, so saved time stamps can be compared exactly.
     */
    private static final long START = 1_700_000_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private JsSide js;
    private GeoBridge geoBridge;

    @Before
    public void setUp() throws Exception {
        // Fine location is granted in every test before any tracking starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        js = new JsSide();
        geoBridge = js.module(GeoBridge.class);
    }

    /** Creates TrackerService from the intent the app started it with, as Android does. */
    private TrackerService runStartedService() {
        // The next started service must be TrackerService; if nothing was started the intent is
        // null and the test errors.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TrackerService.class.getName(), intent.getComponent().getClassName());
        // Start id 1 is for the first start; tests that start again pass 2 and 3 to the same
        // instance.
        return Robolectric.buildService(TrackerService.class, intent).create().startCommand(0, 1).get();
    }

    /** A GPS fix so many seconds after START. */
    private void fix(int seconds, double latitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(4);
        location.setAccuracy(accuracy);
        // e.g. seconds = 40 gives START + 40000 ms.
        location.setTime(START + seconds * 1000L);
        shadowOf(locationManager).simulateLocation(location);
        // Idling delivers the fix to the listeners, so assertions made right after fix see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] lines(Consumer<Promise> read) {
        Object text = JsSide.resolved(read);
        // A null result (no track yet) becomes zero lines; otherwise each line is one saved fix in
        // JSON.
        return text == null ? new String[0] : ((String) text).split("\n");
    }

    private boolean listening(String provider) {
        return !shadowOf(locationManager).getLocationUpdateListeners(provider).isEmpty();
    }

    @Test
    public void startTripTrackingRunsTheServiceInTheForegroundUntilStopped() {
        // Starting resolves with the status that has trip logging and tracking on.
        assertEquals(TRIP_ON, JsSide.resolved(geoBridge::startTripTracking));
        TrackerService service = runStartedService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground with notification id 1 and the trip notification's
        // title and text.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals("Trip Log", shadowOf(notification).getContentTitle());
        assertEquals("Recording your track", shadowOf(notification).getContentText());
        fix(0, 52, 10);
        // While tracking is on, the first fix becomes the last position even before any bucket
        // closes.
        assertNotNull(JsSide.resolved(geoBridge::getLastPosition));

        // Stopping resolves with everything off, asks Android to stop TrackerService and clears
        // the last position.
        assertEquals(ALL_OFF, JsSide.resolved(geoBridge::stopTripTracking));
        assertEquals(TrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(JsSide.resolved(geoBridge::getLastPosition));
        // Robolectric does not destroy the stopped service, so onDestroy is called directly; only
        // after it are all listeners gone.
        service.onDestroy();
        assertFalse(listening(LocationManager.GPS_PROVIDER) || listening(LocationManager.NETWORK_PROVIDER));
    }

    @Test
    public void recordingKeepsTheBestFixOfEachBucketAndDropsStationaryOnes() {
        JsSide.resolved(p -> geoBridge.setTrackingMode("precise", p));
        JsSide.resolved(geoBridge::startTripTracking);
        runStartedService();
        // Precise trip tracking listens to both the GPS and the network provider.
        assertTrue(listening(LocationManager.GPS_PROVIDER) && listening(LocationManager.NETWORK_PROVIDER));

        fix(0, 52.0, 20);
        fix(5, 52.0001, 10);    // more accurate: wins the first bucket
        fix(40, 52.001, 10);    // closes it
        fix(80, 52.00101, 10);  // about 1 m from the previous winner
        fix(120, 52.002, 10);   // its bucket's winner is stationary and dropped
        fix(160, 52.003, 30);   // too imprecise for the watch stream

        // Three lines are saved: the winners of the buckets opened at 0 s and 40 s, then the fix
        // at 120 s. That fix is marked was_stationary because the 80 s winner, about 1 m from
        // 52.001, was dropped. The fix at 160 s opens a bucket that never closes, so it is not
        // saved.
        String[] track = lines(geoBridge::getTripTrack);
        assertEquals(3, track.length);
        assertTrue(track[0].contains("\"latitude\":52.0001,"));
        // Saved time stamps are the fix time, START + 5 s, in UTC ISO 8601 form.
        assertTrue(track[0].contains("\"timestamp\":\"2023-11-14T22:13:25.000Z\""));
        assertTrue(track[1].contains("\"latitude\":52.001,") && !track[1].contains("event"));
        assertTrue(track[2].contains("\"latitude\":52.002,") && track[2].contains("\"event\":\"was_stationary\""));
        // Every saved line is also emitted, in order, as an onTripLocation event.
        assertEquals(Arrays.asList((Object[]) track), js.events("onTripLocation"));

        List<Object> watch = js.events("onWatchLocation");
        // The watch stream holds four fixes, from 52.0001 to 52.002, without the 30 m fix; that
        // fix is still the last position.
        assertEquals(4, watch.size());
        assertTrue(((String) watch.get(0)).contains("\"latitude\":52.0001,"));
        assertTrue(((String) watch.get(3)).contains("\"latitude\":52.002,"));
        assertTrue(((String) JsSide.resolved(geoBridge::getLastPosition)).contains("\"latitude\":52.003,"));
    }

    @Test
    public void pausingKeepsTheTripAndResumingMarksTheNextSavedFix() {
        JsSide.resolved(geoBridge::startTripTracking);
        TrackerService service = runStartedService();
        fix(0, 52.0, 10);
        fix(40, 52.001, 10);
        // Pausing resolves with everything off, but the service is not stopped and the last
        // position stays.
        assertEquals(ALL_OFF, JsSide.resolved(geoBridge::pauseTripTracking));
        assertNull(shadowOf(app).getNextStoppedService());
        assertNotNull(JsSide.resolved(geoBridge::getLastPosition));
        // Android hands each start to the running service.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The start sent by pausing leaves the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        fix(80, 52.002, 10);    // closes a bucket while paused: not saved

        assertEquals(TRIP_ON, JsSide.resolved(geoBridge::resumeTripTracking));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        fix(120, 52.003, 10);
        fix(160, 52.004, 10);

        // Three lines: 52.0 from before the pause; then 52.002, from the bucket opened at 80 s and
        // saved after resuming, marked resumed; then 52.003 with no event. 52.001 is missing
        // because its bucket closed while paused.
        String[] track = lines(geoBridge::getTripTrack);
        assertEquals(3, track.length);
        assertTrue(track[0].contains("\"latitude\":52.0,") && !track[0].contains("event"));
        assertTrue(track[1].contains("\"latitude\":52.002,") && track[1].contains("\"event\":\"resumed\""));
        assertFalse(track[2].contains("event"));
    }

    @Test
    public void coarseModeUsesNoPlatformProvidersUnlessAChallengeRuns() {
        JsSide.resolved(p -> geoBridge.setTrackingMode("coarse", p));
        JsSide.resolved(geoBridge::startTripTracking);
        runStartedService();
        // Coarse trip tracking registers no GPS or network listener.
        assertFalse(listening(LocationManager.GPS_PROVIDER) || listening(LocationManager.NETWORK_PROVIDER));

        JsSide.resolved(geoBridge::stopTripTracking);
        JsSide.resolved(geoBridge::startChallengeTracking);
        runStartedService();
        // Challenge tracking registers both providers even in coarse mode.
        assertTrue(listening(LocationManager.GPS_PROVIDER) && listening(LocationManager.NETWORK_PROVIDER));
    }

    private static String keyLocation(double latitude) {
        // A 30 m circle around the given latitude at longitude 4, which is the longitude of every
        // fix in these tests.
        return "{\"center\":{\"latitude\":" + latitude + ",\"longitude\":4},\"radius\":30,\"name\":\"k\",\"type\":\"t\"}";
    }

    @Test
    public void challengeAdvancesThroughItsKeyLocations() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets a 100 ms length and no preparation delay. Each created player is
        // collected, to check which sounds played and in what order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The key locations are 0.002 degrees of latitude apart, about 220 m, far beyond each 30 m
        // radius.
        String challenge = "{\"keyLocations\":[" + keyLocation(52.0) + "," + keyLocation(52.002) + ","
                + keyLocation(52.004) + "]}";
        JsSide.resolved(p -> geoBridge.setCurrentChallenge(challenge, p));
        // Challenge tracking resolves with the challenge logger on and the trip logger off.
        assertEquals("{\"challengeLogger\":true,\"tripLogger\":false,\"tracking\":true}",
                JsSide.resolved(geoBridge::startChallengeTracking));
        runStartedService();

        fix(0, 52.0, 5);       // at the first key location: ready
        fix(40, 52.0001, 5);   // still at it: not started yet
        fix(80, 52.001, 5);    // away from it: started
        assertEquals(1, players.size());
        fix(120, 52.0015, 5);  // still away: started plays only once
        fix(160, 52.002, 5);   // checkpoint
        fix(200, 52.004, 5);   // last key location: completed
        fix(240, 52.005, 5);

        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            sounds.add(player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
        // Exactly four sounds, each in the started state, in the order ready, started, checkpoint,
        // completed; the second fix at and away from the first key location add none.
        assertEquals(Arrays.asList(R.raw.ready_2, R.raw.challenge_started_2, R.raw.checkpoint_passed_2,
                R.raw.challenge_completed_2), sounds);
        String[] track = lines(geoBridge::getChallengeTrack);
        // Six lines come from seven fixes 40 s apart, because the last fix's bucket is still open.
        // The same lines are emitted as onChallengeLocation, while the trip track stays empty.
        assertEquals(6, track.length);
        assertEquals(Arrays.asList((Object[]) track), js.events("onChallengeLocation"));
        assertNull(JsSide.resolved(geoBridge::getTripTrack));

        JsSide.resolved(geoBridge::resetCurrentChallenge);
        // Resetting the challenge also removes it from storage.
        assertNull(new PersistenceUtils(app).getCurrentChallenge());
    }

    @Test
    public void readingTracksAndTheLog() {
        // Before anything is recorded, neither track has a file url.
        assertNull(JsSide.resolved(geoBridge::getTripTrackFileUrl));
        assertNull(JsSide.resolved(geoBridge::getChallengeTrackFileUrl));
        JsSide.resolved(geoBridge::startChallengeTracking);
        runStartedService();
        fix(0, 52.0, 10);
        fix(40, 52.001, 10);
        // Trip tracking starts while the challenge still runs, so both trackers are on from here.
        JsSide.resolved(geoBridge::startTripTracking);
        fix(80, 52.002, 10);
        fix(120, 52.003, 10);

        // Three challenge lines and two trip lines: the bucket opened at 40 s closes at 80 s,
        // after trip tracking began, so it is saved to both tracks.
        assertEquals(3, lines(geoBridge::getChallengeTrack).length);
        String[] trip = lines(geoBridge::getTripTrack);
        assertEquals(2, trip.length);
        // Line index 1 is skipped to: with two lines the result is the second line plus its
        // newline.
        assertEquals(trip[1] + "\n", JsSide.resolved(p -> geoBridge.getTripTrackFromLine(1, p)));
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals("file://" + files + "/track03.txt", JsSide.resolved(geoBridge::getTripTrackFileUrl));
        assertEquals("file://" + files + "/challenge01.txt", JsSide.resolved(geoBridge::getChallengeTrackFileUrl));
        assertEquals("file://" + files + "/log02.txt", JsSide.resolved(geoBridge::getLogFileUrl));
        assertTrue(((String) JsSide.resolved(geoBridge::getLog)).contains("Bucket complete"));

        // resetTrack resolves true and clears both the trip track and the log.
        assertEquals(true, JsSide.resolved(geoBridge::resetTrack));
        assertNull(JsSide.resolved(geoBridge::getTripTrack));
        assertNull(JsSide.resolved(geoBridge::getLog));
    }

    @Test
    public void wakeUpAlarmRestartsTheServiceWhichEndsItOnceTrackingStops() throws Exception {
        JsSide.resolved(geoBridge::startTripTracking);
        runStartedService();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Starting tracking schedules a repeating elapsed-realtime wake-up alarm every 40000 ms
        // (40 s).
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(40000, alarm.interval);

        JsSide.resolved(geoBridge::stopTripTracking);
        // Firing the alarm after stopping leads to a new TrackerService start. After that start
        // runs with tracking off, no alarm remains scheduled.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aLocationBroadcastWithoutItsLocationEmitsNothing() {
        // A trip location broadcast that has no location, sent to the app's own package, must emit
        // no event.
        app.sendBroadcast(new Intent("com.evrivex.android.broadcast.location.trip").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js.events.isEmpty());
    }
}
