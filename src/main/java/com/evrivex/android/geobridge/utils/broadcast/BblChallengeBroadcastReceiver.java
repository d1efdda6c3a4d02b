/*
 * Relays challenge location strings from an Android broadcast to JavaScript as the
 * onChallengeLocation event. The React context passed to the constructor is held for the
 * receiver's whole life and is used both for emitting and for logging failures.
 */
package com.evrivex.android.geobridge.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrivex.android.geobridge.utils.LogUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BblChallengeBroadcastReceiver extends BroadcastReceiver {

    /**
     * The onReceive parameter has the same name and hides this field, so the emitting code has to
     * use this.context.
     */
    private ReactApplicationContext context;

    public BblChallengeBroadcastReceiver(ReactApplicationContext c) {
        super();
        this.context = c;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String locJson = intent.getStringExtra("location");
        if (locJson == null) {
            return;
        }

        try {
            // If no JavaScript instance is active, the location is dropped without being logged or
            // queued.
            if(this.context.hasActiveCatalystInstance()) {
                this.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onChallengeLocation", locJson);
            }            
        } catch (Exception e) {
            LogUtils.addLogEntry(this.context.getApplicationContext(), Log.DEBUG, "Failed to emit location through bridge. " + e.toString());
        }
    }
}
