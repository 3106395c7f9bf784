/*
 * Drives the email/password login tab inside LoginRegisterActivity, plus the social sign-in,
 * forgot-password and support-email entry points. The submit button checks connectivity, then
 * buttonLogin validates input, shows the host's progress dialog and calls Flows.performLogin. That
 * callback either shows an error in the login_message view or goes to handleSuccess, which runs
 * the subscription flow before finishing the host with result 1 and broadcasting. onResume
 * consumes any LoginItems the host left and clears them so they show once. The fragment casts its
 * activity to LoginRegisterActivity, so it must be hosted there.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.UserInterfaceUtilities;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.tracking.OmnitureAnalytics;

public class LoginFragment extends Fragment {

	/**
	 * Stored as each social button's view tag so one shared click listener can tell which button
	 * was pressed.
	 */
	enum SocialTag {
		FACEBOOK, GOOGLE, YAHOO, TWITTER
	}

	/**
	 * Captured in onAttach and used for analytics in onCreateView and for the package lookup in
	 * the support email.
	 */
	Activity mActivity;
	View mRootView;

	ImageView mEmailIcon, mPasswordIcon;
	EditText mEmail, mPassword;

	/**
	 * Email validity is checked before password emptiness, so only the first failing field gets an
	 * error. On failure the field is cleared and its hint turned red, so the error replaces the
	 * user's text in place.
	 */
	private void buttonLogin() {
		final String email = mEmail.getText().toString();
		final String password = mPassword.getText().toString();

		boolean isEmailValid = Validation.email(email);

		if (!isEmailValid) {
			displayErrorMsg("Please enter an email address.");
			mEmail.setHint("Email");
			mEmail.setText("");
			mEmail.setHintTextColor(this.getResources().getColor(R.color.membership_error_red));
		} else if (password.length() == 0) {
			displayErrorMsg("Please enter a password.");
			mPassword.setHint("Password");
			mPassword.setText("");
			mPassword.setHintTextColor(this.getResources().getColor(R.color.membership_error_red));
		} else {
			// The cast assumes the host is LoginRegisterActivity. The progress dialog stays up
			// until a callback branch dismisses it; on success that happens inside handleSuccess.
			final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
			act.showProgressDialog("Logging In...");

			Flows.performLogin(act, email, password, new AuthManager.CompletionListener() {
				@Override
				public void onCompletion(AuthManager.AuthResponse success, String msg) {
					switch (success) {
					case Success:
						handleSuccess();
						break;

					// ProviderExists means the email belongs to a social account, and msg carries
					// that provider's name, which is inserted into the message twice.
					case ProviderExists:
						act.dismissProgressDialog();
						displayErrorMsg("You used this email address to sign in with " + msg + " in the past. Please tap the " + msg + " button to sign in now.");
						break;
					case Error:
						act.dismissProgressDialog();
						displayErrorMsg(msg);
						break;
					}
				}
			});
		}
	}

	/**
	 * Guarded by isAdded and a non-null activity because the login callback can arrive after the
	 * fragment is detached. A null or empty message is ignored, which leaves any earlier message
	 * visible.
	 */
	private void displayErrorMsg(String msg) {
		if (this.isAdded() && getActivity() != null) {
			if (!TextUtils.isEmpty(msg)) {
				TextView tvMessage = (TextView) mRootView.findViewById(R.id.login_message);
				tvMessage.setText(msg);
				tvMessage.setTextColor(this.getResources().getColor(R.color.membership_error_red));
				tvMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	private void displayResetPassswordDialog(Context context) {

		// The preference flag is written synchronously before the dialog appears, so even
		// cancelling counts as seen and the prompt shows at most once until the app's default
		// preferences are cleared. The resource boolean can switch it off entirely.
		if (context.getResources().getBoolean(R.bool.needs_reset_password) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kResetPasswordKey", false)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("kResetPasswordKey", true).commit();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(true)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Leads to the same forgot-password screen as the link in the form.
							displayForgotPassword();
						}
					})
					.setTitle("Reset Your Password")
					.setMessage("Welcome to our redesigned app! To log in, we require a one-time password change. If you haven't reset your password since August 24, please reset it now.");
			builder.create().show();
		}
	}

	void displayForgotPassword() {

		// Offline, the shared toast is shown and nothing navigates. Online, ForgotPasswordFragment
		// replaces the container and is added to the back stack, so Back returns to the login
		// form.
		if (NetworkUtilities.isOnline(getActivity())) {
			ForgotPasswordFragment f = new ForgotPasswordFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.login_register_container, f).addToBackStack(null).commit();
		} else {
			AuthManager.Instance.getOfflineToast().show();
		}
	}

	public void handleSuccess() {
		final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();

		// A null activity means the fragment is already detached, so tracking and the subscription
		// flow are skipped.
		if (act != null) {

			// send omniture tracking
			OmnitureAnalytics.getSingleInstance().trackUserSignIn(act, AuthManager.Instance.isLoggedIn(),
					AuthManager.Instance.getMasterId(act));

			Flows.performSubscription(act, new AuthManager.CompletionListener() {
				@Override
				public void onCompletion(AuthManager.AuthResponse success, String msg) {
					// The subscription response is not inspected. Because login already succeeded,
					// any outcome finishes the activity with result code 1 and broadcasts the
					// login using the caller's k_target_id extra.
					act.dismissProgressDialog();
					Toast.makeText(act, "Login Successful", Toast.LENGTH_LONG).show();

					act.setResultCode(1);
					act.finish();
					
					// notify listeners that the user has logged in
					AuthManager.Instance.sendBroadcast(act, act.getIntent().getStringExtra(
							"k_target_id"), 0, 1);
				}
			});
		}
	}

	/**
	 * Keeps the attaching activity before super runs, so later callbacks can use it.
	 */
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the form_field_width dimension to both fields because the value can differ by
		// configuration, such as orientation, and these views are kept across the change.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.form_field_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		mEmail.setLayoutParams(layoutParams);
		mPassword.setLayoutParams(layoutParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Adobe Omniture
		String masterId = AuthManager.Instance.getMasterId(mActivity);
		OmnitureAnalytics.getSingleInstance().trackLogInPage(mActivity, 
				AuthManager.Instance.isLoggedIn(), masterId);
	    
		mRootView = inflater.inflate(R.layout.login, container, false);

		mRootView.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so an offline user gets the offline
				// toast even with empty fields.
				if (NetworkUtilities.isOnline(LoginFragment.this.getActivity())) {
					InputMethodManager imm = (InputMethodManager) LoginFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					buttonLogin();
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		});

		// initialize member fields && focus listeners
		mEmailIcon = (ImageView) mRootView.findViewById(R.id.img_user_email);
		mPasswordIcon = (ImageView) mRootView.findViewById(R.id.img_user_password);

		mEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
		// Fields start with a hint-colored tint. The focus listeners clear it on focus, restore it
		// on blur and toggle the matching icon's selected state.
		mEmail.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mEmailIcon.setSelected(hasFocus);
				if (hasFocus) {
					v.getBackground().clearColorFilter();
				} else {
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
				if (hasFocus) {
					v.getBackground().clearColorFilter();
				} else {
					v.getBackground().setColorFilter(getResources().getColor(R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
				}
			}
		});

		// mask the password field
		mPassword.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		mPassword.setTransformationMethod(new PasswordTransformationMethod());

		// social login actions
		View.OnClickListener socialClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtilities.isOnline(LoginFragment.this.getActivity())) {
					// Each tag maps to a fixed providerId string for SocialSignInActivity. Because
					// startActivityForResult is called on the activity, the result arrives in
					// LoginRegisterActivity.onActivityResult under request code 1.
					SocialTag type = (SocialTag) v.getTag();
					Intent intent = new Intent(getActivity(), SocialSignInActivity.class);

					switch (type) {
					case FACEBOOK:
						intent.putExtra("providerId", "5");
						break;

					case GOOGLE:
						intent.putExtra("providerId", "2");
						break;

					case YAHOO:
						intent.putExtra("providerId", "3");
						break;

					case TWITTER:
						intent.putExtra("providerId", "7");
						break;
					default:
						break;
					}

					getActivity().startActivityForResult(intent, 1);
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		};

		View facebook = mRootView.findViewById(R.id.subscription_ic_facebook);
		facebook.setTag(SocialTag.FACEBOOK);
		facebook.setOnClickListener(socialClickListener);
		View google = mRootView.findViewById(R.id.subscription_ic_google);
		google.setTag(SocialTag.GOOGLE);
		google.setOnClickListener(socialClickListener);
		View yahoo = mRootView.findViewById(R.id.subscription_ic_yahoo);
		yahoo.setTag(SocialTag.YAHOO);
		yahoo.setOnClickListener(socialClickListener);
		View twitter = mRootView.findViewById(R.id.subscription_ic_twitter);
		twitter.setTag(SocialTag.TWITTER);
		twitter.setOnClickListener(socialClickListener);

		// forgot password action
		TextView forgotPasswordView = (TextView) mRootView.findViewById(R.id.login_forgot_password);
		UserInterfaceUtilities.clickify(forgotPasswordView, getResources().getString(R.string.membership_forgot), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same flow as the reset-password dialog.
				displayForgotPassword();
			}
		});

		// trouble signing in action
		TextView troubleSigningInView = (TextView) mRootView.findViewById(R.id.login_trouble);
		UserInterfaceUtilities.clickify(troubleSigningInView, getResources().getString(R.string.membership_trouble_signing_in), getResources().getColor(R.color.text_primary), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (NetworkUtilities.isOnline(getActivity())) {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");

					email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

					// Stays empty if the package lookup fails, so the body then reads "App
					// version: " with nothing after it.
					String version = "";
					try {
						PackageManager manager = mActivity.getPackageManager();
						PackageInfo info = manager.getPackageInfo(
								mActivity.getPackageName(), 0);

						version = info.versionName + " (" + info.versionCode + ")";
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// The body pre-fills app and device details. The recipient comes from the
					// pref_support_email_address string, and the chooser lets the user pick a mail
					// app.
					email.putExtra(Intent.EXTRA_TEXT,
							"App version: " + version + "\n" + "Android version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n" + "Model: " + Build.MODEL + "\n"
									+ "Manufacturer: " + Build.MANUFACTURER + "\n");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.pref_support_email_address) });

					startActivity(Intent.createChooser(email, "Send an email using..."));
				} else {
					AuthManager.Instance.getOfflineToast().show();
				}
			}
		});

		return mRootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		Activity activity = getActivity();

		if (activity != null) {
			// Hides the keyboard for whichever view has focus so it does not linger after the
			// fragment pauses.
			View view = activity.getCurrentFocus();

			if (view != null) {
				InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LoginRegisterActivity act = (LoginRegisterActivity) getActivity();

		// LoginItems are a one-shot handoff from the host, set by displayLogin or onCreate. They
		// carry a prefilled email and a gray informational message, and are cleared after use so
		// they don't reappear on the next resume.
		LoginRegisterActivity.LoginItems items = act.getLoginItems();

		if (items != null) {
			if (items.username != null) {
				EditText etEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
				etEmail.setText(items.username);
			}

			if (items.message != null) {
				TextView tvMessage = (TextView) mRootView.findViewById(R.id.login_message);
				tvMessage.setText(items.message);
				tvMessage.setTextColor(this.getResources().getColor(R.color.membership_msg_gray));
				tvMessage.setVisibility(View.VISIBLE);
			}

			act.setLoginItems(null);
		}

		// Runs on every resume, but the preference flag inside limits the dialog to one showing.
		displayResetPassswordDialog(act.getBaseContext());
	}

}
