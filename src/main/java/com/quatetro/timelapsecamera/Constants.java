/*
 * Holds one shared string constant, SHARED_PREFERENCE_NAME, for the package.
 */
package com.quatetro.timelapsecamera;

public class Constants {
    public static final String SHARED_PREFERENCE_NAME = "TimeLapseCamera";
}
