/*
 * Keeps per-athlete JSON snapshots in the private SharedPreferences file "general". Each kind of
 * data gets one key, made from a prefix and the athlete ID; for example, athlete 42's current
 * challenge sits under "CHALLENGE_42". Getters parse with Gson into Prefs, TrackingData,
 * ChallengeWrapper or ChallengeStatus and return null for an absent key. Setters serialize with
 * Gson and store the string, and remove methods delete the key. No state is kept besides the
 * Context.
 */
package com.evrivex.android.persistence;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivex.android.geobridge.utils.json.ChallengeStatus;
import com.evrivex.android.geobridge.utils.json.ChallengeWrapper;
import com.evrivex.android.geobridge.utils.json.Prefs;
import com.evrivex.android.geobridge.utils.json.TrackingData;
import com.google.gson.Gson;

public class Persistor {
    private Context context;

    public Persistor(Context context) {
        this.context = context;
    }

    public Prefs getPrefs(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        // A null default marks an absent key, which yields null rather than an empty Prefs.
        String jsonPrefs = prefs.getString("PREF_" + athleteID, null);
        if (jsonPrefs != null) {
            Gson gson = new Gson();
            // Stored text that isn't valid JSON for Prefs makes Gson throw; nothing catches it
            // here.
            return gson.fromJson(jsonPrefs, Prefs.class);
        }
        return null;
    }

    public void setPrefs(int athleteID, Prefs trackingPrefs) {
        // Null leaves any stored entry untouched; it does not delete.
        if (trackingPrefs == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(trackingPrefs);

        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        // apply() updates memory at once and writes to disk later, so an immediate getPrefs sees
        // the new value.
        prefs.edit().putString("PREF_" + athleteID, json).apply();
    }

    public TrackingData getTrackingData(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        String jsonTracking = prefs.getString("TRACKINGDATA_" + athleteID, null);
        if (jsonTracking != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonTracking, TrackingData.class);
        }
        return null;
    }

    public void setTrackingData(int athleteID, TrackingData trackingData) {
        // As with Prefs, null keeps the old tracking data; removeTrackingData clears it.
        if (trackingData == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(trackingData);

        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        prefs.edit().putString("TRACKINGDATA_" + athleteID, json).apply();
    }

    public void removeTrackingData(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        // Removing an absent key is harmless; getTrackingData then returns null.
        prefs.edit().remove("TRACKINGDATA_" + athleteID).apply();
    }

    public ChallengeWrapper getCurrentChallenge(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        String jsonChallenge = prefs.getString("CHALLENGE_" + athleteID, null);
        if (jsonChallenge != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonChallenge, ChallengeWrapper.class);
        }
        return null;
    }

    public void setCurrentChallenge(int athleteID, ChallengeWrapper challenge) {
        // Null is ignored, so clearing needs removeCurrentChallenge.
        if (challenge == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(challenge);

        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        prefs.edit().putString("CHALLENGE_" + athleteID, json).apply();
    }

    public void removeCurrentChallenge(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        prefs.edit().remove("CHALLENGE_" + athleteID).apply();
    }

    public ChallengeStatus getChallengeStatus(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        // Same prefix-plus-ID scheme; "CHALLENGESTATUS_" keys cannot collide with "CHALLENGE_"
        // keys because they already differ at the character after "CHALLENGE".
        String jsonChallengeStatus = prefs.getString("CHALLENGESTATUS_" + athleteID, null);
        if (jsonChallengeStatus != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonChallengeStatus, ChallengeStatus.class);
        }
        return null;
    }

    public void setChallengeStatus(int athleteID, ChallengeStatus challengeStatus) {
        if (challengeStatus == null) {
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(challengeStatus);

        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        // Writes only when challengeStatus is non-null, via the same asynchronous apply().
        prefs.edit().putString("CHALLENGESTATUS_" + athleteID, json).apply();
    }

    public void removeChallengeStatus(int athleteID) {
        SharedPreferences prefs = context.getSharedPreferences("general", MODE_PRIVATE);
        prefs.edit().remove("CHALLENGESTATUS_" + athleteID).apply();
    }
}
