/*
 * A sign-in screen for an email already linked to another sign-in, opened with an error message
 * and an email to prefill. The login button checks the form and calls Flows.performLogin. On
 * success, handleSuccess runs the subscription flow and, whatever that returns, finishes with
 * RESULT_OK and sends a broadcast; the launching screen treats RESULT_OK as success. onResume may
 * show a one-time prompt that leads to the forgot-password screen. A trouble link opens an email
 * chooser filled with device details. One lazily created progress dialog is shared by the login
 * and subscription steps.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.tracking.OmnitureAnalytics;

public class EmailAlreadyUsedActivity extends Activity {

    private ProgressDialog   progressDialog;
    /**
     * Empty unless a non-empty "error_message_extra" replaces it; when empty, the header keeps the
     * text from its layout.
     */
    private String mErrorMessage = "";
    /**
     * Email to prefill, taken from a non-empty "email_extra"; when empty, the field is left as
     * laid out.
     */
    private String mEmailPrepop = "";
    private Activity    mActivity;
    private ImageView   mEmailIcon, mPasswordIcon;
    private EditText    mEmail, mPassword;

    // ------------------------------------------------------------------ BEGIN: Message Methods
    private void displayErrorMsg(String aString) {
        TextView errorTextView = (TextView) findViewById(R.id.login_message);
        errorTextView.setText(aString);
        errorTextView.setTextColor(getResources().getColor(R.color.membership_error_red));
        errorTextView.setVisibility(View.VISIBLE);
    }
    // ------------------------------------------------------------------ END: Message Methods

    // ------------------------------------------------------------------ BEGIN: Button Action Methods
    private void buttonLogin() {

        // Email is checked before password, and checking stops at the first failure, so only one
        // error shows at a time. For example, empty email plus empty password reports only the
        // email. Only valid input shows the progress dialog and sends the login.
        final String email = mEmail.getText().toString();
        final String password = mPassword.getText().toString();

        boolean isHaveCredentials = true;

        // Check validation on email, then on password
        if ( !Validation.email(email) ) {
            displayErrorMsg("Please enter an email address.");
            mEmail.setHint("Email");
            // The field is cleared so that the red hint shows.
            mEmail.setText("");
            mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));
            isHaveCredentials = false;
        }

        else if (password.length() == 0) {
            displayErrorMsg("Please enter a password.");
            mPassword.setHint("Password");
            mPassword.setText("");
            mPassword.setHintTextColor(getResources().getColor(R.color.membership_error_red));
            isHaveCredentials = false;
        }

        if (isHaveCredentials) {

            showProgressDialog("Logging In...");

            Flows.performLogin(mActivity, email, password, new AuthManager.CompletionListener() {

                @Override
                public void onCompletion(AuthManager.AuthResponse AuthResponse, String aMessage) {
                    switch (AuthResponse) {


                        case Success: {
                            // Success leaves the progress dialog up; the subscription callback in
                            // handleSuccess dismisses it.
                            handleSuccess();

                            break;
                        }


                        case ProviderExists: {
                            dismissProgressDialog();
                            // ProviderExists shows a fixed message instead of the one from the
                            // server.
                            displayErrorMsg("Login Failed.");
                            break;
                        }


                        case Error: {

                            dismissProgressDialog();
                            // The server's message is shown unchanged.
                            displayErrorMsg(aMessage);

                        }
                    }

                }
            });

        }

    }
    // ------------------------------------------------------------------ END: Button Action Methods

    // ------------------------------------------------------------------ BEGIN: Reset Password
    // Prompts the user once to reset the password when the app is configured to require it.
    private void displayResetPassswordDialog(Context context) {
        // Runs on each resume but prompts at most once: the needs_reset_password resource must be
        // true and the kResetPasswordKey preference must still be false.
        boolean isResetPassword = context.getResources().getBoolean(R.bool.needs_reset_password);

        if (isResetPassword) {
            boolean isResetWhenAvailable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kResetPasswordKey", false);

            if (!isResetWhenAvailable) {
                // The flag is committed synchronously before the dialog appears, so even a
                // cancelled prompt is not shown again.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kResetPasswordKey", true).commit();
                // The dialog is built on mActivity, because a dialog needs an activity context.
                // The passed-in context is used only for resources and preferences.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity).setCancelable(true);
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reset goes through displayForgotPassword, which checks the network
                        // first.
                        displayForgotPassword();
                    }
                }).setTitle("Reset Your Password").setMessage("Welcome to our redesigned app! To log in, we require a one-time password change. If you haven't reset your password since August 24, please reset it now.");
                alertDialogBuilder.create().show();
            }

        }
    }
    // ------------------------------------------------------------------ END: Reset Password

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so any outcome can
        // call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    // ------------------------------------------------------------------ BEGIN: show Forgot Password
    void displayForgotPassword() {
        // When offline, the shared offline toast is shown instead of the forgot-password screen.
        if(NetworkUtilities.isOnline(mActivity)){
            startActivity(new Intent(this, ForgotPasswordActivity.class));
        }else{
            AuthManager.Instance.getOfflineToast().show();
        }
    }
    // ------------------------------------------------------------------ END: show Forgot Password

    // ------------------------------------------------------------------  BEGIN: Handle Succes & Failure
    public void handleSuccess(){
        // Track the successful sign in
        OmnitureAnalytics.getSingleInstance().trackUserSignIn(mActivity, AuthManager.Instance.isLoggedIn(),AuthManager.Instance.getMasterId(mActivity));

        // Trigger purchase flow after successful authentication
        Flows.performSubscription(mActivity, new AuthManager.CompletionListener() {
            // The callback does not branch on the response, so every outcome of the subscription
            // flow ends the screen the same way.
            @Override
            public void onCompletion(AuthManager.AuthResponse AuthResponse, String aMessage) {

                dismissProgressDialog();

                Toast.makeText(mActivity, "Login Successful", Toast.LENGTH_LONG).show();
                // RESULT_OK reaches the launching screen's onActivityResult; AlmostThereActivity
                // treats it as success.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
                // Null when the launching intent has no k_target_id; the intent built by
                // AlmostThereActivity carries only the error message and email extras.
                String targetID = mActivity.getIntent().getStringExtra("k_target_id");
                AuthManager.Instance.sendBroadcast(mActivity, targetID, 0, 1);

            }
        });
    }
    // ------------------------------------------------------------------  END: Handle Succes & Failure

    // ------------------------------------------------------------------ BEGIN: Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // Extras are copied only when non-empty. setupUI runs after both are read because it uses
        // them.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("error_message_extra"))) {
            mErrorMessage = getIntent().getStringExtra("error_message_extra");
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("email_extra"))) {
            mEmailPrepop = getIntent().getStringExtra("email_extra");
        }

        setupUI();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for whichever view holds focus as the screen pauses.
        View currentFocusView = mActivity.getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        // The reset prompt is checked on every resume, including the first, using the base context
        // to read the resource and the preference.
        super.onResume();

        // -------------------------- BEGIN: Display Reset Password Alert
        displayResetPassswordDialog(mActivity.getBaseContext());
        // --------------------------END: Display Reset Password Alert
    }

    // ------------------------------------------------------------------ END: Lifecycle Methods


    // ------------------------------------------------------------------ BEGIN: Setup UI
    public void setupUI() {

        // The layout has to be set before any of the findViewById calls below.
        setContentView(R.layout.activity_email_already_used);

        String masterID = AuthManager.Instance.getMasterId(mActivity);

        // A page view is tracked each time the UI is built.
        OmnitureAnalytics.getSingleInstance().trackLogInPage(mActivity, AuthManager.Instance.isLoggedIn(), masterID);

        // -------------------------- BEGIN: Error Message
        if (!TextUtils.isEmpty(mErrorMessage)) {
            // The header text is replaced only when a non-empty message was passed in.
            TextView headerMessageTextView = (TextView) findViewById(R.id.header_error_message);
            headerMessageTextView.setText(mErrorMessage);
        }
        // --------------------------END: Error Message

        // -------------------------- BEGIN: Login Button
        final View loginButton = findViewById(R.id.login_submit);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show the offline toast; online taps hide the keyboard and then run
                // the login.
                if(NetworkUtilities.isOnline(mActivity)) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    buttonLogin();
                }else{
                    AuthManager.Instance.getOfflineToast().show();
                }
            }
        });
        // ------------------------- END: Login Button

        // -------------------------- BEGIN: Email (User Name) EditText
        mEmailIcon = (ImageView) findViewById(R.id.img_user_email);
        mPasswordIcon = (ImageView) findViewById(R.id.img_user_password);

        mEmail = (EditText) findViewById(R.id.etUserEmail);
        if (!TextUtils.isEmpty(mEmailPrepop)) {
            // Prefills the address that the previous screen passed along.
            mEmail.setText(mEmailPrepop);
        }
        // While unfocused the field is tinted with the hint color; focus clears the tint and
        // selects the icon. The password field below follows the same pattern.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Set the icon selected state
                mEmailIcon.setSelected(hasFocus);
                if (hasFocus) {
                    v.getBackground().clearColorFilter();
                } else {
                    v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
                }
            }
        });
        // -------------------------- END: Email (User Name) EditText

        // -------------------------- BEGIN: Password EditText
        mPassword = (EditText) findViewById(R.id.etPassword);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Set the icon selected state
                mPasswordIcon.setSelected(hasFocus);
                if (hasFocus) {
                    v.getBackground().clearColorFilter();
                } else {
                    v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
                }
            }

        });
        mPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Masks the typed characters; the bold default typeface is set just before this.
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        // -------------------------- END: Password EditText

        // -------------------------- BEGIN: Forgot Password TextView
        final TextView forgotPassword = (TextView) findViewById(R.id.login_forgot_password);
        // Turns the forgot-password text into a link that goes through the same network check as
        // the reset prompt.
        UserInterfaceUtilities.clickify(forgotPassword, getResources().getString(R.string.membership_forgot), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
            public void onClick(View view) {
                displayForgotPassword();
            }
        });
        // -------------------------- END: Forgot Password TextView

        // -------------------------- BEGIN: Trouble Signing In TextView
        final TextView trouble = (TextView) findViewById(R.id.login_trouble);
        UserInterfaceUtilities.clickify(trouble, getResources().getString(R.string.membership_trouble_signing_in), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
            public void onClick(View view) {
                if(NetworkUtilities.isOnline(mActivity)) {
                    // A plain-text ACTION_SEND can be handled by any app that accepts text, so a
                    // chooser is shown.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    // set type of intent
                    sendIntent.setType("text/plain");

                    // add a subject
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                    //creating the mailbody
                    String version = "";
                    // If the package lookup fails, version stays empty and the email is still
                    // composed.
                    try {
                        PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                        // Formats the version as the version name followed by the version code in
                        // parentheses.
                        version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The body lists the app version, the Android release and SDK level, then the
                    // device model and manufacturer, one per line.
                    String emailBody = "App version: " + version + "\nAndroid version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n" +
                            "Model: " + Build.MODEL + "\n" +
                            "Manufacturer: " + Build.MANUFACTURER + "\n";

                    // add the message
                    sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

                    // add the support address
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.pref_support_email_address)});

                    startActivity(Intent.createChooser(sendIntent, "Send an email using..."));
                }else{
                    AuthManager.Instance.getOfflineToast().show();
                }
            }
        });
        // -------------------------- END: Trouble Signing In TextView

    }
    // ------------------------------------------------------------------ END: Setup UI

    // ------------------------------------------------------------------ BEGIN: Progress Dialog
    public void showProgressDialog(String progressMessage) {
        // Created once and reused, so dismissProgressDialog closes it whether the login or the
        // subscription step left it showing. While it is showing, a new message is ignored. It is
        // cancelable by back.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    // ------------------------------------------------------------------- END: Progress Dialog

}
