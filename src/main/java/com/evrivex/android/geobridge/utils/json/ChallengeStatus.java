/*
 * Holds a challenge's progress as an index and a started flag.
 */
package com.evrivex.android.geobridge.utils.json;

public class ChallengeStatus {

    public int currentKeyLocation;
    public boolean challengeStarted;

    public ChallengeStatus() {
        currentKeyLocation = 0;
        challengeStarted = false;
    }
}
