package com.main.paywall;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.SessionCookieInterceptor;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.util.NavigaHelper;
import com.main.paywall.util.Preferences;
import com.selrator.config.AppConfig;

/**
 * The paywall's state: who is signed in, what was bought on this device, and the article meter.
 * init must run (at application start) before anything else is asked.
 */
public class PaywallHelper {

    private static final String ACCESS_ALL = "all_access";
    private static final String ACCESS_REGISTERED = "registered";
    private static final String PAID_ONLY = "paidOnly";
    private static final String NAVIGA_SIGNATURE = "NavigaSub";

    private static final PaywallHelper instance = new PaywallHelper();

    private Context context;
    private PaywallConfig paywallConfig;
    private AppConfig appConfig;
    private String base64Key;
    private IAPIManager apiManager;
    private final BillingHelper billingHelper = new BillingHelper();
    private final AccessHelper accessHelper = new AccessHelper();

    public static PaywallHelper getInstance() {
        return instance;
    }

    public void init(Context context, PaywallConfig paywallConfig, AppConfig appConfig, String base64Key,
                     IAPIManager apiManager) {
        this.context = context.getApplicationContext();
        this.paywallConfig = paywallConfig;
        this.appConfig = appConfig;
        this.base64Key = base64Key;
        this.apiManager = apiManager;
        DataHelper.init(this.context);
        Preferences.init(this.context, paywallConfig == null ? 0 : paywallConfig.getMaxArticleCount(),
                paywallConfig == null ? 0 : paywallConfig.getMeterPeriodDays());
    }

    public IAPIManager getAPIManager() {
        return apiManager;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public AccessHelper getAccessHelper() {
        return accessHelper;
    }

    public GoogleSignInHelper getGoogleSignInHelper() {
        return GoogleSignInHelper.getInstance(context);
    }

    public User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

    public String getLoggedInUserUuid() {
        User user = getLoggedInUser();
        return user == null ? null : user.getUuid();
    }

    public boolean isUserLoggedIn() {
        return getLoggedInUser() != null;
    }

    private boolean signedInThrough(String vendor) {
        User user = getLoggedInUser();
        return user != null && vendor.equalsIgnoreCase(user.getSingedInThrough());
    }

    public boolean isAuth0Login() {
        return signedInThrough("AUTH0_WEBVIEW");
    }

    public boolean isFacebookLogin() {
        return signedInThrough("FACEBOOK") || signedInThrough("FACEBOOK_WEBVIEW");
    }

    public boolean isTwitterLogin() {
        return signedInThrough("TWITTER") || signedInThrough("TWITTER_WEBVIEW");
    }

    /**
     * A subscriber: an account with all access that hasn't expired, or an active subscription
     * bought on this device.
     */
    public boolean isPremiumUser() {
        User user = getLoggedInUser();
        if (user != null && ACCESS_ALL.equals(user.getAccessLevel())
                && (user.getAccessExpiry() == 0 || user.getAccessExpiry() > System.currentTimeMillis())) {
            return true;
        }
        return hasActiveDeviceSubscription();
    }

    /**
     * Whether the subscription bought on this device came from the store (not the entitlement
     * service).
     */
    public boolean isAppSubscription() {
        Subscription subscription = billingHelper.getCachedSubscription();
        return subscription != null && !NAVIGA_SIGNATURE.equalsIgnoreCase(subscription.getSignature());
    }

    public boolean isSkuEqualsTo(String sku) {
        Subscription subscription = billingHelper.getCachedSubscription();
        return subscription != null && sku != null && sku.equals(subscription.getStoreSKU());
    }

    public boolean hasActiveDeviceSubscription() {
        return billingHelper.isSubscriptionActive();
    }

    public boolean hasActiveUnlinkedDeviceSubscription() {
        Subscription subscription = billingHelper.getCachedSubscription();
        return hasActiveDeviceSubscription() && TextUtils.isEmpty(subscription.getSubUUID());
    }

    /**
     * Links an active store subscription of this device to the signed-in account and records it
     * with the entitlement service.
     */
    public void linkDeviceSubscriptionIfNeeded() {
        User user = getLoggedInUser();
        if (user == null || !hasActiveUnlinkedDeviceSubscription()) {
            return;
        }
        Subscription s = billingHelper.getCachedSubscription();
        DataHelper.saveSubscription(new Subscription(s.getReceiptInfo(), s.getReceiptNumber(), s.getStoreSKU(),
                s.getSignature(), user.getUuid(), s.getPurchaseToken(), s.getExpirationDate(), s.getStartDate(),
                s.getTransactionDate(), s.isVerified(), s.isSynced()));
        DataHelper.setUser(new User(user.getUserId(), user.getUuid(), user.getUuid2(), user.getDisplayName(),
                user.getAccessLevel(), user.getAccessExpiry(), user.getSingedInThrough(),
                user.getSubscriptionProvider(), user.getExtra1(), true));
        if (NavigaHelper.getInstance() != null) {
            NavigaHelper.getInstance().navigaCreateSubscription(user.getUuid(), s.getReceiptInfo());
        }
    }

    /**
     * A store subscription not yet recorded with the entitlement service is recorded for the
     * signed-in account.
     */
    public void verifyDeviceSubscriptionIfNeeded() {
        Subscription s = billingHelper.getCachedSubscription();
        User user = getLoggedInUser();
        if (s != null && !s.isSynced() && user != null && NavigaHelper.getInstance() != null) {
            NavigaHelper.getInstance().navigaCreateSubscription(user.getUuid(), s.getReceiptInfo());
        }
    }

    /**
     * Keeps a store purchase as this device's subscription.
     */
    public void updateLocalStrorage(Purchase purchase, boolean verified, boolean synced) {
        String sku = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
        DataHelper.saveSubscription(new Subscription(purchase.getOriginalJson(), purchase.getOrderId(), sku,
                purchase.getSignature(), getLoggedInUserUuid(), purchase.getPurchaseToken(), 0,
                purchase.getPurchaseTime(), purchase.getPurchaseTime(), verified, synced));
    }

    /**
     * Replaces the signed-in user's details, keeping how the user signed in.
     */
    public void updateUser(CommonUser user) {
        User current = getLoggedInUser();
        DataHelper.setPaywallUser(user, current == null ? "MIGRATION" : current.getSingedInThrough());
    }

    /**
     * The entitlement service's answer for the signed-in account.
     */
    public void onEntitlementChanged(boolean subscriber, long expiry) {
        User user = getLoggedInUser();
        if (user != null) {
            DataHelper.setUser(new User(user.getUserId(), user.getUuid(), user.getUuid2(), user.getDisplayName(),
                    subscriber ? ACCESS_ALL : ACCESS_REGISTERED, expiry, user.getSingedInThrough(),
                    subscriber ? NAVIGA_SIGNATURE : user.getSubscriptionProvider(), user.getExtra1(), user.isLinked()));
        }
    }

    public void cleanUsers() {
        DataHelper.cleanupUser();
    }

    public String getSessionCookie() {
        SessionCookieInterceptor interceptor = new SessionCookieInterceptor();
        interceptor.setContext(context);
        String cookie = interceptor.retrieveSessionCookie();
        return TextUtils.isEmpty(cookie) ? null : cookie;
    }

    /**
     * The login reminder is for someone who bought a subscription on this device but has no
     * account signed in.
     */
    public boolean shouldShowLoginReminder() {
        return !isUserLoggedIn() && hasActiveDeviceSubscription();
    }

    /**
     * The meter: true when this article may not be read. Off when the paywall is off or for a
     * subscriber; a subscriber-only article is always blocked for others; any other article counts
     * once per period until the period's limit is used up.
     */
    public boolean isAtLimit(ArticleMeta meta) {
        if (paywallConfig == null || !paywallConfig.isTurnedOn() || isPremiumUser()) {
            return false;
        }
        if (PAID_ONLY.equals(meta.getAccessLevel())) {
            return true;
        }
        return !Preferences.countArticle(meta.getContentUrl());
    }

    /**
     * What was bought on this device.
     */
    public static class BillingHelper {

        public Subscription getCachedSubscription() {
            return DataHelper.getCachedSubscription();
        }

        /**
         * A verified subscription is active while it hasn't expired (0: no end known).
         */
        public boolean isSubscriptionActive() {
            Subscription subscription = getCachedSubscription();
            return subscription != null && subscription.isVerified()
                    && (subscription.getExpirationDate() == 0 || subscription.getExpirationDate() > System.currentTimeMillis());
        }
    }

    /**
     * The signed-in user's access.
     */
    public static class AccessHelper {

        public boolean isPreminumUser() {
            return PaywallHelper.getInstance().isPremiumUser();
        }
    }
}
