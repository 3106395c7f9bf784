package com.evrerel.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Typefaces read from the app's font files (assets, under fonts/ or at the path given), each read once. */
public final class TypefaceCache {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    /** The typeface of the font file, or null when the app has no such file. */
    public static synchronized Typeface getTypeface(Context context, String fontFile) {
        if (fontFile == null || fontFile.isEmpty()) {
            return null;
        }
        if (CACHE.containsKey(fontFile)) {
            return CACHE.get(fontFile);
        }
        Typeface typeface = null;
        String[] paths = fontFile.contains("/") ? new String[]{fontFile} : new String[]{"fonts/" + fontFile, fontFile};
        for (String path : paths) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                break;
            } catch (RuntimeException e) {
                // not at this path
            }
        }
        if (typeface == null) {
            Log.w("TypefaceCache", "No font file " + fontFile);
        }
        CACHE.put(fontFile, typeface);
        return typeface;
    }
}
