/*
 * Holds one record of tracking progress, kept as strings and times.
 */
package com.evrivex.android.geobridge.utils.json;

public class TrackingData {
    public long id;
    public String lastLocation;
    public String bucketBest;
    public String previousBucketBest;
    public long bucketStart;
}
