/*
 * Static helpers that read, write and clear SharedPreferences files by name, with shortcuts for
 * the internal_preferences and user_preferences files. Every access goes through the static
 * mContext, so setContext has to be called before any other method or the getSharedPreferences
 * call fails on a null context.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ReaderPreferences
{
	protected static Context mContext;

    public static void addInternalPref(final String key, final Object val)
    {
        addPref("internal_preferences", key, val);
    } //end-addInternalPref


    /**
     * Picks the typed put by the value's runtime class. Any other type, including null since
     * instanceof is false for it, throws UnsupportedOperationException before anything is written.
     * A Set is cast unchecked and has to hold only Strings.
     */
    public static void addPref(final SharedPreferences preferences, final String key, final Object val)
    {
        SharedPreferences.Editor editor = preferences.edit();

        if (val instanceof String)
        {
            editor.putString(key, (String) val);

        } else if (val instanceof Integer)
        {
            editor.putInt(key, (Integer) val);

        } else if (val instanceof Float)
        {
            editor.putFloat(key, (Float) val);

        } else if (val instanceof Long)
        {
            editor.putLong(key, (Long) val);

        } else if (val instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Set)
        {
            //noinspection unchecked
            editor.putStringSet(key, (Set<String>) val);
        } else
        {
            throw new UnsupportedOperationException();
        } //end-if

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read through the same SharedPreferences sees the new value.
        editor.apply();
    } //end-addPref


    public static void addPref(final String prefFileName, final String key, final Object val)
    {
        addPref(getPrefs(prefFileName), key, val);
    } //end-addPref


    public static void addUserPref(final String key, final Object val)
    {
        addPref("user_preferences", key, val);
    } //end-addUserPref


    public static void clearPrefs(final String prefFileName)
    {
        SharedPreferences prefs = getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        // Removes every key in the named file in a single edit.
        if(prefs != null)prefs.edit().clear().apply();
    } //end-clearPrefs


    private static Context getContext()
    {
        return mContext;
    }  //end-getContext


    public static SharedPreferences getInternalPrefs()
    {
        return getPrefs("internal_preferences");
    } //end-getInternalPrefs


    public static SharedPreferences getPrefs(final String prefFileName)
    {
        return getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    } //end-getPrefs


    public static SharedPreferences getUserPrefs()
    {
        return getPrefs("user_preferences");
    } //end-getUserPrefs


    public static void removeInternalPref(final String key)
    {
        removePref("internal_preferences", key);
    } //end-removeInternalPref


    public static void removePref(final String prefFileName, final String key)
    {
        getPrefs(prefFileName).edit().remove(key).apply();
    } //end-removePref


    public static void removeUserPref(final String key)
    {
        removePref("user_preferences", key);
    } //end-removeUserPref


    public static void setContext(Context context)
    {
        mContext = context;
    }  //end-setContext
}  //end-ReaderPreferences class
