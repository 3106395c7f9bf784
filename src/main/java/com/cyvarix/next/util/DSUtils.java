/*
 * Reads service settings from string resources chosen by the current environment, hashes the
 * secret with today's date, and removes duplicates from content lists. Each key getter goes
 * through getEnvironmentAwareString, which adds an environment suffix to the key before the
 * lookup. The output of generateSHA_1Hash changes whenever the local date changes.
 */
package com.cyvarix.next.util;

import android.content.Context;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DSUtils {

    public static String genDateForSHA()
    {
        // Locale.US keeps the digits fixed across device locales; the output is a two-digit month,
        // a two-digit day and a four-digit year separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        long time = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Date date = cal.getTime();

        return sdf.format(date);
    }

    public static String generateSHA_1Hash(Context context)
    {
        String ds_password = getAppSecret(context);
        // The secret comes first and the date second; swapping the order changes every hash.
        ds_password += genDateForSHA();

        return SHA1.hash(ds_password);
    }

    public static String getAppId(Context context) {
        return DSUtils.getEnvironmentAwareString(context, "app_id");
    }

    private static String getAppSecret(Context context) {
        return DSUtils.getEnvironmentAwareString(context, "app_secret");
    }

    public static String getContentProfile(Context context) {
        return DSUtils.getEnvironmentAwareString(context, "content_profile");
    }

    public static String getDSBaseUrl(Context context) {
        return DSUtils.getEnvironmentAwareString(context, "ds_url");
    }

    private static String getEnvironmentAwareString(Context context, String argToAppend) {
        String newArgToAppend = argToAppend;
        // For example "ds_url" becomes "ds_url_qa" under QA, while any environment without a case
        // looks up the bare key.
        switch (SyncingGlobals.ENVIRONMENT) {
            case QA:
                newArgToAppend += "_qa";
                break;
            case DEV:
                newArgToAppend += "_dev";
                break;
            case STAGE:
                newArgToAppend += "_stage";
                break;
            default:
                break;
        }

        int id = context.getResources().getIdentifier(newArgToAppend, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing resource gives an empty string
        // rather than an exception.
        if (id > 0) {
            return context.getString(id);
        }
        return "";
    }

    private static boolean isItemAlreadyInList(ArrayList<ContentItem> list, ContentItem item) {
        boolean isItemInList = false;
        for (ContentItem itemFromList: list) {
            if (item.get_content_id().equalsIgnoreCase(itemFromList.get_content_id())) {
                return true;
            }
        }
        return isItemInList;
    }

    public static ArrayList<ContentItem> removeDuplicates(ArrayList<ContentItem> contentList) {
        ArrayList<ContentItem> outputList = new ArrayList<ContentItem>();

        // Keeps the first item for each id, comparing ids ignoring case, in input order. Each
        // check scans the kept list, so the cost grows with the square of the list size.
        for (ContentItem contentItem : contentList) {
            if (!isItemAlreadyInList(outputList, contentItem)) {
                outputList.add(contentItem);
            }
        }

        return outputList;
    }

}
