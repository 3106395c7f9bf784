/*
 * Stores the date-picker choice per media code and the guid of the last viewed edition;
 * setDatePickerValues sets many codes at once.
 */
package com.sollario.reader_sdk.component.preferences;

import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;
import java.util.Map;

/**
 * The reader's internal preferences.
 */
public interface IPreferenceManager {
    DatePickerSetting getDatePickerValue(String psMediaCode);
    String getLastViewedEdition();
    void setDatePickerValue(String psMediaCode, DatePickerSetting dpSetting);
    void setDatePickerValues(Map<String, DatePickerSetting> datePickerValues);
    void setLastViewedEdition(String edGuid);
}
