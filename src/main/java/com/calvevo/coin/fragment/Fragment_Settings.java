package com.calvevo.coin.fragment;

import java.util.Locale;

/**
 * These defaults are read from the default locale once, at class load, and ignore later locale
 * changes.
 */
public class Fragment_Settings {

    // Default daily step goal.
    static final int DEFAULT_GOAL = 10000;

    // Step length (in feet for the US locale, otherwise in centimeters).
    static final float DEFAULT_STEP_SIZE = Locale.US.equals(Locale.getDefault()) ? 2.5f : 75.0f;

    // Step length unit (cm or ft).
    static final String DEFAULT_STEP_UNIT = Locale.US.equals(Locale.getDefault()) ? "ft" : "cm";
}
