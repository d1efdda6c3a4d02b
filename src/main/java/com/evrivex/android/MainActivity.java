/*
 * Hosts the React Native component named "evrivex" and passes deep-link data strings to
 * IntentBridge. The launch intent's string is stored before the React instance starts. Each later
 * intent that carries data is forwarded as an event, but only while a bridge instance is
 * available.
 */
package com.evrivex.android;

import android.content.Intent;
import android.os.Bundle;

import com.evrivex.android.intentbridge.IntentBridge;
import com.evrivex.android.intentbridge.IntentListener;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "evrivex";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch intent's data is handed to JavaScript once, through IntentBridge.getLaunchEvent.
        IntentListener.getInstance().setLaunchEvent(getIntent().getDataString());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentBridge intentBridge = IntentBridge.getInstance();
        // Intents without data, or arriving while getInstance gives no bridge, are dropped rather
        // than queued.
        if (intent.getData() != null && intentBridge != null) {
            intentBridge.forwardEvent(intent.getDataString());
        }
    }
}
