/*
 * Builds an email and password registration form inside a LoginRegisterActivity, with buttons that
 * hand off to SocialSignInActivity for social sign-in. onCreateView inflates the layout, caches
 * the input fields and wires every listener. The submit button runs buttonRegister, which
 * validates the input, calls Flows.performRegistration and routes the response. A successful
 * registration goes through handleSuccess, which records analytics, starts a subscription flow
 * and, when that completes, shows a thank-you view and sends a broadcast. onResume consumes any
 * LoginItems left on the activity to prefill the email and show a message.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.subscription.util.UIUtilities;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends Fragment {

    /**
     * Selects the colour displayMsg gives the register_message text: Error uses the error red and
     * Normal uses the message gray.
     */
    enum MessageType{
        Error,
        Normal

    }
    /**
     * Stored as each social button's view tag, so the one shared socialClickListener can tell
     * which button was pressed and which providerId extra to send.
     */
    enum SocialTag{
        FACEBOOK,
        GOOGLE,
        YAHOO,
        TWITTER
    }
	/**
	 * Set in onAttach, so onCreateView can pass the activity to AuthManager and analytics before
	 * any view exists.
	 */
	Activity mActivity;

	/**
	 * Kept from onCreateView so displayThankYou can inflate a layout later, after registration
	 * completes.
	 */
	LayoutInflater mInflater;

	View mRootView;

    /**
     * Assigned in onCreateView; onConfigurationChanged and buttonRegister dereference them, so
     * both depend on the view having been created first.
     */
    EditText mEmail;
    EditText mPassword;

    ImageView mEmailIcon;
    ImageView mPasswordIcon;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        // Re-reads form_field_width from the current resources, so a configuration-specific width
        // applies after rotation without recreating the view. Both fields share one params object,
        // and the height stays wrap_content.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width), LinearLayout.LayoutParams.WRAP_CONTENT);
        mEmail.setLayoutParams(lParams);
        mPassword.setLayoutParams(lParams);

	}

    /**
     * Validates the email first and the password only if the email passes, so at most one field is
     * marked as an error per tap. Registration starts only when both checks pass; the callback
     * maps each AuthResponse to a screen action.
     */
    private void buttonRegister(){
        final String sUsername = mEmail.getText().toString();
        final String sPassword = mPassword.getText().toString();
        if(!Validation.email(sUsername)){
            displayMsg("Please enter an email address.", MessageType.Error);
            mEmail.setHint("Email");
            // Clearing the text makes the hint visible, and the hint is then recoloured red to
            // mark the rejected field.
            mEmail.setText("");
            mEmail.setHintTextColor(getResources().getColor(R.color.membership_error_red));
        }else if(!Validation.password(sPassword)){
            displayMsg("Please create a password that is 6 or more characters with at least 1 letter and 1 number.", MessageType.Error);
            mPassword.setHint("Password");
            mPassword.setText("");
            mPassword.setHintTextColor(getResources().getColor(R.color.membership_error_red));
        }else{
            // Casts the host to LoginRegisterActivity, so the fragment is usable only inside that
            // activity.
            final LoginRegisterActivity act = ((LoginRegisterActivity) getActivity());
            act.showProgressDialog("Creating Account...");
            Flows.performRegistration(act, sUsername, sPassword, new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse authResponse, String message) {
                    switch (authResponse) {
                        // AccountCreated falls through to Success; handleSuccess dismisses the
                        // progress dialog itself, so it is not dismissed here.
                        case AccountCreated:
                        case Success:
                            handleSuccess();
                            break;
                        case AccountExists:
                            act.dismissProgressDialog();
                            // Passes the typed credentials to the login screen along with the
                            // message, so the user does not have to re-enter them.
                            act.displayLogin(sUsername, sPassword, "Looks like you already have an account, please log in below.");
                            break;
                        case Error:
                            act.dismissProgressDialog();
                            // The callback can arrive after the fragment has been detached, and
                            // displayMsg reads getResources, which throws on a detached support
                            // fragment; isAdded guards that.
                            if (isAdded()) displayMsg("Error - Unable to create account.", MessageType.Error);
                            break;
                        // ProviderExists only closes the dialog and shows no message.
                        case ProviderExists:
                            act.dismissProgressDialog();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Null or empty messages are ignored, which leaves any message already on screen unchanged.
     */
    private void displayMsg(final String msg, final MessageType msgType){
        if (!TextUtils.isEmpty(msg)){
            TextView tvMsg = (TextView) mRootView.findViewById(R.id.register_message);
            tvMsg.setText(msg);
            tvMsg.setTextColor(getResources().getColor(msgType == MessageType.Error ? R.color.membership_error_red : R.color.membership_msg_gray));
            tvMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without effect when the fragment is no longer attached. Otherwise it builds a
     * generic message view, adds it to the activity, and makes its button finish the activity.
     */
    private void displayThankYou(){
        final LoginRegisterActivity act = ((LoginRegisterActivity) getActivity());
        if (act != null){
            View v = mInflater.inflate(R.layout.generic_message, null);
            TextView thanksTV = (TextView) v.findViewById(R.id.generic_message_label);
            thanksTV.setText("Thank You!");
            thanksTV.setTypeface(Typeface.createFromAsset(act.getAssets(), "fonts/LABelizioBold.ttf"));
            // OR-ing keeps the flags the TextView already had while adding subpixel positioning,
            // kerning and anti-aliasing.
            thanksTV.setPaintFlags(thanksTV.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            TextView subTextThanks = (TextView) v.findViewById(R.id.generic_message);
            // The thank_you_registered format string receives website_name as its argument.
            subTextThanks.setText(getResources().getString(R.string.thank_you_registered, getResources().getString(R.string.website_name)));
            Button btn = (Button) v.findViewById(R.id.generic_message_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.finish();
                }
            });
            act.addView(v);
        }
    }

	/**
	 * Runs in this order: dismiss the dialog, record the registration page with a final flag of
	 * true (onCreateView passes false), set result code 1, optionally link the identity in
	 * Kochava, then start the subscription flow. Everything is skipped when the fragment is
	 * detached.
	 */
	void handleSuccess() {
		final LoginRegisterActivity act = ((LoginRegisterActivity) getActivity());
			if (act != null) {
			act.dismissProgressDialog();
			OmnitureAnalytics.getSingleInstance().trackRegistrationPage(act, AuthManager.Instance.isLoggedIn(), AuthManager.Instance.getMasterId(act), true);

			// Set before the subscription flow starts, so the activity carries this result code
			// whatever that flow returns.
			act.setResultCode(1);

            // Kochava tracking runs only when the is_kochava_enabled resource is true and a
            // sign-on consumer exists. The payload links that consumer's preferred email to the
            // master id.
            if (getActivity().getResources().getBoolean(R.bool.is_kochava_enabled)){
                if(AuthManager.Instance.getSignOnConsumer(act) != null){
                    KochavaAnalytics.getSingleInstance().trackRegistrationEvent(getActivity().getBaseContext(), AuthManager.Instance.getMasterId(act));

                    Map<String, String> payload = new HashMap<String, String>();
                    payload.put("Email", AuthManager.Instance.getSignOnConsumer(act).getPreferredEmail());
                    payload.put("UserID", AuthManager.Instance.getMasterId(act));
                    KochavaAnalytics.getSingleInstance().linkIdentity(payload);
                }
            }

            // Both the response and errorMessage are ignored here, so the thank-you view and
            // broadcast happen on every outcome. The k_target_id extra is null when the intent
            // lacks it.
            Flows.performSubscription(act, new AuthManager.CompletionListener(){

				@Override
				public void onCompletion(AuthManager.AuthResponse response, String errorMessage) {
					act.dismissProgressDialog();
                    displayThankYou();
                    String targetId = act.getIntent().getStringExtra("k_target_id");
                    AuthManager.Instance.sendBroadcast(act, targetId, 0, 1);
				}
            });

		}
	}

// Click listener to handle click events.
	private final View.OnClickListener socialClickListener = new View.OnClickListener() {
		// Does nothing but show the offline toast when there is no connection. The view tag
		// chooses the providerId extra. Because the activity, not the fragment, starts
		// SocialSignInActivity, the result is delivered to the activity's onActivityResult.
		@Override
        public void onClick(View v) {
            if (NetworkUtilities.isOnline(getActivity())) {
                SocialTag socialTag = (SocialTag) v.getTag();
                Intent in = new Intent(getActivity(), SocialSignInActivity.class);
                switch (socialTag) {
                    case FACEBOOK:
                        in.putExtra("providerId", "5");
                        break;
                    case GOOGLE:
                        in.putExtra("providerId", "2");
                        break;
                    case YAHOO:
                        in.putExtra("providerId", "3");
                        break;
                    case TWITTER:
                        in.putExtra("providerId", "7");
                        break;
                    default:
                        break;
                }
                getActivity().startActivityForResult(in, 0);
		} else {
			AuthManager.Instance.getOfflineToast().show();
		}
	}
};

/**
 * Hides the soft keyboard using whichever view currently has focus; if nothing is focused, the
 * keyboard is left alone.
 */
@Override
	public void onPause() {
		super.onPause();

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getActivity().getCurrentFocus();
		if (focused != null) {
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	/**
	 * LoginItems are consumed once: they are cleared after use so a later resume does not apply
	 * the username or message again. The etUserEmail view is the same one cached as mEmail.
	 */
	@Override
	public void onResume() {
		super.onResume();

        LoginRegisterActivity act = (LoginRegisterActivity)getActivity();
        LoginRegisterActivity.LoginItems items = act.getLoginItems();
        if (items != null){
            if (items.username != null){
                ((TextView) mRootView.findViewById(R.id.etUserEmail)).setText(items.username);
            }
            if (items.message != null){
                displayMsg(items.message, MessageType.Normal);
            }
            act.setLoginItems(null);
        }
	}

	/**
	 * The page-view analytics call runs every time the view is created, before inflation, using
	 * the activity saved in onAttach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String masterId = AuthManager.Instance.getMasterId(mActivity);
		OmnitureAnalytics.getSingleInstance().trackRegistrationPage(mActivity, AuthManager.Instance.isLoggedIn(), masterId, false);

		mInflater = inflater;

		mRootView = inflater.inflate(R.layout.register, container, false);

        ((Button)mRootView.findViewById(R.id.register_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity and hides the keyboard before validation, so an error
                // message is not covered by the keyboard.
                if (NetworkUtilities.isOnline(getActivity())) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    buttonRegister();
                } else {
                    AuthManager.Instance.getOfflineToast().show();
                }
            }
        });

        mEmailIcon = (ImageView)mRootView.findViewById(R.id.img_user_email);
        mPasswordIcon = (ImageView)mRootView.findViewById(R.id.img_user_password);

        mEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
        // While a field is unfocused, its background is tinted with the hint colour. Gaining focus
        // clears the filter so the drawable shows its own colours, losing focus applies the tint
        // again, and the matching icon's selected state follows focus.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mEmailIcon.setSelected(hasFocus);
                if (hasFocus){
                    v.getBackground().clearColorFilter();
                }else {
                    v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        mPassword = (EditText) mRootView.findViewById(R.id.etPassword);
        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPasswordIcon.setSelected(hasFocus);
                if (hasFocus){
                    v.getBackground().clearColorFilter();
                }else {
                    v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        // Bold default typeface combined with password masking, so the dots render in bold.
        mPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Each tag is set before the listener is attached, because socialClickListener reads the
        // tag to decide the provider.
        View btnFacebook = mRootView.findViewById(R.id.subscription_ic_facebook);
        btnFacebook.setTag(SocialTag.FACEBOOK);
        btnFacebook.setOnClickListener(socialClickListener);
        View btnGoogle = mRootView.findViewById(R.id.subscription_ic_google);
        btnGoogle.setTag(SocialTag.GOOGLE);
        btnGoogle.setOnClickListener(socialClickListener);
        View btnYahoo = mRootView.findViewById(R.id.subscription_ic_yahoo);
        btnYahoo.setTag(SocialTag.YAHOO);
        btnYahoo.setOnClickListener(socialClickListener);
        View btnTwitter = mRootView.findViewById(R.id.subscription_ic_twitter);
        btnTwitter.setTag(SocialTag.TWITTER);
        btnTwitter.setOnClickListener(socialClickListener);

		// PrivacyPolicy
		TextView ppScroll = (TextView)mRootView.findViewById(R.id.disclaimer);
			// When showUpdatedSinceTOS is true, the literal "Terms of Service" in the disclaimer
			// is replaced by that phrase followed by the formatted update note. sTermsOfService
			// holds the same longer phrase so the clickify call below finds it. For instance, if
			// the note formatted to " (new)", "our Terms of Service" would become "our Terms of
			// Service (new)", and that whole span would be the link.
			String sPrivacyPolicy = UIUtilities.getUpdateInjectedPPMessage(getString(R.string.membership_disclaimer));
			String sTermsOfService = "Terms of Service";
			if (UIUtilities.showUpdatedSinceTOS(getActivity())){
			    String copyOfToS = String.copyValueOf("Terms of Service".toCharArray());
			    sTermsOfService = "Terms of Service" + getString(R.string.tos_update_last_append, getString(R.string.tos_update_last));
			    sPrivacyPolicy = sPrivacyPolicy.replace(copyOfToS, sTermsOfService);
			}
			ppScroll.setText(sPrivacyPolicy);
		// Makes the "Privacy Policy" span clickable. Like the terms link, it opens AuthManager's
		// intent only when online and shows the offline toast otherwise.
		UserInterfaceUtilities.clickify(ppScroll, "Privacy Policy", getResources().getColor(R.color.text_primary), new View.OnClickListener() {
		@Override
		public void onClick(View widget) {
		if (NetworkUtilities.isOnline(getActivity())){
		startActivity(AuthManager.Instance.getPrivacyPolicyIntent());
		} else {
		AuthManager.Instance.getOfflineToast().show();
		}
		}
		});
		// Uses sTermsOfService rather than the literal, so the link matches the phrase as it
		// appears after any update note was appended.
		UserInterfaceUtilities.clickify(ppScroll, sTermsOfService, getResources().getColor(R.color.text_primary), new View.OnClickListener() {
		@Override
		public void onClick(View widget) {
		if (NetworkUtilities.isOnline(getActivity())){
		startActivity(AuthManager.Instance.getTermsOfServiceIntent());
		} else {
		AuthManager.Instance.getOfflineToast().show();
		}
		}
		});

		return mRootView;
		}
		}
