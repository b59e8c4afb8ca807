/*
 * Keeps one Typeface per asset path, created from the assets on the first request and returned
 * from the cache afterwards; the context is used only on that first request.
 */
package com.bellatix.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class TTFaces {

    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getFont(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            cache.put(path, typeface);
        }
        return typeface;
    }
}
