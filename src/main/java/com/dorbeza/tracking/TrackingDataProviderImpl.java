/*
 * Supplies analytics with reader state, reading most values on each call from the PaywallHelper
 * singleton (logged-in user, cached subscription, premium and login flags), plus night mode and
 * screen orientation from helpers built in the constructor. When the user, subscription or UUID is
 * absent, the string getters return an empty string and the access level falls back to
 * "no_access". The two rule counts and the zip code are fixed values.
 */
package com.dorbeza.tracking;

import android.content.Context;

import com.dorbeza.mainapp.PaywallManagerImpl;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.util.Preferences;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.flagship.analytics.TrackingDataProvider;
import com.evrerel.flagship.features.nightmode.NightModeManager;

public class TrackingDataProviderImpl implements TrackingDataProvider {

    /**
     * Held only for the orientation check in isPortrait.
     */
    private Context context;
    private NightModeManager nightModeManager;
    private PaywallManagerImpl manager;

    public TrackingDataProviderImpl(Context context) {
        this.context = context;
        // Built once per provider, so isNightMode asks the same manager on each call.
        this.nightModeManager = new NightModeManager(context);
        // Used only to turn the user's access level into a metering code in getaccessLevel.
        this.manager = new PaywallManagerImpl();
    }

    @Override
    public int getCurrentArticleCount() {
        return Preferences.getCurrentArticleCount();
    }

    @Override
    public int getCurrentArticleCountForRule1() {
        // Fixed at zero, as is the rule 2 count below.
        return 0;
    }

    @Override
    public int getCurrentArticleCountForRule2() {
        return 0;
    }

    @Override
    public String getLoggedInUserId() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        // With no logged-in user this gives an empty string.
        return user == null ? "" : user.getUserId();
    }

    @Override
    public String getProductId() {
        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        // Both subscription getters read the billing helper's cached subscription and give an
        // empty string when none is cached.
        return subscription == null ? "" : subscription.getReceiptNumber();
    }

    @Override
    public String getProductPrice() {
        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        return subscription == null ? "" : subscription.getStoreSKU();
    }

    @Override
    public String getSignInWith() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        return user == null ? "" : user.getSingedInThrough();
    }

    @Override
    public String getSubscriptionProvider() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        return user == null ? "" : user.getSubscriptionProvider();
    }

    @Override
    public String getUUID() {
        String uuid = PaywallHelper.getInstance().getLoggedInUserUuid();
        return uuid == null ? "" : uuid;
    }

    @Override
    public String getZipCode() {
        return "";
    }

    @Override
    public String getaccessLevel() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        // Without a logged-in user the manager is not asked, and "no_access" is reported directly.
        return user == null ? "no_access" : (manager.getMeteringCode(user.getAccessLevel()));
    }

    @Override
    public boolean isNightMode() {
        return nightModeManager.getImmediateNightModeStatus();
    }

    @Override
    public boolean isPortrait() {
        return UIUtil.isInPortrait(context);
    }

    @Override
    public boolean isPremiumUser() {
        return PaywallHelper.getInstance().isPremiumUser();
    }

    @Override
    public boolean isWpUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }
}
