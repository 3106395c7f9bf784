/*
 * Date-window helpers for legal-text notices: one marks privacy policy mentions as updated during
 * a fixed window, the other checks a terms-of-service cutoff read from string resources.
 */
package com.ixrovex.subscription.util;

import android.content.Context;

import com.ixrovex.authentication.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UIUtilities {

    /**
     * Adds text stating that the privacy policy has been updated, for a period after the update date.
     *
     * @param base form text
     * @return new form text
     */
    public static String getUpdateInjectedPPMessage(String base) {
        String result = "Privacy Policy";
        Calendar updateDate = Calendar.getInstance();
        updateDate.set(2017, Calendar.DECEMBER, 29);
        if (Calendar.getInstance().getTimeInMillis() < (updateDate.getTimeInMillis() + 889032704L)) {
            result = "Privacy Policy";
            // If the capitalized phrase is absent, every lowercase "privacy policy" becomes
            // "privacy policy (Update)"; when neither form occurs, replace leaves base unchanged.
            if (!base.contains(result))
                result = result.toLowerCase();
            result = base.replace(result, result+" (Update)");
        } else
            result = base;
        return result;
    }

    public static boolean showUpdatedSinceTOS(Context context) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.tos_update_date_format));
        try {
            Date d = format.parse(context.getString(R.string.tos_update_until));
            // True only while the parsed resource date is still in the future; a parse failure
            // falls through to false.
            if (d.getTime() > Calendar.getInstance().getTimeInMillis())
                    return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

}
