/*
 * Hosts the register and login tabs and reports the outcome to its caller through the activity
 * result. The caller's intent extras choose the starting tab, an optional use_feature overlay and
 * an optional message for the login tab. The fragments call back into it for the progress dialog,
 * the result code and the LoginItems handoff. Sign-in activities started for result land in
 * onActivityResult, where success sets result 1 and finishes.
 */
package com.ixrovex.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.cyvarix.next.managers.NewsletterManager;
import com.ixrovex.authentication.management.AuthManager;

@SuppressWarnings("deprecation")
public class LoginRegisterActivity extends AppCompatActivity {
	/**
	 * Carries a prefilled username and a message to LoginFragment, which reads them in onResume
	 * and then clears them.
	 */
	public class LoginItems {
		String username;
		String password;
		String message;

		public LoginItems(String username, String password, String message) {
			this.username = username;
			this.password = password;
			this.message = message;
		}
	}

	private FragmentTabHost mTabHost;

	private LoginItems mLoginItems;

	private ProgressDialog progressDialog;

	/**
	 * Mirrors the value passed to setResult so onBackPressed can tell whether login already
	 * succeeded; 1 means success here.
	 */
	private int resultCode = 0;

	private void initTabs() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// Tab order fixes the indices used elsewhere: 0 is register and 1 is login, which
		// displayLogin and the overlay buttons rely on.
		mTabHost.addTab(mTabHost.newTabSpec("register").setIndicator("Register"), RegisterFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("login").setIndicator("Login"), LoginFragment.class, null);

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
		}

	}

	public void addView(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		view.setAnimation(animation);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout) this.findViewById(R.id.login_register_container)).addView(view, params);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void displayLogin(String username, String password, String message) {
		mTabHost.setCurrentTab(1);
		// LoginFragment picks these items up in its next onResume.
		mLoginItems = new LoginItems(username, password, message);
	}

	public LoginItems getLoginItems() {
		return mLoginItems;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 0 and 1 share handling. Success sets result 1, loads newsletters if the
		// user is logged in, and finishes. Result code 5 finishes without marking success, and any
		// other result leaves the screen open. LoginFragment's social sign-in uses code 1.
		switch (requestCode) {
		case 0:
		case 1:
			if (resultCode == RESULT_OK) {
				setResultCode(1); // result code for register/login successful
				if (AuthManager.Instance.isLoggedIn())
					NewsletterManager.getInstance(getApplicationContext()).getUserNewsletters(AuthManager.Instance.getDisplayName(getApplicationContext()));
				finish();
			} else if (resultCode == 5) {
				finish();
			}
			break;
		// For request code 2 the activity finishes whatever the result, and it broadcasts only on
		// success, sending result code 1.
		case 2:
			if (resultCode == RESULT_OK) {
				setResultCode(1); // result code for register/login successful
				
				// send broadcast for social login
				AuthManager.Instance.sendBroadcast(this, getIntent().getStringExtra(
						"k_target_id"), 0, this.resultCode);
			}
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After a successful login, Back also finishes this activity.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts as cancelled, so leaving without signing in reports RESULT_CANCELED.
		setResultCode(RESULT_CANCELED);	// default result code
		
		setContentView(R.layout.login_register);

		if (getIntent().getBooleanExtra("k_login_optional", false)) {
			// Only a message is set, so the login tab shows it without prefilling an email.
			mLoginItems = new LoginItems(null, null, "Create an account to access the benefits of your subscription online.");
		}

		initTabs();

		// The overlay's buttons either finish or hide the overlay and jump to register (0) or
		// login (1). Without the overlay, k_initial_tab picks the tab and defaults to register.
		if (getIntent().hasExtra("k_show_use_feature") && getIntent().getExtras().getBoolean("k_show_use_feature", false)) {
			final View useFeature = findViewById(R.id.use_feature);

			useFeature.setVisibility(View.VISIBLE);

			/**
			 * prevents extended events from traversing beyond use feature view
			 */
			useFeature.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true; // consumed event
				}
			});

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ContextualTitle.ttf");
			TextView title = (TextView) findViewById(R.id.title);
			title.setTypeface(typeface);

			findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					useFeature.setVisibility(View.GONE);
					mTabHost.setCurrentTab(0);
				}
			});

			TextView login = (TextView) findViewById(R.id.login);
			login.setText(Html.fromHtml("Already have an account?&nbsp;&nbsp;<font color='#4591B8'>Log in</font>"), TextView.BufferType.SPANNABLE);
			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					useFeature.setVisibility(View.GONE);
					mTabHost.setCurrentTab(1);
				}
			});
		} else {
			int currentTab = getIntent().getIntExtra("k_initial_tab", 0);
			mTabHost.setCurrentTab(currentTab);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports lifecycle data to the analytics library on each resume.
		Config.collectLifecycleData();
	}

	protected void onStop() {
		super.onStop();

	}

	public void setLoginItems(LoginItems loginItems) {
		mLoginItems = loginItems;
	}
	
	/**
	 * Keeps the field and the activity result in step. Call this rather than setResult directly so
	 * onBackPressed sees the same value.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		setResult(resultCode);
	}

	/**
	 * One dialog is reused. If it is already showing, the new message is ignored rather than
	 * replacing the current one. It is cancelable, so the user can dismiss it while a request is
	 * still running.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);

		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
