/*
 * Reads and writes boolean values in one private SharedPreferences file named by PREFERENCE, which
 * both methods reopen on each call.
 */
package com.brivolix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREFERENCE = "mapPreference";
    public static boolean getBoolean(Context context, String key, boolean defvalue)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defvalue);

    }
    public static boolean saveBoolean(Context context, String key, boolean value)
    {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes to storage before returning, but its success flag is not checked; the
        // method returns the value it was given.
        editor.commit(); 
        return value;
    }
}
