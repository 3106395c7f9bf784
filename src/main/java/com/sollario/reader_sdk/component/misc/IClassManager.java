/*
 * Holds the classes the reader opens for its screens and popups, plus request codes kept per
 * string key, each with a getter and setter so an app can put its own classes in place of the
 * defaults.
 */
package com.sollario.reader_sdk.component.misc;


/**
 * The classes the reader uses for its screens, replaceable by the app.
 */
public interface IClassManager {
    Class getArchiveClass();
    Class getBookmarksClass();
    /**
     * Codes are looked up by string key; what a key with no stored code gives back is up to the
     * implementation.
     */
    int getClassRequestCode(String key);
    Class getDownloadsClass();
    Class getPageBrowserClass();
    Class getPopupActivityClass();
    Class getPopupsClass();
    Class getReaderActivityClass();
    Class getReaderClass();
    Class getSavedPopupsClass();
    Class getSearchClass();
    void setArchiveClass(Class archiveClass);
    void setBookmarksClass(Class bookmarksClass);
    void setClassRequestCode(String key, int requestCode);
    void setDownloadsClass(Class downloadClass);
    void setPageBrowserClass(Class pageBrowserClass);
    void setPopupActivityClass(Class popupActivityClass);
    void setPopupsClass(Class popupsClass);
    void setReaderActivityClass(Class readerActivityClass);
    void setReaderClass(Class readerClass);
    void setSavedPopupsClass(Class savedPopupsClass);
    void setSearchClass(Class searchClass);
}
