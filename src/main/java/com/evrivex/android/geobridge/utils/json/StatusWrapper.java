/*
 * Reports which loggers are running, with tracking true when either one is.
 */
package com.evrivex.android.geobridge.utils.json;

public class StatusWrapper {

    private Boolean challengeLogger;
    private Boolean tripLogger;
    private Boolean tracking;

    /**
     * Both arguments must be non-null, because the || below unboxes them and a null would throw
     * NullPointerException.
     */
    public StatusWrapper(Boolean challengeLogger, Boolean tripLogger) {
        this.challengeLogger = challengeLogger;
        this.tripLogger = tripLogger;
        this.tracking = challengeLogger || tripLogger;
    }
}
