/*
 * Abstract paywall manager whose every override simply calls the AbstractBasePaywallManager
 * version, so all paywall behaviour comes from the base class. Four of them, the session cookie,
 * metering code, limit check and blocking-activity intent, are final and cannot be changed by
 * subclasses. The rest, covering login options, password patterns, registration screens and
 * tracking events, stay open for a concrete subclass to override.
 */
package com.evrerel.sdk;

import android.content.Context;
import android.content.Intent;

import com.selrator.AbstractBasePaywallManager;
import com.selrator.PaywallArticleMeta;

import java.util.regex.Pattern;

public abstract class WapoPaywallManager extends AbstractBasePaywallManager {

    /**
     * Final, so subclasses cannot alter the session cookie, which comes from the base class.
     */
    @Override
    public final String getSessionCookie() {
        return super.getSessionCookie();
    }

    @Override
    public final String getMeteringCode(String s) {
        return super.getMeteringCode(s);
    }

    /**
     * Final like the cookie and metering code, so the limit decision for an article is always the
     * base class's.
     */
    @Override
    public final boolean isAtLimit(PaywallArticleMeta meta) {
        return super.isAtLimit(meta);
    }

    @Override
    public Class<?> getNativeFacebookActivity() {
        return super.getNativeFacebookActivity();
    }

    /**
     * Final; the intent that blocks a paywalled article at targetUrl is always the base class's.
     */
    @Override
    public final Intent getBlockingActivityIntent(Context context, String targetUrl) {
        return super.getBlockingActivityIntent(context, targetUrl);
    }

    @Override
    public CharSequence getLogInTextInPurchaseScreen(Context context) {
        return super.getLogInTextInPurchaseScreen(context);
    }

    @Override
    public boolean isTwitterLoginEnabled() {
        return super.isTwitterLoginEnabled();
    }

    @Override
    public int getSocialLoginType() {
        return super.getSocialLoginType();
    }

    @Override
    public int getLogInViewType() {
        return super.getLogInViewType();
    }

    @Override
    public Intent getWebviewSocialLoginIntent(Context context, String type) {
        return super.getWebviewSocialLoginIntent(context, type);
    }

    /**
     * The login and registration password patterns can be overridden separately, so the two
     * screens may validate passwords by different rules.
     */
    @Override
    public Pattern getPasswordPattern() {
        return super.getPasswordPattern();
    }

    @Override
    public Pattern getRegistrationPasswordPattern() {
        return super.getRegistrationPasswordPattern();
    }

    @Override
    public boolean shouldSetupAccountDescriptionsInRegistration() {
        return super.shouldSetupAccountDescriptionsInRegistration();
    }

    @Override
    public String getAppSpecificLoginDescriptionPostLoginForExistingSubs(Context context, int numberOfAccounts) {
        return super.getAppSpecificLoginDescriptionPostLoginForExistingSubs(context, numberOfAccounts);
    }

    @Override
    public boolean shouldShowSkipInThankyouScreen() {
        return super.shouldShowSkipInThankyouScreen();
    }

    /**
     * The tracking hooks from here down only forward to the base class; a subclass that overrides
     * one replaces the base behaviour unless it calls super.
     */
    @Override
    public void trackPaywallShown() {
        super.trackPaywallShown();
    }

    @Override
    public void trackPaywallDismissed() {
        super.trackPaywallDismissed();
    }

    @Override
    public void trackSubscriptionClicked() {
        super.trackSubscriptionClicked();
    }

    @Override
    public void trackRegistrationSelected() {
        super.trackRegistrationSelected();
    }

    @Override
    public void trackAuthenticationView() {
        super.trackAuthenticationView();
    }

    @Override
    public void trackForgotPasswordView() {
        super.trackForgotPasswordView();
    }

    @Override
    public void trackRegistrationSubmittedView() {
        super.trackRegistrationSubmittedView();
    }

    @Override
    public void trackRegistrationAttempt() {
        super.trackRegistrationAttempt();
    }

    @Override
    public void trackSignInSuccessful() {
        super.trackSignInSuccessful();
    }

    @Override
    public void trackRegistrationSuccessful() {
        super.trackRegistrationSuccessful();
    }

    @Override
    public void trackPaywallView() {
        super.trackPaywallView();
    }
}
