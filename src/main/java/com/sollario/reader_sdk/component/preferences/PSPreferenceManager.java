/*
 * Persists two reader settings in the internal preferences file through ReaderPreferences: the
 * last viewed edition as a plain string, and date picker settings per media code. The date picker
 * settings are kept together as one Gson-serialised map under the key datePickerValues. A
 * single-entry update reads, changes and rewrites that whole map.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PSPreferenceManager extends BaseManager implements IPreferenceManager {

    private static final String TAG = "PS_" + PSPreferenceManager.class.getSimpleName();

    public PSPreferenceManager(final IReaderManager readerManager) {
        super(readerManager);

    }  //end-PSPreferenceManager

    @Override
    public DatePickerSetting getDatePickerValue(final String psMediaCode) {
        DatePickerSetting result = null;

        // Deserialises the whole stored map on every call; returns null when nothing is stored or
        // the media code has no entry.
        String dpData = ReaderPreferences.getInternalPrefs().getString("datePickerValues", null);

        if (dpData != null) {
            Gson gson = new GsonBuilder().create();
            Type mapType = new TypeToken<Map<String, DatePickerSetting>>() {
            }.getType();
            Map<String, DatePickerSetting> dpMap = gson.fromJson(dpData, mapType);

            result = dpMap.get(psMediaCode);
        } //end-if

        return result;
    } //end-getDatePickerValue

    @Override
    public String getLastViewedEdition() {
        return ReaderPreferences.getInternalPrefs().getString("lastViewedEdition", null);
    } //end-getLastViewedEdition

    /**
     * Does a read-modify-write of the shared map: a null setting removes the media code's entry,
     * otherwise it is added or replaced. The full map is then saved again, and when nothing was
     * stored yet it starts from an empty map.
     */
    @Override
    public void setDatePickerValue(final String psMediaCode, final DatePickerSetting dpSetting) {
        SharedPreferences internalPrefs = ReaderPreferences.getInternalPrefs();
        String dpData = internalPrefs.getString("datePickerValues", null);

        Map<String, DatePickerSetting> dpMap = null;
        Gson gson;

        if (dpData != null) {
            gson = new GsonBuilder().create();
            Type mapType = new TypeToken<Map<String, DatePickerSetting>>() {
            }.getType();
            //noinspection unchecked
            dpMap = gson.fromJson(dpData, mapType);
        } //end-if


        if (dpMap == null) {
            dpMap = new HashMap<String, DatePickerSetting>();
        } //end-if

        if (dpSetting == null) {
            dpMap.remove(psMediaCode);
        } else {
            dpMap.put(psMediaCode, dpSetting);
        } //end-if

        setDatePickerValues(dpMap);
    } //end-setDatePickerValue

    @Override
    public void setDatePickerValues(final Map<String, DatePickerSetting> datePickerValues) {
        Gson gson = new GsonBuilder().create();

        // A null map deletes the key entirely, whereas an empty map is stored as an empty JSON
        // object.
        if (datePickerValues == null) {
            ReaderPreferences.removeInternalPref("datePickerValues");
        } else {
            ReaderPreferences.addInternalPref("datePickerValues", gson.toJson(datePickerValues));
        } //end-if
    } //end-setDatePickerValues

    @Override
    public void setLastViewedEdition(final String edGuid) {
        // Passing null clears the stored edition, so getLastViewedEdition returns null again.
        if (edGuid == null) {
            ReaderPreferences.removeInternalPref("lastViewedEdition");
        } else {
            ReaderPreferences.addInternalPref("lastViewedEdition", edGuid);
        } //end-if
    } //end-setLastViewedEdition
}  //end-PSPreferenceManager
