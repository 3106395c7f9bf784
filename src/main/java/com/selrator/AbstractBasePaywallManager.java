package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's paywall manager: the app supplies the answers, the base the social secret
 * and the web login.
 */
public abstract class AbstractBasePaywallManager implements PaywallManager {

    /**
     * The app's secret is not in this source; this placeholder stands where it goes.
     */
    @Override
    public String getFacebookSecretForAPI(Context context) {
        return "YOUR_FACEBOOK_APP_SECRET";
    }

    /** The metering code that analytics report for an account's access level: the level itself, "no_access" for none. */
    public String getMeteringCode(String accessLevel) {
        return accessLevel == null || accessLevel.isEmpty() ? "no_access" : accessLevel;
    }

    /**
     * The web login is the app's social web login page, opened on the registration when asked.
     */
    @Override
    public void startWebviewLoginFlow(Activity activity, boolean isRegistration) {
        Intent intent = getWebviewSocialLoginIntent(activity, isRegistration ? "REGISTRATION_WEBVIEW" : "LOGIN_WEBVIEW");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
