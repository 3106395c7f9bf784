/*
 * Builds request URLs for the sign-on and subscription services by filling string resource
 * templates through Context.getString with format arguments. SSOR URLs start from the
 * market_api_base resource and DSS URLs from dss_market_api_base, so hosts are set in resources.
 * Calls taking a master id add an MD5 hex of product_phrase followed by the raw master id, plus
 * URL-encoded fields. If a step throws, the catch keeps every value not yet computed at its start
 * value: an empty hash or the raw field. No state is kept between calls.
 */
package com.ixrovex.subscription.apiutils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.authentication.R;
import com.ixrovex.authentication.subscription.util.HttpClientHelper;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Creates API calls <p/>
 */
public final class APIURIFactory {

    public static String getAuthenticateURL(Context context) {
        return context.getString(R.string.api_auth, getSSORMarketBase(context));
    }

    /**
     * The template receives the DSS base and then the dss_market_code resource; the argument order
     * must follow the template's placeholders.
     */
    public static String getDSSCreateSubscriptionURL(Context context) {
        return context.getString(R.string.dss_subscription_create_update, getDSSMarketBase(context),
                context.getString(R.string.dss_market_code));
    }

    public static String getDSSRulesURL(Context context) {
        return context.getString(R.string.dss_rules, getDSSMarketBase(context),
                context.getString(R.string.dss_product));
    }

    /**
     * Product and zip code both come from resources, so this URL has no per-user part.
     */
    public static String getDSSSubscriptionOffersURL(Context context) {
        return context.getString(R.string.dss_subscription_offers, getDSSMarketBase(context),
                context.getString(R.string.dss_product), context.getString(R.string.dss_zip_code));
    }

    /**
     * ssorId is inserted as given, with no encoding or hash, unlike the master id calls below.
     */
    public static String getDSSSubscriptionURL(Context context, String ssorId) {
        return context.getString(R.string.dss_subscription, getDSSMarketBase(context),
                context.getString(R.string.dss_market_code), ssorId);
    }

    public static String getFindConsumerByEncryptedMasterIdURL(Context context, String masterId, String encryptedMasterId) {
        String md5Hash = "";
        String urlEncodedMasterId = masterId;
        try {
            // The hash is taken from the raw master id; encryptedMasterId goes into the URL
            // unencoded.
            md5Hash = HttpClientHelper.md5Hash(masterId, context.getString(R.string.product_phrase));
            urlEncodedMasterId = URLEncoder.encode(masterId, "UTF-8");
        } catch (Exception e) {
        }
        return context.getString(R.string.api_find_consumer, getSSORMarketBase(context),
                encryptedMasterId, md5Hash, context.getString(R.string.product_code),
                urlEncodedMasterId);
    }

    public static String getFindConsumerURL(Context context, String masterId, String email) {
        String md5Hash = "";
        String urlEncodedMasterId = masterId;
        String urlEncodedEmail = email;
        try {
            md5Hash = HttpClientHelper.md5Hash(masterId, context.getString(R.string.product_phrase));
            urlEncodedMasterId = URLEncoder.encode(masterId, "UTF-8");
            // If email is null, encode throws here after the hash and master id are already set,
            // and the catch leaves urlEncodedEmail null.
            urlEncodedEmail = URLEncoder.encode(email, "UTF-8");
        } catch (Exception e) {
        }
        return context.getString(R.string.api_find, getSSORMarketBase(context),
                md5Hash, context.getString(R.string.product_code),
                urlEncodedMasterId, urlEncodedEmail);
    }

    public static String getResetPasswordLandingPage(Context context) {
        return "www." + context.getString(R.string.base_url).toLowerCase(Locale.getDefault());
    }

    public static String getSSORConsumerImportURL(Context context, String masterId,
                                                  String firstName, String lastName) {
        String md5Hash = "";
        String encodedMasterId = masterId;
        String urlEncodedFirstName = firstName;
        String urlEncodedLastName = lastName;
        try {
            // encodedMasterId still holds the raw value here because encoding happens on the next
            // line, so swapping these two lines would change the hash.
            md5Hash = HttpClientHelper.md5Hash(encodedMasterId, context.getString(R.string.product_phrase));
            // URLEncoder turns spaces into "+", so "a b" becomes "a+b" and then "a%20b"; a literal
            // "+" was already encoded as "%2B" and is unaffected. Only this builder does this
            // replacement.
            encodedMasterId = URLEncoder.encode(encodedMasterId, "UTF-8").replace("+", "%20");
            urlEncodedFirstName = URLEncoder.encode(firstName, "UTF-8");
            urlEncodedLastName = URLEncoder.encode(lastName, "UTF-8");
        } catch (Exception e) {
            // Unlike the other builders, a failure here prints its stack trace.
            e.printStackTrace();
        }
        return context.getString(R.string.api_import, getSSORMarketBase(context),
                md5Hash, context.getString(R.string.product_code),
                encodedMasterId, urlEncodedFirstName, urlEncodedLastName);
    }

    public static String getSSORForgotPasswordURL(Context context, String masterId) {
        String md5Hash = "";
        String urlEncodedMasterId = masterId;
        try {
            md5Hash = HttpClientHelper.md5Hash(masterId, context.getString(R.string.product_phrase));
            urlEncodedMasterId = URLEncoder.encode(masterId, "UTF-8");
        } catch (Exception e) {
        }
        // Here the product code comes before the hash, unlike the find, import and update
        // templates, so the argument order follows this template.
        return context.getString(R.string.api_forgot_password, getSSORMarketBase(context),
                context.getString(R.string.product_code), md5Hash, urlEncodedMasterId);
    }

    /**
     * @return URL for fetching the server time
     */
    public static String getSSORServerTimeURL(Context context) {
        // Logs the same URL at verbose level, formatting the template a second time.
        Log.v("KESTREL", "serverTime: " + context.getString(R.string.ssor_getservertime, getSSORMarketBase(context)));
        return context.getString(R.string.ssor_getservertime, getSSORMarketBase(context));
    }

    public static String getSSOURL(Context context, String masterId, String endURL) {
        String md5Hash = "";
        String encodedMasterId = masterId;
        try {
            md5Hash = HttpClientHelper.md5Hash(masterId, context.getString(R.string.product_phrase));
            encodedMasterId = URLEncoder.encode(masterId, "UTF-8");
        } catch (Exception e) {
        }
        // endURL is passed without encoding, and the callback is built from base_url by
        // getSSOCallback.
        return context.getString(R.string.api_sso, getSSORMarketBase(context),
                context.getString(R.string.product_code), encodedMasterId, md5Hash,
                endURL, getSSOCallback(context));
    }

    public static String getUpdateConsumerURL(Context context, String masterId,
                                              String firstName, String lastName) {
        String md5Hash = "";
        String encodedMasterId = masterId;
        String urlEncodedFirstName = firstName;
        String urlEncodedLastName = lastName;
        try {
            // If firstName or lastName is null, encode throws and that field and any field after
            // it stay raw.
            md5Hash = HttpClientHelper.md5Hash(masterId, context.getString(R.string.product_phrase));
            encodedMasterId = URLEncoder.encode(masterId, "UTF-8");
            urlEncodedFirstName = URLEncoder.encode(firstName, "UTF-8");
            urlEncodedLastName = URLEncoder.encode(lastName, "UTF-8");
        } catch (Exception e) {
        }
        // The last argument is "n" for a null or empty last name and "y" otherwise; it is derived
        // from the raw lastName, not the encoded one.
        String getParamValue = TextUtils.isEmpty(lastName) ? "n" : "y";
        return context.getString(R.string.api_update, getSSORMarketBase(context),
                md5Hash, context.getString(R.string.product_code),
                encodedMasterId, urlEncodedFirstName, urlEncodedLastName, getParamValue);
    }

    private static String getDSSMarketBase(Context context) {
        return context.getString(R.string.dss_market_api_base);
    }

    private static String getSSOCallback(Context context) {
        // The callback template is filled with the base_url resource.
        return context.getString(R.string.api_sso_callback, context.getString(R.string.base_url));
    }

    private static String getSSORMarketBase(Context context) {
        return context.getString(R.string.market_api_base);
    }
}
