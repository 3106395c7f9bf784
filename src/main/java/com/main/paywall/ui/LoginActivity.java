/*
 * Hosts the paywall's sign-in and registration screens and routes each login route toward a common
 * finish. onCreate either starts an Auth0 web login right away, when the app config enables Auth0,
 * or inflates a two-tab layout whose toggles swap LoginFragment and EmailRegistrationFragment. The
 * fragments call back through their Interaction interfaces. Email, Google and FB logins reach the
 * paywall API, while the native FB and webview social flows come back through onActivityResult.
 * Successful API logins store the user through DataHelper and go through launchTopicAPI, webview
 * results go straight to topic syncing, and Auth0 skips topics; each route aims to end in
 * loginNavigationFlow, which opens ThankYouActivity and finishes this activity.
 */
package com.main.paywall.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.main.paywall.GoogleSignInHelper;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.login.LoginResultData;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.network.model.GetTopics;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;
import com.selrator.ReachabilityUtil;
import com.selrator.config.AppConfig;
import com.selrator.config.Auth0Config;
import com.selrator.maincontroller.R;
import com.selrator.settings.BasePrefUtils;
import com.selrator.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as the single callback target for every login, restore, registration and confirm fragment,
 * so fragments never call the API layer themselves and all dialogs, progress and navigation are
 * decided here.
 */
public class LoginActivity extends BaseFragmentActivity implements
        LoginFragment.Interaction, PasswordRestoreFragment.Interaction, RegistrationFragment.Interaction,
        EmailRegistrationFragment.Interaction, EmailConfirmFragment.Interaction {

    /**
     * Intent extra key read in onCreate: 1 opens the registration tab and any other value opens
     * the login tab; in Auth0 mode the value is read but has no effect, because
     * toggleLoginRegisterState goes straight to Auth0.
     */
    public static final String VIEW_TYPE = "screen_type";
    /**
     * Passed to the native FB activity as "param.result"; onActivityResult accepts this or
     * RESULT_FB_REGISTER as a success result code and uses it to choose the sign-in or
     * registration tracking event.
     */
    public static final int RESULT_FB_LOGIN = 200;
    public static final int RESULT_FB_REGISTER = 201;

    /**
     * Set to true in loginNavigationFlow when the user turns out to be premium, and to false
     * otherwise.
     */
    private boolean shouldUnblockUser = false;
    /**
     * Non-null only in Auth0 mode; toggleLoginRegisterState uses its nullness as the switch
     * between the Auth0 route and the tab layout.
     */
    private Auth0Config auth0Config;
    /**
     * Built from the config's client id and domain; loginWithAuth0 dereferences both Auth0 fields,
     * so it must only run after this setup in Auth0 mode.
     */
    private Auth0 auth0Provider;

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig appConfig = ((IMainApp) getApplication()).getConfigManager().getAppConfig();
        // In Auth0 mode no layout is set, so the toggle buttons do not exist;
        // toggleLoginRegisterState touches them only in its non-Auth0 branches.
        if (appConfig.isAuth0()) {
            auth0Config = appConfig.getAuth0();
            auth0Provider = new Auth0(auth0Config.getClientId(), auth0Config.getDomain());
            toggleLoginRegisterState(getIntent().getIntExtra(VIEW_TYPE, 1));
        } else {
            // The layout must be inflated before toggleLoginRegisterState runs, because that
            // method looks up the register and login toggle buttons by id.
            setContentView(R.layout.activity_login_register);
            initToolbar(null);
            Intent launchIntent = getIntent();
            // Defaults to 0, so a launch without the extra shows the login tab.
            toggleLoginRegisterState(launchIntent.getIntExtra(VIEW_TYPE, 0));
            findViewById(R.id.register_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginRegisterState(1);
                }
            });
            findViewById(R.id.login_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLoginRegisterState(0);
                }
            });
        }
    }

    @Override
    public void gotoLogin() {
        openFragment(new LoginFragment(), false);
    }

    @Override
    public void gotoRestorePassword() {
        openFragment(new PasswordRestoreFragment(), false);
    }

    @Override
    public void gotoSignUp() {
        openFragment(new RegistrationFragment(), false);
    }

    /**
     * Shows progress until the server answers. A failure shows a dialog that leaves the activity
     * open, and success is passed to the restore fragment only if it is still the fragment on
     * screen.
     */
    @Override
    public void submitEmailForPasswordRestore(String email) {
        showProgress(true);
        PaywallHelper.getInstance().getAPIManager().forgotPassword(email, new IResponseListener() {
            @Override
            public void onFailure(String failureMessage) {
                showProgress(false);
                updateUI(failureMessage, false, null, false);
            }

            @Override
            public void onSuccess(IDefaultAPIResponse response) {
                showProgress(false);
                Fragment fragment = getCurrentAppFragment();
                if (fragment instanceof PasswordRestoreFragment) {
                    ((PasswordRestoreFragment) fragment).submittedEmailForPassportRestore();
                }
            }
        });
    }

    @Override
    public void registerWith(LoginHelper helper) {
        // Social routes depend on getSocialLoginType: 0 starts the native FB activity, 1 opens a
        // webview intent, and any other value does nothing. TWITTER reacts only to 1. The
        // registration-selected event is tracked after the switch even when nothing was started,
        // for example when offline.
        switch (helper.provider) {
            case EMAIL:
                openFragment(new EmailRegistrationFragment(), false);
                break;
            case FB:
                // 0 = native login, 1 = web view login
                final int paywallActionObjective = ((IMainApp) getApplication()).
                        getMainAppController().getPaywallManager().getSocialLoginType();
                if (paywallActionObjective == 0) {
                    startFacebook(RESULT_FB_REGISTER);
                } else if (paywallActionObjective == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                        Intent intent = ((IMainApp) getApplication()).getMainAppController().getPaywallManager()
                                .getWebviewSocialLoginIntent(this, "FACEBOOK_WEBVIEW");
                        // Request code 101 marks a webview social flow; onActivityResult starts
                        // topic syncing for it whatever resultCode comes back.
                        startActivityForResult(intent, 101);
                    } else {
                        Toast.makeText(LoginActivity.this, "An internet is required for this feature",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TWITTER:
                final int paywallActionObjectiveTwitter = ((IMainApp) getApplication()).
                        getMainAppController().getPaywallManager().getSocialLoginType();
                if (paywallActionObjectiveTwitter == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                        Intent intent = ((IMainApp) getApplication()).getMainAppController().getPaywallManager()
                                .getWebviewSocialLoginIntent(this, "TWITTER_WEBVIEW");
                        startActivityForResult(intent, 101);
                    } else {
                        Toast.makeText(LoginActivity.this, "An internet is required for this feature",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSelected();
    }

    /**
     * Starts a login for the chosen provider. EMAIL and GOOGLE answer through listeners that
     * either show a failure dialog or store the user with loginOnSuccess; FB and TWITTER start
     * other activities; AUTH0 opens the hosted sign-in screen.
     */
    @Override
    public void connectForLogin(final LoginHelper helper) {
        switch (helper.provider) {
            case EMAIL:
                PaywallHelper.getInstance().getAPIManager().login(helper.emailId, helper.password, new IResponseListener() {
                    @Override
                    public void onFailure(String failureMessage) {
                        String message = getString(R.string.login_failure_message);
                        // The localized failure text wins unless the resource is empty. For
                        // example, with an empty resource and a server message "Invalid password",
                        // the dialog shows "Invalid password".
                        final String finalMessage = message.isEmpty() ? failureMessage : message;
                        updateUI(finalMessage, false, getString(R.string.login_action), false);
                    }

                    @Override
                    public void onSuccess(IDefaultAPIResponse response) {
                        loginOnSuccess(response, LoginHelper.Provider.EMAIL.name());
                        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
                    }
                });
                break;
            case FB: {
                final int paywallActionObjective = ((IMainApp) getApplication()).
                        getMainAppController().getPaywallManager().getSocialLoginType();
                if (paywallActionObjective == 0) {
                    startFacebook(RESULT_FB_LOGIN);
                } else if (paywallActionObjective == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                        Intent intent = ((IMainApp) getApplication()).getMainAppController().getPaywallManager()
                                .getWebviewSocialLoginIntent(this, "FACEBOOK_WEBVIEW");
                        startActivityForResult(intent, 101);
                    } else {
                        Toast.makeText(LoginActivity.this, "An internet is required for this feature",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case TWITTER: {
                final int paywallActionObjectiveTwitter = ((IMainApp) getApplication()).
                        getMainAppController().getPaywallManager().getSocialLoginType();
                if (paywallActionObjectiveTwitter == 1) {
                    if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                        Intent intent = ((IMainApp) getApplication()).getMainAppController().getPaywallManager()
                                .getWebviewSocialLoginIntent(this, "TWITTER_WEBVIEW");
                        startActivityForResult(intent, 101);
                    } else {
                        Toast.makeText(LoginActivity.this, "An internet is required for this feature",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case GOOGLE:
                // Connectivity is checked before progress is shown, so an offline tap only shows a
                // toast and leaves no spinner open.
                if (ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
                    showProgress(true);
                    // onActivityResult forwards RC_GOOGLE_SIGN_IN results to the helper's
                    // handleActivityResult; this listener gets the outcome through the helper.
                    PaywallHelper.getInstance().getGoogleSignInHelper().signIn(LoginActivity.this, new IResponseListener() {
                        @Override
                        public void onFailure(String failureMessage) {
                            String message = getString(R.string.login_failure_message);
                            final String finalMessage = message.isEmpty() ? failureMessage : message;
                            updateUI(finalMessage, false, getString(R.string.login_action), false);
                        }

                        @Override
                        public void onSuccess(IDefaultAPIResponse response) {
                            loginOnSuccess(response, LoginHelper.Provider.GOOGLE.name());
                            ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
                        }
                    });
                } else {
                    Toast.makeText(LoginActivity.this, "An internet is required for this feature",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case AUTH0:
                loginWithAuth0("signIn");
                break;
        }
    }

    /**
     * Registration-submitted is tracked before the provider check, so Auth0 sign-ups are counted
     * too. For AUTH0 the hosted page opens on its sign-up screen instead of the API signup.
     */
    @Override
    public void connectForResgistration(final LoginHelper helper) {
        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSubmittedView();
        if (helper.provider == LoginHelper.Provider.AUTH0) {
            loginWithAuth0("signUp");
            return;
        }
        PaywallHelper.getInstance().getAPIManager().signup(helper.firstName, helper.lastName,
                helper.emailId, helper.password, helper.zipCode, new IResponseListener() {
            @Override
            public void onFailure(String failureMessage) {
                updateUI(failureMessage, false, getString(R.string.resgister_action), false);
            }

            @Override
            public void onSuccess(IDefaultAPIResponse response) {
                ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSuccessful();
                // A CommonUser response with shouldSignInDirectly set is treated like a login: the
                // user is stored and the topic sync starts. Any other response leads to the
                // email-confirmation screen.
                if (response instanceof CommonUser) {
                    CommonUser user = (CommonUser) response;
                    if (user.shouldSignInDirectly) {
                        loginOnSuccess(response, LoginHelper.Provider.EMAIL.name());
                        return;
                    }
                }
                Fragment fragment = getCurrentAppFragment();
                // Resets the registration form's button state before it is replaced, in case the
                // form is still shown.
                if (fragment instanceof EmailRegistrationFragment) {
                    ((EmailRegistrationFragment) fragment).updateUI(false, "");
                }
                openFragment(new EmailConfirmFragment(), false);
            }
        });
    }

    @Override
    public void cancelRegistration() {
        openFragment(new LoginFragment(), false);
    }

    @Override
    public void setTitle(String title) {
        initToolbar(title);
    }

    @Override
    public void showProgress(final boolean toShow) {
        openProgressDialogFragment(toShow);
    }

    @Override
    public void resendLink() {
        // Shows a confirmation only; because shouldFinishActivity is true, pressing Ok closes the
        // activity with RESULT_CANCELED.
        updateUI("Link was resent!", false, null, true);
    }

    /**
     * Returns null once the activity is finishing, so callers must handle a null pattern.
     */
    @Override
    public Pattern getPasswordPatternFromClient() {
        if (!isFinishing()) {
            return ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getPasswordPattern();
        }
        return null;
    }

    @Override
    public Pattern getRegistrationPasswordPatternFromClient() {
        if (!isFinishing()) {
            Pattern value = ((IMainApp) getApplication()).getMainAppController().getPaywallManager()
                    .getRegistrationPasswordPattern();
            return value;
        }
        return null;
    }

    /**
     * Opens the app's native FB activity and passes the requested outcome code through as
     * "param.result" so it can be echoed back. Nothing happens when the activity is finishing, or
     * when no activity matches, because the ActivityNotFoundException is caught.
     */
    private void startFacebook(int requestResult) {
        if (!isFinishing()) {
            Intent intent = new Intent(this,
                    ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getNativeFacebookActivity());
            intent.putExtra("param.result", requestResult);
            try {
                // The FB enum ordinal serves as the request code, so it must stay distinct from
                // 101 and from GoogleSignInHelper.RC_GOOGLE_SIGN_IN; reordering the Provider enum
                // changes it.
                final int requestCode = LoginHelper.Provider.FB.ordinal();
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Re-enables the button of whichever of the two form fragments is current, then shows a modal
     * dialog that cannot be cancelled. It is skipped while finishing so no dialog is attached to a
     * closing window. When shouldFinishActivity is true, Ok closes the activity with
     * RESULT_CANCELED.
     */
    private void updateUI(String message, boolean toEnable, String buttonText, final boolean shouldFinishActivity) {
        if (!isFinishing()) {
            Fragment fragment = getCurrentAppFragment();
            if (fragment instanceof LoginFragment) {
                ((LoginFragment) fragment).updateUI(toEnable, buttonText);
            }

            if (fragment instanceof EmailRegistrationFragment) {
                ((EmailRegistrationFragment) fragment).updateUI(toEnable, buttonText);
            }
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (shouldFinishActivity) {
                                Intent data = new Intent();
                                setResult(RESULT_CANCELED, data);
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Hides the keyboard and then opens either the registration or the login fragment. Any type
     * other than 1 selects login, so a value of 2 also shows the login tab. With auth0Config set,
     * type is ignored and the Auth0 login starts instead.
     */
    public void toggleLoginRegisterState(int type) {
        Button button = (Button) findViewById(R.id.register_toggle);
        Button button2 = (Button) findViewById(R.id.login_toggle);
        if (!isFinishing()) {
            Utils.hideKeyboard(this);
        }
        if (auth0Config != null) {
            connectForLogin(new LoginHelper(LoginHelper.Provider.AUTH0));
        } else if (type == 1) {
            openFragment(new EmailRegistrationFragment(), false);
            button.setSelected(true);
            // The selected tab gets white text and the other tab gets the tab colour, so exactly
            // one of the two toggles is marked at a time.
            button.setTextColor(getResources().getColor(com.evrerel.view.R.color.white));
            button2.setSelected(false);
            button2.setTextColor(getResources().getColor(R.color.Login_Register_Tabs));
        } else {
            openFragment(new LoginFragment(), false);
            button.setSelected(false);
            button.setTextColor(getResources().getColor(R.color.Login_Register_Tabs));
            button2.setSelected(true);
            button2.setTextColor(getResources().getColor(com.evrerel.view.R.color.white));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginHelper.Provider.FB.ordinal()) {
            if (resultCode == RESULT_FB_LOGIN || resultCode == RESULT_FB_REGISTER) {
                // Exchanges the FB token from the returned "login_data" parcel, together with the
                // app secret, for a paywall user; resultCode later decides which success event is
                // tracked.
                LoginResultData loginResultData = data.getParcelableExtra("login_data");
                PaywallHelper.getInstance().getAPIManager().socialRegistration(loginResultData.getToken(), "FACEBOOK",
                        ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getFacebookSecretForAPI(this),
                        new IResponseListener() {
                            @Override
                            public void onFailure(String failureMessage) {
                                updateUI(failureMessage, false, getString(R.string.login_action), false);
                            }

                            @Override
                            public void onSuccess(IDefaultAPIResponse response) {
                                loginOnSuccess(response, "FACEBOOK");
                                if (resultCode == RESULT_FB_LOGIN) {
                                    ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackSignInSuccessful();
                                } else if (resultCode == RESULT_FB_REGISTER) {
                                    ((IMainApp) getApplication()).getMainAppController().getPaywallManager().trackRegistrationSuccessful();
                                }
                            }
                        });
                // Shown as soon as the request is sent, before the server has answered.
                Toast.makeText(LoginActivity.this, "Signed in for registration!", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, only a current LoginFragment gets its button state reset.
                Fragment fragment = getCurrentAppFragment();
                if (fragment instanceof LoginFragment) {
                    ((LoginFragment) fragment).updateUI(false, "");
                }
            }
        } else if (requestCode == 101) {
            // Any result from a webview flow, including a cancel, shows progress and starts the
            // topic sync.
            showProgress(true);
            launchTopicAPI();
        } else if (requestCode == GoogleSignInHelper.RC_GOOGLE_SIGN_IN) {
            PaywallHelper.getInstance().getGoogleSignInHelper().handleActivityResult(this, data);
        } else if (requestCode == GoogleSignInHelper.RC_GOOGLE_SIGN_IN) {
            showProgress(true);
        }
    }

    /**
     * When topics were configured on this device, they are pushed to the server; otherwise the
     * saved ones are fetched. Either way the response leads to loginNavigationFlow.
     */
    private void launchTopicAPI() {
        boolean isConfigured = BasePrefUtils.isYourNewsTopicsConfigured(LoginActivity.this);
        if (isConfigured) {
            postTopic(BasePrefUtils.getPrefSelectedTopics(LoginActivity.this));
        } else {
            getTopics();
        }
    }

    public void getTopics() {
        // Needs a logged-in user with a non-empty id; without one no request is made,
        // loginNavigationFlow is not reached and the progress dialog stays up.
        if (PaywallHelper.getInstance().isUserLoggedIn() && !TextUtils.isEmpty(DataHelper.getLoggedInUser().getUserId())) {
            String userId = DataHelper.getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().getTopic(userId, new IResponseListener() {
                @Override
                public void onFailure(String failureMessage) {
                    // A failed fetch does not block the login; navigation goes ahead without
                    // stored topics.
                    loginNavigationFlow();
                }

                @Override
                public void onSuccess(IDefaultAPIResponse responseData) {
                    GetTopics topics = (GetTopics) responseData;
                    // A null list leaves the configured flag and the stored topics untouched, so
                    // the next login fetches again.
                    if (topics.topics != null) { //The user has saved topics
                        BasePrefUtils.setYourNewsTopicsConfigured(LoginActivity.this);
                        BasePrefUtils.setPrefSelectedTopics(LoginActivity.this, topics.topics);
                    }
                    loginNavigationFlow();
                }
            });
        }
    }

    /**
     * Sends the local selection to the server under the same logged-in guard as getTopics, then
     * stores the topic list returned in the response rather than the one that was sent.
     */
    public void postTopic(ArrayList<String> selectedNewsTopics) {
        if (PaywallHelper.getInstance().isUserLoggedIn() && !TextUtils.isEmpty(DataHelper.getLoggedInUser().getUserId())) {
            IResponseListener permissionListener = new IResponseListener() {
                @Override
                public void onFailure(String failureMessage) {
                    loginNavigationFlow();
                }

                @Override
                public void onSuccess(IDefaultAPIResponse responseData) {
                    ArrayList<String> topics = ((GetTopics) responseData).topics;
                    if (topics != null) { //The user has saved topics
                        BasePrefUtils.setYourNewsTopicsConfigured(LoginActivity.this);
                        BasePrefUtils.setPrefSelectedTopics(LoginActivity.this, topics);
                    }
                    loginNavigationFlow();
                }
            };

            String userId = DataHelper.getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().postTopic(selectedNewsTopics, userId, true, permissionListener);
        }
    }

    /**
     * Chooses the ThankYouActivity mode and finishes this activity. A premium user gets flag 1
     * when an active device subscription is not yet linked to the account (linking starts here) or
     * flag 3 otherwise, and the result is set to RESULT_OK. A non-premium user gets flag 0 and no
     * result is set, so the caller sees Android's default RESULT_CANCELED.
     */
    public void loginNavigationFlow() {
        if (PaywallHelper.getInstance().isPremiumUser()) {

            int resultFlag;
            if (PaywallHelper.getInstance().hasActiveUnlinkedDeviceSubscription() &&
                    !PaywallHelper.getInstance().getLoggedInUser().isLinked()) {
                PaywallHelper.getInstance().linkDeviceSubscriptionIfNeeded();
                resultFlag = 1;
            } else {
                resultFlag = 3;
            }
            shouldUnblockUser = true;
            startActivity(ThankYouActivity.getLauncherIntent(this, resultFlag, true, null));
            setResult(RESULT_OK, new Intent());
        } else {
            shouldUnblockUser = false;
            startActivity(ThankYouActivity.getLauncherIntent(this, 0, false, null));
        }
        finish();
    }

    /**
     * Opens the hosted Auth0 page with the "openid email" scope and an initialScreen of type,
     * either "signIn" or "signUp". Failure or cancel finishes the activity, because Auth0 mode has
     * no local screen to return to. On success, the access token is used to fetch the user
     * profile.
     */
    public void loginWithAuth0(String type) {
        HashMap<String, Object> authParameters = new HashMap<>();
        authParameters.put("initialScreen", type);
        WebAuthProvider.login(auth0Provider)
                .withScheme(auth0Config.getScheme())
                .withScope("openid email")
                .withParameters(authParameters)
                .start(this, new Callback<Credentials, AuthenticationException>() {
                    @Override
                    public void onFailure(AuthenticationException exception) {
                        finish();
                    }

                    @Override
                    public void onSuccess(Credentials credentials) {
                        new AuthenticationAPIClient(auth0Provider)
                                .userInfo(credentials.getAccessToken())
                                .start(new Callback<UserProfile, AuthenticationException>() {
                                    @Override
                                    public void onFailure(AuthenticationException e) {
                                        Log.d("ERROR", e.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(UserProfile userProfile) {
                                        // Maps the profile onto a paywall user: nickname becomes
                                        // displayName, name becomes firstName, family name becomes
                                        // lastName and the profile id becomes guid. The user is
                                        // stored under the "AUTH0_WEBVIEW" vendor.
                                        CommonUser user = new CommonUser();
                                        user.displayName = userProfile.getNickname();
                                        user.email = userProfile.getEmail();
                                        user.firstName = userProfile.getName();
                                        user.lastName = userProfile.getFamilyName();
                                        user.guid = userProfile.getId();
                                        user.guid2 = "";
                                        user.subscriptionProvider = "NavigaSub";

                                        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();

                                        DataHelper.setPaywallUser(user, "AUTH0_WEBVIEW");
                                        // A cached billing subscription is registered with
                                        // NavigaHelper under the profile id using its receipt.
                                        // Without one, entitlements are checked for the user. Both
                                        // branches then run loginNavigationFlow directly, with no
                                        // topic sync.
                                        if (subscription != null) {
                                            NavigaHelper.getInstance().navigaCreateSubscription(userProfile.getId(), subscription.getReceiptInfo());
                                            showProgress(true);
                                            loginNavigationFlow();
                                        } else {
                                            final NavigaHelper.LoginFlow loginFlow = new NavigaHelper.LoginFlow() {
                                                @Override
                                                public void runLoginFlow() {
                                                    showProgress(true);
                                                    loginNavigationFlow();
                                                }
                                            };
                                            NavigaHelper.getInstance().checkEntitler(user);
                                            loginNavigationFlow();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Casts the response to CommonUser, so each caller must pass a user response. Callers include
     * email and Google login, direct sign-in after signup, and FB social registration. The user is
     * stored under the given vendor name before the topic sync starts.
     */
    private void loginOnSuccess(IDefaultAPIResponse response, String vendor) {
        DataHelper.setPaywallUser((CommonUser) response, vendor);
        launchTopicAPI();
    }
}
