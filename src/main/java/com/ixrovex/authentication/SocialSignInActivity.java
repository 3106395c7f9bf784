/*
 * Runs a social sign-on inside a WebView and reports the outcome as this activity's result.
 * onCreate defaults the result to canceled, sets up the toolbar and WebView, reads providerId,
 * then starts a chain of requests that all report to one RequestCompletionListener. That chain
 * runs server time, then the SSO page load; the WebViewClient intercepts the completion URL and
 * feeds its masterId into the same listener, which looks up the consumer and fetches
 * subscriptions. When the consumer lacks a preferred email, AlmostThereActivity is opened and
 * onActivityResult either finishes or restarts the lookup with a fresh server time.
 */
package com.ixrovex.authentication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.subscription.apiutils.APIURIFactory;
import com.ixrovex.subscription.apiutils.DSSCallHelper;
import com.ixrovex.subscription.apiutils.RequestCompletionListener;
import com.ixrovex.subscription.apiutils.SSORCallHelper;
import com.ixrovex.subscription.util.AnswersNotification;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class SocialSignInActivity extends AppCompatActivity {
	Context mContext;
	/**
	 * Call ids passed with each request and echoed back to onComplete, so the single listener
	 * knows which step finished.
	 */
	private final int SERVER_TIME = 0;
	private final int GIGYA_LOGIN = 1;
	private final int FIND_CONSUMER = 2;
	private final int FETCH_USER_SUBSCRIPTIONS = 3;
	private final int SERVER_TIME_POST_GET_MISSING = 4;
	WebView mSocialWebView;
	private ProgressBar mProgressBar = null;
	/**
	 * Used as-is when the intent carries no providerId extra.
	 */
	private String mProviderId = "5";

    private Toolbar mToolbar;
    private ProgressDialog dialogProgress;

	/**
	 * Intercepts only URLs whose path contains "signin_registration.complete". The query is parsed
	 * as UTF-8 and the first masterId value is reported as a successful login step; without one, a
	 * failure is reported. Returning true stops the WebView loading that URL, while other or
	 * malformed URLs return false and load normally. Example:
	 * ".../signin_registration.complete?masterId=abc" calls onComplete(true, GIGYA_LOGIN, "abc").
	 */
	private WebViewClient mWebClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			URI uri;
			try {
				if (new URL(url).getPath().contains("signin_registration.complete")) {
					uri = URI.create(url);
					List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
					for (NameValuePair p : params) {
						if (p.getName().equals("masterId")) {
							mCompletionListener.onComplete(true, GIGYA_LOGIN, p.getValue());
							return true;
						}
					}
					mCompletionListener.onComplete(false, GIGYA_LOGIN, "");
					return true;
				}
			} catch (MalformedURLException murle) {
				return false;
			}
			return false;
		}
	};

	/**
	 * Created in performSocialSignOnFlow during onCreate; onActivityResult and the WebViewClient
	 * reuse it, so its step state survives across requests.
	 */
	private RequestCompletionListener mCompletionListener;
    private SharedPreferences mSharedPreferences;

    private void dismissProgressDialog(){
        if(dialogProgress != null && dialogProgress.isShowing()){
            dialogProgress.dismiss();
        }
    }

	/**
	 * The request code 2 is not checked by onActivityResult, which handles any result the same
	 * way.
	 */
	private void getMissingStuff() {
		Intent inte = new Intent(this, AlmostThereActivity.class);
		inte.putExtra("providerId", mProviderId);
		startActivityForResult(inte, 2);
	}

	/**
	 * Leaves the default provider in place when the intent or the extra is missing.
	 */
	private void parseIncomingIntentParams(Intent iTent) {
		if (iTent != null) {
			if (iTent.hasExtra("providerId")) {
				mProviderId = iTent.getExtras().getString("providerId");

			}
		}
	}

	private void performSocialSignOnFlow(final Context context, final AuthManager.CompletionListener listener) {

		// Fields on this listener carry the server time, encrypted master id and consumer response
		// from one step to the next.
		mCompletionListener = new RequestCompletionListener() {
			String serverTime;

			String encryptedMasterId = "";
			FindConsumerResponse findConsumerResponse;
			
			boolean isAuthed = false;

			@Override
			public void onComplete(boolean completedSuccessfully, int callId, Object data) {
				Log.v("zl", "onComplete " + completedSuccessfully);

				// Any failed step lands here. Once isAuthed is set (consumer found and
				// subscription fetch started), a later failure is still reported as Success.
				// Before that, a failed login notification is sent and Error is reported.
				if (!completedSuccessfully) {
					if (isAuthed) {
						listener.onCompletion(AuthManager.AuthResponse.Success, null);
					} else {
						AnswersNotification.sendLoginNotifyIntent(mContext, "SSO", false,mProviderId);
						listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
					}
				} else {
					switch (callId) {
					case SERVER_TIME:
						serverTime = ((ServerTimeResponse) data).getServerTime();
						// The SSO URL is built from the server time just received, and the page
						// load then leads to the WebViewClient's interception.
						String ssoUrl = APIURIFactory.getSSOURL(mContext, serverTime, mProviderId);
						mSocialWebView.loadUrl(ssoUrl);
						break;
					case GIGYA_LOGIN:
						encryptedMasterId = (String) data;
						if (!TextUtils.isEmpty(encryptedMasterId)) {
                            showProgressDialog(getString(R.string.subscription_signing_in));
                            // Passing this, the same listener, keeps serverTime and
                            // encryptedMasterId available for the following steps.
                            SSORCallHelper.findConsumerByEncryptedMasterId(mContext, FIND_CONSUMER, serverTime, encryptedMasterId, this);
						} else {
							listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed - No MasterID");
						}
						break;
					case FIND_CONSUMER:
						findConsumerResponse = (FindConsumerResponse) data;
						SignOnConsumer consumer = findConsumerResponse.getConsumer(); 
						if (consumer == null) {
							listener.onCompletion(AuthManager.AuthResponse.Error, "Account Signin Incomplete");
							break;
						}
						// The looked-up consumer is given the encrypted master id from the web
						// step before it is stored in AuthManager.
						consumer.setEncryptedMasterId(encryptedMasterId);
						AuthManager.Instance.setSignOnConsumer(mContext, consumer);
						AnswersNotification.sendLoginNotifyIntent(mContext, "SSO", true,mProviderId);
						// Without a preferred email, the listener is not called back, so the
						// activity stays open until AlmostThereActivity returns to
						// onActivityResult.
						if (TextUtils.isEmpty(findConsumerResponse.getConsumer().getPreferredEmail())) {
							getMissingStuff();	
						} else {
							isAuthed = true;
							DSSCallHelper.fetchSubscription(mContext, FETCH_USER_SUBSCRIPTIONS, consumer.getEncryptedMasterId(), mCompletionListener);
						}
						break;
					case FETCH_USER_SUBSCRIPTIONS:
						Subscription res = (Subscription) data;
						AuthManager.Instance.setUserSubscription(res);
						listener.onCompletion(AuthManager.AuthResponse.Success, null);
						break;
					// Runs after the missing details are collected: it fetches a fresh server time
					// and repeats the consumer lookup with the stored encryptedMasterId.
					case SERVER_TIME_POST_GET_MISSING:
						serverTime = ((ServerTimeResponse) data).getServerTime();
                        showProgressDialog(getString(R.string.subscription_signing_in));
                        SSORCallHelper.findConsumerByEncryptedMasterId(mContext, FIND_CONSUMER, serverTime, encryptedMasterId, this);
						break;
					default:
						break;
					}
				}
			}
		};
		SSORCallHelper.getServerTime(mContext, SERVER_TIME, mCompletionListener);
	}

	/**
	 * Enables and resynchronises cookies before the WebView is configured. Toolbar up navigation
	 * finishes the activity with whatever result was last set.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void setupIUComponents() {
		CookieSyncManager.createInstance(mContext);
		CookieSyncManager.getInstance().resetSync();
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
        mToolbar = (Toolbar)findViewById(R.id.social_sign_in_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		mSocialWebView = (WebView) findViewById(R.id.wvSocial);
		mSocialWebView.getSettings().setJavaScriptEnabled(true);
		mSocialWebView.setWebViewClient(mWebClient);
		mSocialWebView.getSettings().setJavaScriptEnabled(true);
		mSocialWebView.requestFocus(View.FOCUS_DOWN);
		mSocialWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// At 100 the bar fades out and both it and its container are hidden; lower
				// progress shows the bar again, but the container stays hidden once gone.
				if (newProgress == 100) {
					AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(750);
					mProgressBar.startAnimation(anim);
					mProgressBar.setVisibility(View.GONE);
					findViewById(R.id.hybrid_progress_container).setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    private void showProgressDialog(final String dialogMsg){
        // Skips the dialog when the activity is finishing. The dialog is created once and reused,
        // and a dialog that is already showing keeps its old message.
        if(!((Activity) mContext).isFinishing()){
            if(dialogProgress == null) {
                dialogProgress = new ProgressDialog(mContext);
            }
            if(!dialogProgress.isShowing()) {
                dialogProgress.setTitle(getString(R.string.subscription_progress));
                dialogProgress.setMessage(dialogMsg);
                dialogProgress.setCancelable(true);
                dialogProgress.show();
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled while not logged in ends with the canceled result set in onCreate; logged in
		// ends with RESULT_OK; otherwise the lookup restarts through SERVER_TIME_POST_GET_MISSING.
		if (resultCode == RESULT_CANCELED && !AuthManager.Instance.isLoggedIn()) {
			finish();
			return;
		}
		if (AuthManager.Instance.isLoggedIn()) {
			setResult(RESULT_OK);
			finish();
		} else {
			SSORCallHelper.getServerTime(this, SERVER_TIME_POST_GET_MISSING, mCompletionListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSharedPreferences = mContext.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_social_sign_in);
		// Defaults the result so that leaving by back or up navigation reports canceled unless a
		// success sets RESULT_OK.
		setResult(RESULT_CANCELED);

		// Both must run before the flow starts: the SERVER_TIME step loads into mSocialWebView,
		// and the SSO URL uses mProviderId.
		setupIUComponents();
		parseIncomingIntentParams(getIntent());

		performSocialSignOnFlow(mContext, new AuthManager.CompletionListener() {
			@Override
			public void onCompletion(AuthManager.AuthResponse response, String errorMessage) {
                // Every response, errors included, dismisses the dialog, saves the provider as
                // last_sso_provider and finishes; only AccountCreated and Success set RESULT_OK.
                dismissProgressDialog();
				switch (response) {
				case AccountCreated:
				case Success:
					Toast.makeText(SocialSignInActivity.this, "Login Successful", Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					break;
				case AccountExists:
					Toast.makeText(SocialSignInActivity.this, "Account Exists", Toast.LENGTH_LONG).show();
					break;
				case Error:
					Toast.makeText(SocialSignInActivity.this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
                // Remember the last used SSO provider
                mSharedPreferences.edit().putString("last_sso_provider", mProviderId).apply();
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the imported mobile Config's lifecycle data collection each time the activity
		// comes to the foreground.
		Config.collectLifecycleData();
	}
}
