/*
 * Pushes watch location strings carried by broadcasts into JavaScript as the onWatchLocation
 * event. The receiver keeps the React context from its constructor, and each received intent is
 * handled on its own with no state kept between calls.
 */
package com.evrivex.android.geobridge.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrivex.android.geobridge.utils.LogUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BblWatchBroadcastReceiver extends BroadcastReceiver {

    private ReactApplicationContext context;

    public BblWatchBroadcastReceiver(ReactApplicationContext c) {
        super();
        this.context = c;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The location arrives already serialized, so a missing extra is the only input that is
        // rejected.
        String locJson = intent.getStringExtra("location");
        if (locJson == null) {
            return;
        }

        try {
            // GetJSModule From ReactContext then emit event
            if(this.context.hasActiveCatalystInstance()) {
                this.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onWatchLocation", locJson);
            }
        } catch (Exception e) {
            // Any exception from the bridge is caught here, so a failed emit never escapes
            // onReceive and only leaves a debug log entry.
            LogUtils.addLogEntry(this.context.getApplicationContext(), Log.DEBUG, "Failed to emit location through bridge. " + e.toString());
        }
    }
}
