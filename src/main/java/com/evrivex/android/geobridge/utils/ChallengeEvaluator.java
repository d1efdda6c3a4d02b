/*
 * Advances a stored challenge through its ordered key locations as tracked fixes arrive, and plays
 * a sound at each step. evaluateLocation reads the current challenge and its status through
 * PersistenceUtils. It moves the status index on when a fix lands inside the next key location's
 * radius, and marks the challenge started once a fix falls outside the previously passed point's
 * radius. It then writes the status back. A call that gets past the early returns ends by
 * recomputing the near-key-location flag, which GeoUtils reads to shorten its bucket interval.
 */
package com.evrivex.android.geobridge.utils;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.util.Log;

import com.evrivex.android.R;
import com.evrivex.android.geobridge.utils.json.ChallengeStatus;
import com.evrivex.android.geobridge.utils.json.ChallengeWrapper;

public class ChallengeEvaluator {
    private Context context;
    private PersistenceUtils persistence;
    /**
     * Cached result of evaluateKeyLocationProximity; it keeps its old value when evaluateLocation
     * returns early.
     */
    private boolean nearKeyLocation = false;
    /**
     * Most recent fix passed to evaluateLocation; it is null until the first call, and while it is
     * null the proximity check reports false.
     */
    private Location lastLocation;

    public ChallengeEvaluator(Context context, PersistenceUtils persistence) {
        this.context = context;
        this.persistence = persistence;
    }

    private Location convertToLocation(ChallengeWrapper.KeyLocation kl) {
        Location location = new Location("manual");
        location.setLatitude(kl.center.latitude);
        location.setLongitude(kl.center.longitude);
        return location;
    }

    public boolean isNearKeyLocation() {
        return this.nearKeyLocation;
    }

    /**
     * Reports whether the last fix is under 300 metres from either key location 0 or the one at
     * the status index. Example: with index 1 and the fix 250 m from key location 0, it returns
     * true. It returns false when the challenge or status is missing, or once the index has passed
     * the last key location.
     */
    public boolean evaluateKeyLocationProximity() {
        if (lastLocation == null) return false;

        ChallengeWrapper challenge = persistence.getCurrentChallenge();
        ChallengeStatus challengeStatus = persistence.getChallengeStatus();
        if (challenge == null || challengeStatus == null) return false;

        int current = challengeStatus.currentKeyLocation;
        if (current < challenge.keyLocations.length) {
            ChallengeWrapper.KeyLocation nearKl = challenge.keyLocations[0];
            ChallengeWrapper.KeyLocation upcomingKl = challenge.keyLocations[current];

            if (nearKl != null && upcomingKl != null) {
                Location upcoming = convertToLocation(upcomingKl);
                Location nearPrevious = convertToLocation(nearKl);

                if (upcoming.distanceTo(lastLocation) < 300) {
                    return true;
                }

                if (nearPrevious.distanceTo(lastLocation) < 300) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Called from GeoUtils.locationPersist with each winner written to the challenge track. The
     * fix is stored before any check, so the proximity test can use it even when nothing else
     * changes.
     */
    public void evaluateLocation(Location location) {
        lastLocation = location;

        ChallengeWrapper challenge = persistence.getCurrentChallenge();
        if (challenge == null) {
            return;
        }

        // A missing status starts from a fresh ChallengeStatus, which is only stored if a step
        // below changes it.
        ChallengeStatus challengeStatus = persistence.getChallengeStatus();
        if (challengeStatus == null) {
            challengeStatus = new ChallengeStatus();
        }

        // Once the index has moved past the last key location, later fixes have no effect here.
        if (challenge.keyLocations.length <= challengeStatus.currentKeyLocation) {
            return;
        }

        try {
            ChallengeWrapper.KeyLocation nearKl = challenge.keyLocations[challengeStatus.currentKeyLocation];
            // At index 0 the previous key location is key location 0 itself, which keeps the array
            // index in range.
            ChallengeWrapper.KeyLocation previousKl = challenge.keyLocations[Math.max(challengeStatus.currentKeyLocation - 1, 0)];

            Location nearCl = convertToLocation(nearKl);
            Location previousCl = convertToLocation(previousKl);

            // The sound depends on the index before it is raised. Example with three key
            // locations: index 0 plays the ready sound, 1 the checkpoint sound and 2 the completed
            // sound, after which the index reaches 3.
            if (location.distanceTo(nearCl) < nearKl.radius) {
                if (challengeStatus.currentKeyLocation == 0) {
                    play(R.raw.ready_2);
                } else if (challengeStatus.currentKeyLocation >= challenge.keyLocations.length -1) {
                    play(R.raw.challenge_completed_2);
                } else {
                    play(R.raw.checkpoint_passed_2);
                }
                challengeStatus.currentKeyLocation++;
                persistence.persistChallengeStatus(challengeStatus);
            }
            else {
                // The started sound plays once: the first fix after passing a key location that
                // lies outside that point's radius sets challengeStarted, and the flag then blocks
                // further plays.
                if (challengeStatus.currentKeyLocation > 0
                        && !challengeStatus.challengeStarted
                        && location.distanceTo(previousCl) >= previousKl.radius) {
                    challengeStatus.challengeStarted = true;
                    persistence.persistChallengeStatus(challengeStatus);
                    play(R.raw.challenge_started_2);
                }
            }
        } catch (Exception pe) {
            // Log.INFO, so this reaches the log file; Log.DEBUG entries are dropped.
            LogUtils.addLogEntry(context, Log.INFO, "Something went wrong in the ChallengeEvaluator:" + pe.toString());
        }
        // Skipped by the early returns above, so the flag is only refreshed while the challenge
        // still has key locations ahead.
        nearKeyLocation = evaluateKeyLocationProximity();
    }

    /** Plays a sound and releases its player once it has finished. */
    private void play(int sound) {
        MediaPlayer player = MediaPlayer.create(context, sound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
