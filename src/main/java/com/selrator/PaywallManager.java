package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.regex.Pattern;

/**
 * What the paywall and login screens ask of the app: its SKUs, its login options, its texts and
 * its tracking.
 */
public interface PaywallManager {

    void trackPaywallView(Context context);

    List<String> getAvailableSkusForAccess();

    List<String> getAvailableSkusForPurchase();

    String getBaseEncryptionkey(Context context);

    void trackSubscriptionClicked();

    void trackPaywallShown();

    void trackPaywallDismissed();

    void trackRegistrationSelected();

    void trackRegistrationSubmittedView();

    void trackAuthenticationView();

    void trackForgotPasswordView();

    void trackRegistrationAttempt();

    void trackRegistrationSuccessful();

    void trackSignInAttempt();

    void trackSignInSuccessful();

    int getSocialLoginType();

    int getLogInViewType();

    Class<?> getNativeFacebookActivity();

    Intent getWebviewSocialLoginIntent(Context context, String provider);

    Pattern getRegistrationPasswordPattern();

    Pattern getPasswordPattern();

    String getAppSpecificLoginDescriptionPostLoginForExistingSubs(Context context, int logInActivityFeatureType);

    boolean shouldShowSkipInThankyouScreen();

    boolean shouldSetupAccountDescriptionsInRegistration();

    CharSequence getLogInTextInPurchaseScreen(Context context);

    boolean isTwitterLoginEnabled();

    /** The app's secret at the social network, which the account API asks for on a social sign-in. */
    String getFacebookSecretForAPI(Context context);

    /** Starts the web login (log-in view type 1); isRegistration opens its registration. */
    void startWebviewLoginFlow(Activity activity, boolean isRegistration);
}
