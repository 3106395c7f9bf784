/*
 * Resolves colours by key from colours set with setColor or, failing that, from the app's colour
 * resource of the same name, caching each hit in one map. Apply methods given a fallback always
 * set a colour; those without one leave the view untouched when the key is missing. Fonts come
 * from font resources by name and are cached, misses included.
 */
package com.sollario.reader_sdk.component.styling;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours by key come from colour resources of the same name (reader_primary, ...), or from colours
 * set at run time; fonts from font resources by name (primary, secondary).
 */
public class PSStylingManager extends BaseManager implements IStylingManager {

    /**
     * Holds colours set at run time and colour resources already looked up; a key found here is
     * never read from resources again.
     */
    private final Map<String, Integer> mColours = new HashMap<>();
    private final Map<String, Typeface> mFonts = new HashMap<>();

    public PSStylingManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Also overrides a resource colour already cached under the same key.
     */
    public void setColor(String key, int colour) {
        mColours.put(key, colour);
    }

    private Integer lookup(String key, String state) {
        // Null or empty keys resolve to nothing.
        if (TextUtils.isEmpty(key)) return null;
        if (state != null) {
            // Key "reader_primary" with state "Pressed" first tries "reader_primary_pressed"; the
            // recursive call passes a null state, so only one suffix is tried.
            Integer stated = lookup(key + "_" + state.toLowerCase(java.util.Locale.ROOT), null);
            if (stated != null) return stated;
        }
        Integer colour = mColours.get(key);
        if (colour != null) return colour;
        // mApplication comes from BaseManager; without it, only run-time colours resolve.
        if (mApplication == null) return null;
        int id = mApplication.getResources().getIdentifier(key, "color", mApplication.getPackageName());
        // 0 means there is no such colour resource; misses are not cached, so each call repeats
        // the lookup.
        if (id == 0) return null;
        colour = ResourcesCompat.getColor(mApplication.getResources(), id, null);
        mColours.put(key, colour);
        return colour;
    }

    @Override
    public int getColor(String key) {
        // A missing key gives 0, which cannot be told apart from a colour that really is 0.
        return getColor(key, 0);
    }

    @Override
    public int getColor(String key, int fallback) {
        Integer colour = lookup(key, null);
        return colour != null ? colour : fallback;
    }

    @Override
    public void applyTextColor(View view, String key) {
        Integer colour = lookup(key, null);
        if (colour != null && view instanceof TextView) ((TextView) view).setTextColor(colour);
    }

    @Override
    public void applyTextColor(View view, String key, int fallback) {
        if (view instanceof TextView) ((TextView) view).setTextColor(getColor(key, fallback));
    }

    @Override
    public void applyBackgroundColor(View view, String key) {
        Integer colour = lookup(key, null);
        if (colour != null && view != null) view.setBackgroundColor(colour);
    }

    @Override
    public void applyBackgroundColor(View view, String key, int fallback) {
        if (view != null) view.setBackgroundColor(getColor(key, fallback));
    }

    @Override
    public void applyImageTint(View view, String key) {
        Integer colour = lookup(key, null);
        if (colour != null) setViewTint(view, colour);
    }

    @Override
    public void applyImageTint(View view, String key, int fallback) {
        setViewTint(view, getColor(key, fallback));
    }

    @Override
    public void applyImageTint(View view, String key, String state, int fallback) {
        Integer colour = lookup(key, state);
        setViewTint(view, colour != null ? colour : fallback);
    }

    @Override
    public void setViewTint(View view, int colour) {
        // Image views are tinted through their image tint list; other views have their background
        // tinted instead.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(colour));
        } else if (view != null) {
            Drawable background = view.getBackground();
            // mutate keeps the filter from reaching other views that share this drawable's state;
            // SRC_IN paints the colour through the drawable's shape.
            if (background != null) background.mutate().setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public Typeface getFont(String name) {
        if (TextUtils.isEmpty(name) || mApplication == null) return null;
        // containsKey is used rather than get because a font that failed to load is cached as
        // null.
        if (mFonts.containsKey(name)) return mFonts.get(name);
        Typeface typeface = null;
        int id = mApplication.getResources().getIdentifier(name, "font", mApplication.getPackageName());
        if (id != 0) {
            // A resource that exists but fails to load is treated as missing.
            try {
                typeface = ResourcesCompat.getFont(mApplication, id);
            } catch (Throwable ignored) {
                // not a loadable font
            }
        }
        mFonts.put(name, typeface);
        return typeface;
    }

    @Override
    public Typeface getPrimaryFont() {
        Typeface font = getFont("primary");
        // Falls back to Typeface.DEFAULT when no "primary" font resource loads.
        return font != null ? font : Typeface.DEFAULT;
    }

    @Override
    public Typeface getSecondaryFont() {
        Typeface font = getFont("secondary");
        return font != null ? font : Typeface.DEFAULT;
    }
}
