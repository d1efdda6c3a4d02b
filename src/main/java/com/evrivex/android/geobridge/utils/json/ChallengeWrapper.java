/*
 * Describes a challenge as an array of named, typed key locations, each a float center with an
 * integer radius.
 */
package com.evrivex.android.geobridge.utils.json;

public class ChallengeWrapper {

    public class Coordinate {
        public float latitude;
        public float longitude;
    }

    public class KeyLocation {
        public Coordinate center;
        public int radius;
        public String name;
        public String type;
    }

    public KeyLocation[] keyLocations;
}
