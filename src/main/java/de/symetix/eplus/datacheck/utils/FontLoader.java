/*
 * Caches typefaces from the fonts folder of the assets in one process-wide instance, keyed by file
 * name, so each font file is read from the assets only once.
 */
package de.symetix.eplus.datacheck.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each typeface of assets/fonts/ once and hands out the same instance afterwards.
 */
public class FontLoader {

    private static FontLoader sInstance;
    private final AssetManager mAssets;
    private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    private FontLoader(Context context) {
        mAssets = context.getAssets();
    }

    public static synchronized FontLoader getInstance(Context context) {
        if (sInstance == null) {
            // Keeps only the application context's assets, so the first caller's activity is not
            // held; contexts passed in later calls are ignored.
            sInstance = new FontLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads cannot both miss the cache and create the same font twice.
     */
    private synchronized Typeface load(String file) {
        Typeface tf = mFonts.get(file);
        if (tf == null) {
            tf = Typeface.createFromAsset(mAssets, "fonts/" + file);
            mFonts.put(file, tf);
        }
        return tf;
    }

    public Typeface getHelvetica() {
        return load("Helvetica.ttf");
    }

    public Typeface getHelveticaBold() {
        return load("Helvetica-Bold.ttf");
    }

    public Typeface getRoundedBold() {
        return load("Rounded-Bold.ttf");
    }

    public Typeface getRoundedSemiBold() {
        return load("Rounded-SemiBold.ttf");
    }

    /**
     * Returns the same cached instance as getRoundedBold.
     */
    public Typeface getActionBarFont() {
        return getRoundedBold();
    }
}
