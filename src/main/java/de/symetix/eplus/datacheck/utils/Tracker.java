package de.symetix.eplus.datacheck.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt: it only logs the page name.
 */
public class Tracker {

    public static void trackPage(String page, Context context) {
        Log.i("Tracker", page);
    }
}
