/*
 * Collects an email address to link to the signed-in account, using a provider id that can come
 * from the launching intent. onCreate builds the screen, then either finishes at once when there
 * is no sign-on consumer or reports success straight away when the consumer already has a
 * preferred email. Otherwise the Continue button checks the address and calls Flows.performUpdate.
 * Success finishes with result code 5. An "already used" error instead offers a sign-in screen,
 * and a RESULT_OK from that screen also counts as success. handleSuccess sets mIsAccountUpdated,
 * and onDestroy logs the user out whenever that flag was never set.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.tracking.OmnitureAnalytics;

public class AlmostThereActivity extends Activity {

    private Activity    mActivity;
    private ImageView   mEmailIcon;
    private EditText    mEmail;
    /**
     * Text searched for in the update's error message; a match opens the sign-in modal instead of
     * showing the message inline.
     */
    private final String mTestAlreadyUsedString = "You used this email address to sign in with";
    /**
     * Provider id sent with the update unless a "providerId" intent extra replaces it.
     */
    private String mProviderId = "5";

    private ProgressDialog progressDialog;
    /**
     * Set only by handleSuccess; onDestroy reads it to decide whether to log the user out.
     */
    boolean mIsAccountUpdated = false;


    /**
     * Checks the entered email, then runs the account update and routes its outcome. An invalid
     * address is cleared and its hint turns red, and no request is sent.
     */
    private void buttonContinue() {

        final TextView errorTextView = (TextView) findViewById(R.id.almost_there_message);

        final String email = mEmail.getText().toString();
        boolean isHaveCredentials = true;

        // Check validation on email
        if ( !Validation.email(email) ) {
            mEmail.setHint("Invalid Email");
            mEmail.setText("");
            mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));
            isHaveCredentials = false;
        }

        if (isHaveCredentials) {

            showProgressDialog("Linking Account...");

            // Only Success and Error are handled in this callback.
            Flows.performUpdate(mActivity, email, mProviderId, new AuthManager.CompletionListener() {

                @Override
                public void onCompletion(AuthManager.AuthResponse AuthResponse, String aMessage) {
                    switch (AuthResponse) {


                        case Success: {
                            handleSuccess();
                            dismissProgressDialog();

                            // The sign-in is tracked with the master id read after the update
                            // succeeded.
                            String masterID = AuthManager.Instance.getMasterId(mActivity);
                            OmnitureAnalytics.getSingleInstance().trackUserSignIn(mActivity, AuthManager.Instance.isLoggedIn(), masterID);
                            break;
                        }


                        case Error: {
                            // A substring match means the marker text still selects the modal when
                            // other wording surrounds it.
                            if (aMessage.contains(mTestAlreadyUsedString)) {

                                dismissProgressDialog();
                                showAlreadyUsedSignInModal();

                            }
                            else {

                                dismissProgressDialog();
                                errorTextView.setText(aMessage);
                                errorTextView.setTextColor(getResources().getColor(R.color.membership_error_red));
                                errorTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            });

        }

    }

    /**
     * The extra is read only when present, so a launch without it keeps the default id.
     */
    private void parseIncomingIntentParams(Intent intent){
        if (intent != null){
            if (intent.hasExtra("providerId")){
                mProviderId = intent.getExtras().getString("providerId");
            }
        }
    }


    /**
     * Offers to sign in with the account that already owns the email. The modal is not cancelable,
     * so only one of its two buttons closes it.
     */
    private void showAlreadyUsedSignInModal(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlmostThereActivity.this);
        final String message = AuthManager.Instance.getEmailAlreadyUsedMessage(mActivity);

        dialogBuilder.setMessage(message);
        dialogBuilder.setTitle("Sign in Error");

        dialogBuilder.setPositiveButton("sign in", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Hands the message and the typed email to the sign-in screen, which is started
                // for a result.
                Intent intent = new Intent( mActivity, EmailAlreadyUsedActivity.class);
                intent.putExtra("error_message_extra", message);
                intent.putExtra("email_extra", AlmostThereActivity.this.mEmail.getText().toString());
                startActivityForResult(intent, 2);
            }
        });

        dialogBuilder.setNegativeButton("cancel ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialogBuilder.setCancelable(false);

        AlertDialog subModal = dialogBuilder.create();

        subModal.show();
    }


    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the account as updated before finishing so that onDestroy skips the logout; the caller
     * receives result code 5.
     */
    public void handleSuccess() {
        mIsAccountUpdated = true;
        Toast.makeText(this, "Login Successful", Toast.LENGTH_LONG).show();
        setResult(5);
        finish();
    }

    /**
     * Any RESULT_OK counts as success whatever the requestCode, so a successful sign-in on the
     * already-used screen also finishes this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            handleSuccess();
        }
    }
    /**
     * Reloads the form field width for the new configuration; this callback runs only when the
     * activity is kept across the change instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (getResources().getDimensionPixelSize(R.dimen.form_field_width),LinearLayout.LayoutParams.WRAP_CONTENT);
        mEmail.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIncomingIntentParams(getIntent());

        mActivity = this;
        // Canceled stays the result unless handleSuccess replaces it.
        setResult(RESULT_CANCELED);

        String masterID = AuthManager.Instance.getMasterId(this);
        OmnitureAnalytics.getSingleInstance().trackLogInPage(mActivity, AuthManager.Instance.isLoggedIn(), masterID);

        setContentView(R.layout.almost_there);

        // Offline taps show a toast and send nothing; online taps hide the keyboard before
        // continuing.
        findViewById(R.id.bContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtilities.isOnline(mActivity)){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    buttonContinue();
                }else{
                    NetworkUtilities.showOfflineToast(mActivity);
                }

            }
        });

        // Only the email field is used here, so the password row is hidden.
        findViewById(R.id.user_password_container).setVisibility(View.GONE);

        mEmailIcon = (ImageView) findViewById(R.id.img_user_email);
        mEmail = (EditText) findViewById(R.id.etUserEmail);
        // While unfocused the field is tinted with the hint color. Focus clears the tint and marks
        // the icon selected.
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

        // A missing consumer ends the screen without success, so onDestroy logs out. A consumer
        // that already has a preferred email needs no linking and succeeds immediately.
        SignOnConsumer signOnConsumer = AuthManager.Instance.getSignOnConsumer(this);
        if (signOnConsumer == null) {
            finish();
        }
        else {
            if (!TextUtils.isEmpty(signOnConsumer.getPreferredEmail())){
                handleSuccess();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Every exit without success, whether by back press, a missing consumer or cancel, logs
        // the user out.
        if (mIsAccountUpdated == false) {
            AuthManager.Instance.logOut(this);
            setResult(RESULT_CANCELED);
        }

        super.onDestroy();
    }

    /**
     * One dialog is created lazily and reused. While it is showing, a new message is ignored. It
     * is cancelable, so back hides it without stopping the request.
     */
    public void showProgressDialog(String progressMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

}
