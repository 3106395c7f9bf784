/*
 * Shows the password-reset form as a fragment inside LoginRegisterActivity, casting getActivity()
 * to it for the progress dialog, the result code and adding views. onCreateView inflates the
 * shared forgot_password layout, caches views in fields and wires the reset button, email field
 * and support link. A reset tap hides the keyboard, checks connectivity and the email format, then
 * calls Flows.performForgotPassword. Its completion listener closes the host's dialog, returns
 * early if the fragment is no longer added, and otherwise shows the confirmation or an error with
 * the support link. onConfigurationChanged re-sizes the email field from the form_field_width
 * dimension.
 */
package com.ixrovex.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;

public class ForgotPasswordFragment extends Fragment
{
	/**
	 * Set to the host activity in onCreateView; used for the online check and the package lookup.
	 */
	Context mContext;
	/**
	 * The inflater handed to onCreateView, kept so handleSuccess can inflate the confirmation and
	 * load its font later.
	 */
	LayoutInflater mInflater;
	TextView mMessage;

	EditText mEmail;
	ImageView mEmailIcon;

	/**
	 * Kept so the completion listener can find login_trouble long after onCreateView has returned.
	 */
	View mRootView;

	private void buttonReset()
	{
		if (!NetworkUtilities.isOnline(mContext))
		{
			NetworkUtilities.showOfflineToast(getActivity());
		}
		else
		{
			String e = mEmail.getText().toString();
			if (!Validation.email(e))
			{
				mEmail.setHint("Invalid Email");
				mEmail.setText("");
				mEmail.setHintTextColor(getResources().getColor(
						R.color.membership_error_red));
			}
			else
			{
				// The host must be a LoginRegisterActivity, or this cast throws
				// ClassCastException; it is captured as final so the listener reaches the same
				// activity later.
				final LoginRegisterActivity act = (LoginRegisterActivity) getActivity();
				act.showProgressDialog("Sending reset email...");

				Flows.performForgotPassword(getActivity(), e,
						new AuthManager.CompletionListener()
						{
							@Override
							public void onCompletion(AuthManager.AuthResponse result,
									String msg)
							{
								// The dialog belongs to the activity, so it is closed before the
								// isAdded check, even if the fragment has been detached meanwhile.
								act.dismissProgressDialog();
								// When the fragment is no longer added, getResources() would
								// throw, so the UI updates are skipped.
								if (!isAdded()) return;
								if (result == AuthManager.AuthResponse.Success)
								{
									handleSuccess();
								}
								else
								{
									mMessage.setText(getResources().getString(
											R.string.forgot_password_error));
									mMessage.setTextColor(getResources()
											.getColor(
													R.color.membership_error_red));
									mRootView
											.findViewById(R.id.login_trouble)
											.setVisibility(View.VISIBLE);
								}
							}
						});
			}
		}
	}

	/**
	 * Result code 1 is set only on this success path; the view built here matches the activity
	 * version and goes to the host's addView, and its button finishes the host.
	 */
	void handleSuccess()
	{
		final LoginRegisterActivity activity = (LoginRegisterActivity) getActivity();
		activity.setResultCode(1);

		LayoutInflater inflater = mInflater;

		View view = inflater.inflate(R.layout.generic_message, null);

		TextView label = (TextView) view
				.findViewById(R.id.generic_message_label);
		label.setText("Reset Link Sent");

		String fontStr = getResources().getString(R.string.font_market_default);
		Typeface font = Typeface.createFromAsset(mInflater.getContext()
				.getAssets(), fontStr);

		// The asset font and the paint flags are applied only when a typeface was returned.
		if (font != null)
		{
			label.setTypeface(font);
			label.setPaintFlags(label.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
					| Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}

		TextView tv = (TextView) view
				.findViewById(R.id.generic_message);
		tv.setText("You should receive an email shortly with a link to create a new password");

		Button btn = (Button) view.findViewById(R.id.generic_message_button);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				activity.finish();
			}

		});

		activity.addView(view);
		
	}

	/**
	 * Replaces the field's layout params with a width taken from form_field_width, resolved
	 * against the new configuration, and a height that wraps content; any earlier margins are
	 * dropped.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		LinearLayout.LayoutParams lp =
		new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
				R.dimen.form_field_width), LinearLayout.LayoutParams.WRAP_CONTENT);
		mEmail.setLayoutParams(lp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContext = getActivity();

		mInflater = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = mInflater.inflate(R.layout.forgot_password,
				container, false);

		// The password section of the shared layout is hidden; only the email is needed for a
		// reset.
		mRootView.findViewById(R.id.user_password_container)
				.setVisibility(View.GONE);

		String fontStr = getResources().getString(R.string.font_market_default);
		Typeface font = Typeface.createFromAsset(inflater.getContext()
				.getAssets(), fontStr);

		if (font != null)
		{
			TextView label = (TextView) mRootView
					.findViewById(R.id.login_label);
			label.setTypeface(font);
		}

		mRootView.findViewById(R.id.password_reset)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						InputMethodManager imm =
						(InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard using the tapped button's window token before
						// the reset checks run.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						buttonReset();
					}
				});

		mMessage = (TextView) mRootView.findViewById(R.id.login_message);
		mEmailIcon = (ImageView) mRootView.findViewById(R.id.img_user_email);
		mEmail = (EditText) mRootView.findViewById(R.id.etUserEmail);
		// The field starts with the hint-colour tint; the focus listener clears it on focus,
		// restores it on blur and mirrors focus into the icon's selected state.
		mEmail.getBackground()
				.setColorFilter(getResources().getColor(
						R.color.input_field_hint), PorterDuff.Mode.SRC_IN);
		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				mEmailIcon.setSelected(hasFocus);
				if (hasFocus)
				{
					v.getBackground().clearColorFilter();
				}
				else
				{
					v.getBackground().setColorFilter(
							getResources().getColor(R.color.input_field_hint),
							PorterDuff.Mode.SRC_IN);
				}
			}
		});

		mEmail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the field puts the instruction text back into mMessage, replacing an
				// earlier error.
				mMessage.setText(getResources().getString(
						R.string.membership_reset_password_msg));
			}
		});

		mRootView.findViewById(R.id.login_trouble)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Builds a plain-text send intent to the support address, with the app
						// name as subject and app version, Android release and SDK level, model
						// and manufacturer as body.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getResources().getString(R.string.app_name));

						String versionName = "";
						int versionCode = 0;
						try
						{
							PackageInfo pInfo = mContext.getPackageManager()
									.getPackageInfo(
											mContext.getPackageName(), 0);
							versionName = pInfo.versionName;
							versionCode = pInfo.versionCode;

							// For example, "2.1" and 34 give "2.1 (34)"; if the package lookup
							// fails, versionName stays empty.
							versionName = versionName + " (" + versionCode
									+ ")";
						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}
						String info =
						"App version: " + versionName + "\n" +
								"Android version: " + Build.VERSION.RELEASE
								+ " (" + Build.VERSION.SDK_INT + ")\n" +
								"Model: " + Build.MODEL + "\n" +
								"Manufacturer: " + Build.MANUFACTURER + "\n";
						i.putExtra(android.content.Intent.EXTRA_TEXT, info);
						i.putExtra(
								android.content.Intent.EXTRA_EMAIL,
								new String[]
								{ getResources().getString(
										R.string.pref_support_email_address) });
						// The chooser lets the user pick which installed app sends the email.
						startActivity(Intent.createChooser(i,
								"Send an email using..."));
					}
				});

		return mRootView;
	}

}
