/*
 * Stores tracking state for the geobridge code. Location tracks are appended to two files in app
 * storage, one JSON object per line, while prefs, tracking data, the current challenge and its
 * status are kept through Persistor. Standard prefs use slot 1 and challenge prefs slot 2, and all
 * other Persistor data uses slot 1. File readers return null when a file is missing, and the prefs
 * and tracking-data getters fill in defaults instead of returning null.
 */
package com.evrivex.android.geobridge.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.evrivex.android.geobridge.utils.broadcast.BroadcastSender;
import com.evrivex.android.geobridge.utils.json.ChallengeStatus;
import com.evrivex.android.geobridge.utils.json.ChallengeWrapper;
import com.evrivex.android.geobridge.utils.json.LocationWrapper;
import com.evrivex.android.geobridge.utils.json.Prefs;
import com.evrivex.android.geobridge.utils.json.TrackingData;
import com.evrivex.android.persistence.Persistor;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class PersistenceUtils {
    /**
     * Track, challenge and log files all live in getFilesDir; the log name matches the one
     * LogUtils appends to.
     */
    private final String TRACK_FILE = "track03.txt";
    private final String CHALLENGE_FILE = "challenge01.txt";
    private Persistor persistor;
    private Context context;
    private BroadcastSender broadcastSender;

    public PersistenceUtils(Context context) {
        this.context = context;
        this.persistor = new Persistor(context);
        this.broadcastSender = new BroadcastSender(context);
    }

    /**
     * Serialises the fix with its queued event, broadcasts the JSON, then appends it as one line.
     * If serialising or broadcasting throws, nothing is written, and any failure is only printed.
     */
    public void persistStandardLocation(Location location, String eventToAdd) {
        File track = new File(context.getFilesDir(),TRACK_FILE);

        try {
            String jsonLocation = new Gson().toJson(new LocationWrapper(location, eventToAdd));
            broadcastSender.sendTripLocationBroadcast(jsonLocation);
            try (FileOutputStream fos = new FileOutputStream(track, true)) {
                fos.write((jsonLocation + "\n").getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like persistStandardLocation but uses the challenge broadcast and the challenge file.
     */
    public void persistChallengeLocation(Location location, String eventToAdd) {
        File track = new File(context.getFilesDir(),CHALLENGE_FILE);

        try {
            String jsonLocation = new Gson().toJson(new LocationWrapper(location, eventToAdd));
            broadcastSender.sendChallengeLocationBroadcast(jsonLocation);
            try (FileOutputStream fos = new FileOutputStream(track, true)) {
                fos.write((jsonLocation + "\n").getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing record yields defaults (stopped, precise, no event), which are not stored until
     * persistStandardPrefs is called.
     */
    public Prefs getStandardPrefs() {
        Prefs prefs = persistor.getPrefs(1);

        if (prefs == null) {
            prefs = new Prefs();
            prefs.eventToAdd = null;
            prefs.trackingState = Prefs.TRACKING_STOPPED;
            prefs.trackingMode = Prefs.TRACKING_MODE_PRECISE;
        }
        return prefs;
    }

    public void persistStandardPrefs(Prefs prefs) {
        persistor.setPrefs(1, prefs);
    }

    public Prefs getChallengePrefs() {
        Prefs prefs = persistor.getPrefs(2);

        if (prefs == null) {
            prefs = new Prefs();
            prefs.eventToAdd = null;
            prefs.trackingState = Prefs.TRACKING_STOPPED;
            prefs.trackingMode = Prefs.TRACKING_MODE_PRECISE;
        }

        return prefs;
    }

    public void persistChallengePrefs(Prefs prefs) {
        persistor.setPrefs(2, prefs);
    }

    /**
     * A bucketStart of 0 tells GeoUtils to open a new bucket with the next fix; resetTrackingData
     * removes the record, so this default comes back.
     */
    public TrackingData getTrackingData() {

        TrackingData trackingData = persistor.getTrackingData(1);

        if (trackingData == null) {
            trackingData = new TrackingData();
            trackingData.bucketStart = 0;
        }

        return trackingData;
    }

    public void persistTrackingData(TrackingData data) {
        persistor.setTrackingData(1, data);
    }

    public void resetTrackingData() {
        persistor.removeTrackingData(1);
    }

    public ChallengeWrapper getCurrentChallenge() {
        return persistor.getCurrentChallenge(1);
    }

    public void persistCurrentChallenge(ChallengeWrapper challenge) {
        persistor.setCurrentChallenge(1, challenge);
    }

    public void resetCurrentChallenge() {
        persistor.removeCurrentChallenge(1);
    }

    /**
     * Returns null when no status is stored, which ChallengeEvaluator handles.
     */
    public ChallengeStatus getChallengeStatus() {
        return persistor.getChallengeStatus(1);
    }

    public void persistChallengeStatus(ChallengeStatus status) {
        persistor.setChallengeStatus(1, status);
    }

    public void resetChallengeStatus() {
        persistor.removeChallengeStatus(1);
    }

    /**
     * Deletes the standard track and the log but not the challenge file. It returns true only when
     * both deletes succeed, so a missing file gives false. This log entry is below Log.INFO, so
     * LogUtils drops it.
     */
    public boolean resetTrack() {
        LogUtils.addLogEntry(context, Log.DEBUG, "Deleting track file");
        File track = new File(context.getFilesDir(),TRACK_FILE);
        File log = new File(context.getFilesDir(),"log02.txt");
        boolean trackDeleted = track.delete();
        boolean logDeleted = log.delete();
        return trackDeleted && logDeleted;
    }

    public String getTrack() {
        return getTrackFromLine(0);
    }

    public String getTrackFromLine(int line) {
        return readFromLine(TRACK_FILE, line);
    }

    public String getChallengeTrack() {
        return readFromLine(CHALLENGE_FILE, 0);
    }

    private String readFromLine(String fileName, int line) {
        StringBuilder stringBuilder = new StringBuilder();
        File track = new File(context.getFilesDir(),fileName);

        if (!track.exists()) return null;

        try (BufferedReader reader = new BufferedReader(new FileReader(track))) {
            String currentLine;
            int i = 0;
            while((currentLine = reader.readLine()) != null) {
                if (i >= line) {
                    stringBuilder.append(currentLine).append("\n");
                }
                i++;
            }
            return stringBuilder.toString();
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the absolute path, or null before the file exists; the challenge and log variants
     * below work the same way.
     */
    public String getTrackFileUrl() {
        File track = new File(context.getFilesDir(),TRACK_FILE);

        if (!track.exists()) return null;

        return track.getAbsolutePath();
    }

    public String getChallengeFileUrl() {
        File track = new File(context.getFilesDir(),CHALLENGE_FILE);

        if (!track.exists()) return null;

        return track.getAbsolutePath();
    }

    public String getLogFileUrl() {
        File log = new File(context.getFilesDir(),"log02.txt");

        if (!log.exists()) return null;

        return log.getAbsolutePath();
    }

    public String getLog() {
        return readFromLine("log02.txt", 0);
    }
}
