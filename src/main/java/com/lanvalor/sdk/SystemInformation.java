/*
 * Gathers, once per process, a snapshot of app, device, locale, advertising-ID and screen facts
 * into one shared SystemInformation. build fills a fresh object through its setters and
 * substitutes fixed placeholder strings when package info, the advertising ID or the device model
 * cannot be read. Only then does it store the object in the static instance, so later calls return
 * that same object without reading anything again. Callers read the values through the getters;
 * the setters stay public, so the shared object can still be changed after it is built.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * Singleton class to store information about an app's system information.
 * This includes any information useful in determining an app's placement or advertising
 * opportunities in addition to which device we're running on
 */
public class SystemInformation {
    private static final String TAG = SystemInformation.class.getSimpleName();
    /**
     * Stays null until build finishes; once it is non-null, build skips all collection.
     */
    private static SystemInformation instance;

    private String lanvalorApplicationID;
    private String appBundleId;
    private String appBundleVersion;
    private String vendorId;
    private String language;
    private String locale;
    private String OSVersion;
    private String OSName;
    private String deviceModel;
    private String IDFA;
    private boolean limitAdTrackingEnabled;
    private int screenDensity;
    private int screenWidth;
    private int screenHeight;

    /**
     * Builds the singleton instance of SystemInformation if necessary.
     * The instance is only published once it has been fully populated.
     * @param context Context in order to retrieve information
     * @return SystemInformation instance
     */
    public static SystemInformation build(final Context context) {
        // Collection runs only while no instance exists, so the Context passed on any later call
        // is ignored.
        if (instance == null) {
            SystemInformation information = new SystemInformation();
            information.setLanvalorApplicationID(Lanvalor.getAppId());
            information.setAppBundleId(context.getPackageName());

            // Placeholders kept when getPackageInfo throws NameNotFoundException, so that failure
            // never leaves the version or vendor fields unset.
            String tempAppBundleVersion = "unknown_bundle_version";
            String tempVendorId = "unknown_vendor_id";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                tempAppBundleVersion = pInfo.versionName; // app bundle version
                // sharedUserId is null for a package that declares none, hence the fallback to the
                // placeholder.
                tempVendorId = (pInfo.sharedUserId == null) ? "unknown_vendor_id" : pInfo.sharedUserId; // Vendor ID
            } catch (PackageManager.NameNotFoundException e) {
                YMLogger.w(TAG, "Error retrieving PackageInfo");
            }

            information.setAppBundleVersion(tempAppBundleVersion);
            information.setVendorId(tempVendorId);

            Locale defaultLocale = Locale.getDefault();
            information.setLanguage(defaultLocale.getLanguage()); // language - ISO language
            // getISO3Country gives the three-letter country code, e.g. a locale with country US
            // gives USA; a locale without a country gives an empty string.
            information.setLocale(defaultLocale.getISO3Country()); // Locale - ISO3 Country Code
            // The integer API level is stored as text, e.g. 28 becomes the string 28.
            information.setOSVersion("" + Build.VERSION.SDK_INT); // OS Version

            information.setOSName(Build.VERSION.RELEASE);
            information.setDeviceModel(getModelName());

            // Determine Google Play Services ID Parameters
            AdvertisingIdClient.Info idInfo = null;
            try {
                // getAdvertisingIdInfo blocks on Google Play services; any exception it throws,
                // including the one it raises on the main thread, leaves idInfo null and the
                // defaults below in place.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                YMLogger.i(TAG, "Obtained IDFA info from Google play services.");
            } catch (Exception e) {
                YMLogger.e(TAG, "Error retrieving AdvertisingInfo", e);
            }

            // Without info, the tracking limit stays false and the ID becomes unknown_idfa; info
            // with a null ID still supplies its limit flag.
            String advertId = null;
            boolean limitAdTracking = false;
            if (idInfo != null) {
                limitAdTracking = idInfo.isLimitAdTrackingEnabled(); // device ad tracking limit
                if (idInfo.getId() != null) {
                    advertId = idInfo.getId();
                }
            }

            // Set variables in SystemInformation
            information.setLimitAdTrackingEnabled(limitAdTracking);
            information.setIDFA((advertId == null) ? "unknown_idfa" : advertId);

            // Obtain screen display metrics
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The cast truncates the density scale, e.g. 2.625 becomes 2 and 0.75 becomes 0.
            information.setScreenDensity((int) displayMetrics.density);
            information.setScreenWidth(displayMetrics.widthPixels);
            information.setScreenHeight(displayMetrics.heightPixels);
            // Assigned last, so instance is non-null only after every field has been set.
            instance = information;
        }

        return instance;
    }

    /**
     * Prefixes the model with the manufacturer unless it already starts with it: manufacturer Acme
     * with model X1 gives Acme X1, while model Acme X1 is returned unchanged. A null model gives
     * unknown_model.
     */
    private static String getModelName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model == null || !model.startsWith(manufacturer)) {
            if (manufacturer != null && model != null) {
                model = manufacturer + " " + model;
            } else {
                model = "unknown_model";
            }
        }
        return model;
    }

    // Getters & Setters

    public String getAppBundleId() {
        return appBundleId;
    }

    public String getAppBundleVersion() {
        return appBundleVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getIDFA() {
        return IDFA;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    public String getOSName() {
        return OSName;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public int getScreenDensity() {
        return screenDensity;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getLanvalorApplicationID() {
        return this.lanvalorApplicationID;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    public void setAppBundleId(String appBundleId) {
        this.appBundleId = appBundleId;
    }

    public void setAppBundleVersion(String appBundleVersion) {
        this.appBundleVersion = appBundleVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setIDFA(String IDFA) {
        this.IDFA = IDFA;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLimitAdTrackingEnabled(boolean limitAdTrackingEnabled) {
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOSName(String OSName) {
        this.OSName = OSName;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setLanvalorApplicationID(String lanvalorApplicationID) {
        this.lanvalorApplicationID = lanvalorApplicationID;
    }
}
