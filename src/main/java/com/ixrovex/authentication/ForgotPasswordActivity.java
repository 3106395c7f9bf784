/*
 * Lets a user request a password-reset email from a standalone screen. onCreate stores the
 * activity and calls setupUI, which inflates the form, caches its views in fields and wires the
 * reset button, email field and support link. A reset tap hides the keyboard, then buttonReset
 * checks connectivity and the email format before showing a progress dialog and calling
 * Flows.performForgotPassword. Its completion listener closes the dialog, then either lays a
 * confirmation view over the form through handleSuccess or shows an error and reveals the support
 * link. The one progress dialog is shared by showProgressDialog, dismissProgressDialog and
 * onDestroy.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.util.Validation;
import com.ixrovex.subscription.apiutils.Flows;

public class ForgotPasswordActivity extends Activity
{
	/**
	 * Created lazily by showProgressDialog and then reused, so it stays null until the first valid
	 * reset attempt; dismissProgressDialog checks for that.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout mContainer;
	/**
	 * Assigned in onCreate before setupUI runs, because setupUI reads its assets and the anonymous
	 * listeners reach the activity through it.
	 */
	private Activity mActivity;
	private TextView mMessage;

	private EditText mEmail;
	private ImageView mEmailIcon;

	private void buttonReset()
	{
		// The offline check comes first, so without a network no validation, dialog or request
		// happens.
		if (!NetworkUtilities.isOnline(mActivity))
		{
			NetworkUtilities.showOfflineToast(mActivity);
		}
		else
		{
			String e = mEmail.getText().toString();
			if (!Validation.email(e))
			{
				// The typed text is cleared so that the red "Invalid Email" hint shows in its
				// place; no request is sent for a bad address.
				mEmail.setHint("Invalid Email");
				mEmail.setText("");
				mEmail.setHintTextColor(getResources().getColor(
						R.color.membership_error_red));
			}
			else
			{
				showProgressDialog("Sending reset email...");

				Flows.performForgotPassword(mActivity, e,
						new AuthManager.CompletionListener()
						{
							@Override
							public void onCompletion(AuthManager.AuthResponse result,
									String msg)
							{
								// The dialog is dismissed before branching, so it closes on both
								// success and failure.
								dismissProgressDialog();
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
									// The support link is made visible only after a failed
									// request; its click handler is already set in setupUI.
									mActivity
											.findViewById(R.id.login_trouble)
											.setVisibility(View.VISIBLE);
								}
							}
						});
			}
		}
	}

	/**
	 * Does nothing when no dialog was ever created or it is already hidden, so both onDestroy and
	 * the completion listener can call it.
	 */
	public void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds the confirmation from the generic_message layout and stacks it over the form inside
	 * mContainer; its button finishes the activity.
	 */
	void handleSuccess()
	{
		LayoutInflater inflater = mActivity.getLayoutInflater();

		// Inflated without a parent; its size comes from the MATCH_PARENT params passed to addView
		// below.
		View view = inflater.inflate(R.layout.generic_message, null);

		TextView label = (TextView) view
				.findViewById(R.id.generic_message_label);
		label.setText("Reset Link Sent");

		String fontStr = getResources().getString(R.string.font_market_default);
		Typeface font = Typeface.createFromAsset(inflater.getContext()
				.getAssets(), fontStr);

		// The asset font and the extra paint flags are applied only when a typeface was returned.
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
				mActivity.finish();
			}

		});

		RelativeLayout.LayoutParams params =
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Added after the form's views, so it is drawn on top and fills the container.
		mContainer.addView(view, params);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = this;
		setupUI();
	}

	@Override
	protected void onDestroy()
	{
		// Closes any dialog still showing before the activity goes away, so it is not left
		// attached to the destroyed window.
		dismissProgressDialog();
		super.onDestroy();
	}

	public void setupUI()
	{
		setContentView(R.layout.forgot_password);

		mContainer = (RelativeLayout) findViewById(R.id.scroll_view_reset_password_container);

		// The shared forgot_password layout contains a password section; only the email is needed
		// for a reset.
		findViewById(R.id.user_password_container)
				.setVisibility(View.GONE);

		String fontStr = getResources().getString(R.string.font_market_default);
		Typeface font = Typeface.createFromAsset(mActivity.getAssets(), fontStr);

		if (font != null)
		{
			TextView label = (TextView) findViewById(R.id.login_label);
			label.setTypeface(font);
		}

		findViewById(R.id.password_reset)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						InputMethodManager imm =
						(InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						buttonReset();
					}
				});

		mMessage = (TextView) findViewById(R.id.login_message);
		mEmailIcon = (ImageView) findViewById(R.id.img_user_email);
		mEmail = (EditText) findViewById(R.id.etUserEmail);
		// The background keeps the hint-colour tint while unfocused; the focus listener clears it
		// on focus, restores it on blur and keeps the icon's selected state matching focus.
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
				// Tapping the field puts the reset instructions back into mMessage, replacing an
				// earlier error text.
				mMessage.setText(getResources().getString(
						R.string.membership_reset_password_msg));
			}
		});

		findViewById(R.id.login_trouble)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Builds a plain-text send intent to the support address, with the app
						// name as subject and device details as body, and opens it through a
						// chooser.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getResources().getString(R.string.app_name));

						String versionName = "";
						int versionCode = 0;
						try
						{
							PackageInfo pInfo = mActivity.getPackageManager()
									.getPackageInfo(
											mActivity.getPackageName(), 0);
							versionName = pInfo.versionName;
							versionCode = pInfo.versionCode;

							// For example, versionName "2.1" and versionCode 34 give "2.1 (34)";
							// if the lookup fails, the body reads "App version: " followed by
							// nothing.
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
						startActivity(Intent.createChooser(i,
								"Send an email using..."));
					}
				});
	}

	public void showProgressDialog(String message)
	{
		// One dialog is reused across attempts; if it is already showing, the call changes nothing
		// and the new message is not applied.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		if (!progressDialog.isShowing())
		{
			progressDialog.setMessage(message);
			// Cancelling only hides the dialog; nothing here stops the request that is in
			// progress.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
