/*
 * Holds capture data that JsonMapper fills in; a field whose key is absent stays null.
 */
package com.caltevan;

/**
 * Extra capture data read from the first non-empty line of the extra JSON file. Field names are
 * the JSON keys.
 */
public class ExtraData {
    /** Capture time in milliseconds since the epoch, as text. */
    public String timestamp;
    public GpsInfo gps_info;

    public static class GpsInfo {
        public String latitude;
        public String longitude;

        @Override
        public String toString() {
            // Joins the two parts with a comma, e.g. 12.5,-3.25; a missing part prints as null.
            return latitude + "," + longitude;
        }
    }
}
