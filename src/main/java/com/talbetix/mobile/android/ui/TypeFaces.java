package com.talbetix.mobile.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypeFaces {
    /**
     * Holds each font once per asset path; lookups for fonts loaded earlier skip the assets
     * entirely.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    /**
     * Get type face from cache, loading it from assets on first use.
     * Returns null if the font cannot be loaded.
     */
    public static Typeface get(Context context, String assetPath) {
        // Locking the whole check-and-load ensures concurrent callers create a font only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TypeFaces.class.getSimpleName(),
                            "Cannot load font " + assetPath, e);
                    // Failures are not cached, so later calls try loading again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
