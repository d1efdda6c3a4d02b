/*
 * Stores a single launch event in a lazily created singleton, and hands it out once before
 * clearing it.
 */
package com.evrivex.android.intentbridge;

public class IntentListener {

    static IntentListener instance;
    private String launchEvent;

    private IntentListener() {
        super();
    }

    public void setLaunchEvent(String event) {
        this.launchEvent = event;
    }

    public String getLaunchEvent() {
        String event = this.launchEvent;
        // Clearing the field on read makes each launch event delivered at most once.
        this.launchEvent = null;
        return event;
    }

    public static IntentListener getInstance() {
        if (IntentListener.instance != null) {
            return IntentListener.instance;
        }
        IntentListener.instance = new IntentListener();
        return IntentListener.instance;
    }
}
