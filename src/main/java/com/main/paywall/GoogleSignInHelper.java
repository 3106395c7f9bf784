/*
 * Wraps a single Google sign-in client that asks for an ID token for the server client id and for
 * the user's email. signIn stores the listener and starts the sign-in activity with
 * RC_GOOGLE_SIGN_IN, so the caller's onActivityResult must pass that result to
 * handleActivityResult. On success, the ID token goes to the paywall API manager together with the
 * same listener. On failure, the listener gets a failure message with the status code.
 */
package com.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.main.paywall.network.IResponseListener;
import com.selrator.maincontroller.R;

public class GoogleSignInHelper {
    /**
     * Request code that callers match in onActivityResult before calling handleActivityResult.
     */
    public static final int RC_GOOGLE_SIGN_IN = 203;
    private GoogleSignInClient mGoogleSignInClient;
    private Context context;
    private IResponseListener mListener;
    /**
     * Created lazily by getInstance and shared afterwards; later context arguments are ignored.
     */
    private static GoogleSignInHelper instance;

    private GoogleSignInHelper(Context context){
        String serverClientID =  context.getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientID)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        this.context = context.getApplicationContext();
    }



    /**
     * Returns the shared helper, creating it on first use.
     */
    public static GoogleSignInHelper getInstance(Context context) {
        if(instance == null){
            // The application context is passed in, so the stored helper does not hold on to an
            // activity.
            instance = new GoogleSignInHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Function to be called on signin.
     */
    public void signIn(Activity activity, IResponseListener listener) {
        // The listener is kept until the result arrives, and a later signIn call replaces it.
        mListener = listener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    public void handleActivityResult(Activity activity, Intent data) {

        Task<GoogleSignInAccount> acct = GoogleSignIn.getSignedInAccountFromIntent(data) ;
        handleSignInResult(activity, acct);
    }

    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled.
            account = completedTask.getResult(ApiException.class);
            // A null account leads to no action, and the listener is not called.
            if(account != null) {
                // Signed in successfully
                sWGTokenSignin(activity, account);
                Toast.makeText(context, "Signed in successfully",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Toast.makeText(context, "signInResult:failed code=" + e.getStatusCode(),
                    Toast.LENGTH_SHORT).show();
            // Guards against handleActivityResult running without an earlier signIn.
            if (mListener != null) {
                mListener.onFailure("signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    public void signOut( ) {
        // Only signs out of the Google client and leaves the stored listener in place.
        mGoogleSignInClient.signOut();
    }

    private void sWGTokenSignin(Activity activity, GoogleSignInAccount account)
    {
        String apiToken = account.getIdToken();
        // The listener is handed on, so the paywall API manager reports the final outcome of the
        // server sign-in.
        PaywallHelper.getInstance().getAPIManager().sWGTokenSignin(activity, apiToken, mListener);
    }
}
