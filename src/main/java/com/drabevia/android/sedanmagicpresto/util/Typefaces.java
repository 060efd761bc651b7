package com.drabevia.android.sedanmagicpresto.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of typefaces loaded from assets, so each font file is read only once.
 */
public class Typefaces {
    private static final String TAG = Typefaces.class.getSimpleName();

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Returns the typeface for the asset path, e.g. "fonts/roboto/Roboto-Light.ttf", or null when
     * it cannot be loaded.
     */
    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    SmpLogger.e(TAG, "Could not get typeface '" + assetPath + "'", e);
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
