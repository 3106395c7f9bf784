/*
 * String keys shared by offline download progress updates: two intent extra names and two shared
 * preference names.
 */
package com.ixrovex.universalnews.util;

public class Constants {

    public static String DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA = "progress_extra";
    public static String DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA = "sectionCnt_extra";
    // Shared preferences

    public static String DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF = "offline_download_progress_pref";
    public static String DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF = "offline_download_count_pref";

}
