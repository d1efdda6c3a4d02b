package com.evrivex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.evrivex.android.geobridge.TrackerService;

/**
 * Receives the repeating wake-up alarm and starts TrackerService again as a foreground service.
 * The service itself decides whether tracking goes on.
 */
public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, new Intent(context, TrackerService.class));
    }
}
