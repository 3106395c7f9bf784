package com.ixrovex.authentication.subscription.util;

import android.text.TextUtils;

import com.ixrovex.authentication.R;

/**
 * Provides helper methods for results parsing.
 * <p/>
 */
public class ResultsParseUtil {
	/**
	 * Returns the icon of the social network which is used in signup
	 * process.
	 * 
	 * @param providerCode
	 *            - code identifying social network
	 * @return - drawable resource of the social network icon, or 0 if unknown
	 */
	public static int getIconForProvider(String providerCode) {
		int drawableRes = 0;
		if (!TextUtils.isEmpty(providerCode)) {
			if (providerCode.equalsIgnoreCase("8")) {
				drawableRes = R.drawable.aol;
			} else if (providerCode.equalsIgnoreCase("5")) {
				drawableRes = R.drawable.ic_facebook;
			} else if (providerCode.equalsIgnoreCase("2")) {
				drawableRes = R.drawable.ic_google;
			} else if (providerCode.equalsIgnoreCase("7")) {
				drawableRes = R.drawable.ic_twitter;
			} else if (providerCode.equalsIgnoreCase("3")) {
				drawableRes = R.drawable.ic_yahoo;
			}
		}
		return drawableRes;
	}

}
