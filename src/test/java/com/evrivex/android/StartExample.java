/*
 * Runs the app end to end under Robolectric and prints what JavaScript would see. The activity
 * starts, the bridge modules are made, and precise trip tracking starts with fine location
 * granted. The TrackerService that was started is created, and five GPS fixes are fed to it. The
 * printout shows the status, the saved trip track, the last position, every emitted event and the
 * result of stopping.
 */
package com.evrivex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evrivex.android.geobridge.GeoBridge;
import com.evrivex.android.geobridge.TrackerService;
import com.evrivex.android.intentbridge.IntentBridge;
import com.evrivex.android.nativescreenservice.NSSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: the app started as Android starts it, with the JavaScript side's part
 * done here. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs MainActivity's lifecycle first, as a launch by Android would.
        Robolectric.buildActivity(MainActivity.class).setup();

        JsSide js = new JsSide();
        GeoBridge geoBridge = js.module(GeoBridge.class);
        System.out.println("modules: " + geoBridge.getName() + ", " + js.module(IntentBridge.class).getName()
                + ", " + js.module(NSSBridge.class).getName());

        // Fine location is granted before tracking starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JsSide.resolved(p -> geoBridge.setTrackingMode("precise", p));
        System.out.println("startTripTracking: " + JsSide.resolved(geoBridge::startTripTracking));
        // Robolectric does not run started services by itself, so the intent the bridge started is
        // taken, and the service is created and given one start command.
        Robolectric.buildService(TrackerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long start = System.currentTimeMillis();
        // Each fix lies 0.001 degrees further north and east and comes 40 s after the previous
        // one, e.g. i = 4 gives 52.374, 4.894 at start + 160000 ms.
        for (int i = 0; i < 5; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.37 + i * 0.001);
            fix.setLongitude(4.89 + i * 0.001);
            fix.setAccuracy(8);
            fix.setTime(start + i * 40000L);
            shadowOf(locationManager).simulateLocation(fix);
            // Idling the main looper hands the fix to the registered listeners before the next fix
            // is made.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        System.out.println("getStatus: " + JsSide.resolved(geoBridge::getStatus));
        System.out.println("getTripTrack:\n" + JsSide.resolved(geoBridge::getTripTrack));
        System.out.println("getLastPosition: " + JsSide.resolved(geoBridge::getLastPosition));
        for (Object[] event : js.events) {
            System.out.println("event " + event[0] + ": " + event[1]);
        }
        System.out.println("stopTripTracking: " + JsSide.resolved(geoBridge::stopTripTracking));
    }
}
