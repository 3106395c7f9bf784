package com.sollario.reader_sdk.component.object.misc;

/**
 * The date chosen in a publication's date picker, when it was chosen, and the newest edition known then.
 */
public class DatePickerSetting {
    public long dateTimestamp;
    public long timestamp;
    public com.sollario.reader_sdk.component.object.content.ReaderEdition latestEdition;
}
