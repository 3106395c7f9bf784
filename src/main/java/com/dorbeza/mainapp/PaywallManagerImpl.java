/*
 * Supplies the app-specific settings the shared paywall manager asks for. SKU lists come from the
 * app's paywall config, and the billing public key comes from a string resource. It also provides
 * the registration password rule, the social web-login intent, the choice of post-login thank-you
 * text and a styled "have account" prompt. The only tracking hook that reports anything is the
 * paywall view, sent through AnalyticsUtils.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.paywall.ui.SocialWebLoginActivity;
import com.main.paywall.PaywallHelper;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.model.User;
import com.selrator.AbstractBasePaywallManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;

import java.util.List;
import java.util.regex.Pattern;

public class PaywallManagerImpl extends AbstractBasePaywallManager {

    private AnalyticsUtils analyticsUtils;

    @Override
    public void trackPaywallView(Context context) {
        Log.d("GATracking", "trackPaywallView");
        // The field is replaced with a new AnalyticsUtils on each paywall view, bound to that
        // call's context.
        analyticsUtils =new AnalyticsUtils(context);
        analyticsUtils.trackEventPawallView();
    }
    /**
     * The two lookaheads require at least one ASCII letter and one digit, and [\s\S]{6,} requires
     * six or more characters of any kind, whitespace included. "abc123" matches, "abcdef" fails
     * for lack of a digit, and "a1" fails for being too short.
     */
    private static final Pattern REGISTRATION_PASSWORD_REGEX_PATTERN =
            Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)([\\s\\S]){6,}$");

    private static final Pattern PASSWORD_REGEX_PATTERN =
            null;

    @Override
    public List<String> getAvailableSkusForAccess() {
        // This reads through the static LatApp.instance, so the app must be created and its config
        // must contain a paywall section before this is called.
        return  LatApp.instance.getConfigManager().getAppConfig().getPaywall().getValidSkusForAccess();
    }

    @Override
    public List<String> getAvailableSkusForPurchase() {
        return LatApp.instance.getConfigManager().getAppConfig().getPaywall().getValidSkusForPurchase();
    }

    @Override
    public String getBaseEncryptionkey(Context context) {
        return context.getString(R.string.app_base64_public_key);
    }

    @Override
    public void trackSubscriptionClicked() {

    }

    @Override
    public void trackPaywallShown() {

    }

    @Override
    public void trackPaywallDismissed() {

    }

    @Override
    public void trackRegistrationSelected() {

    }

    @Override
    public void trackRegistrationSubmittedView() {

    }

    @Override
    public void trackAuthenticationView() {

    }

    @Override
    public void trackForgotPasswordView() {

    }

    @Override
    public void trackRegistrationAttempt() {

    }

    @Override
    public void trackRegistrationSuccessful() {

    }

    @Override
    public void trackSignInAttempt() {

    }

    @Override
    public void trackSignInSuccessful() {

    }

    @Override
    public int getSocialLoginType() {
        return 1;
    }

    @Override
    public int getLogInViewType() {
        return 0;
    }

    @Override
    public Class<?> getNativeFacebookActivity() {
        return null;
    }

    @Override
    public Intent getWebviewSocialLoginIntent(Context context, String provider) {
        Intent intent = new Intent(context, SocialWebLoginActivity.class);
        // SocialWebLoginActivity must read the provider under this same "extras_provider" key.
        intent.putExtra("extras_provider", provider);

        return intent;
    }

    @Override
    public Pattern getRegistrationPasswordPattern() {
        return REGISTRATION_PASSWORD_REGEX_PATTERN;
    }

    @Override
    public Pattern getPasswordPattern() {
        return PASSWORD_REGEX_PATTERN;
    }

    @Override
    public String getAppSpecificLoginDescriptionPostLoginForExistingSubs(Context context, int logInActivityFeatureType) {
        User user = PaywallHelper.getInstance().getLoggedInUser();

        // A null user counts as not app-only. A logged-in user with a null subscription provider
        // would throw here.
        boolean isAppOnlyUser = user != null && user.getSubscriptionProvider().equals("APPSTORE-APPONLY") ? true : false;

        // The checks run in order. The app-only text wins if the SKU check or the app-only flag
        // matches. Otherwise feature type 3 picks the generic text, and any other type picks the
        // logged-in-subscribed text. For example, a store subscriber with a non-matching SKU and
        // type 3 gets thankyou_text_generic.
        int strId = (PaywallHelper.getInstance().isSkuEqualsTo("471197198") || isAppOnlyUser)
                ? R.string.thankyou_text_generic_app_only
                :   logInActivityFeatureType == 3
                ?  R.string.thankyou_text_generic
                  :   R.string.thankyou_text_logged_in_subscribed;


        return context.getString(strId);
    }

    @Override
    public boolean shouldShowSkipInThankyouScreen() {
        return true;
    }

    @Override
    public boolean shouldSetupAccountDescriptionsInRegistration() {
        return true;
    }

    @Override
    public CharSequence getLogInTextInPurchaseScreen(Context context) {
        // The link colour is resolved through ContextCompat for the given context, so it follows
        // that context's theme and resources.
        TextFormatter.TextStyle blue_url = new TextFormatter.TextStyle(ContextCompat.getColor(context, com.selrator.maincontroller.R.color.link),
                 false,
                 0, true);
        // The whole "have account" string is a single part styled with that link style.
        return new TextFormatter()
                .parts(context.getString(com.selrator.maincontroller.R.string.have_account)
                       )
                .format(blue_url);
    }

    @Override
    public boolean isTwitterLoginEnabled() {
        return true;
    }
}
