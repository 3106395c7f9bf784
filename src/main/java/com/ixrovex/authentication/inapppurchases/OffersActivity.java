/*
 * Shows subscription offers in a staggered grid. onCreate fetches offers through Flows, can chain
 * a cart-abandon ad fetch via CartAbandonActivity, filters the list with cleanOffers and binds it
 * to an OffersAdapter. Fetch errors finish the screen when offline, or show a retry dialog that is
 * held back while paused. Results for request 10001 go to the IabHelper handed in by
 * onIabHelperInitialized, and login/registration results (10002) can lead to offerFlowComplete,
 * which may prompt an optional login once before finishing. The result code is RESULT_CANCELED
 * until offerFlowComplete sets 1, and onDestroy passes it to AuthManager.sendBroadcast with the
 * caller's target id.
 */
package com.ixrovex.authentication.inapppurchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyvarix.next.util.NetworkUtilities;
import com.ixrovex.authentication.CartAbandonActivity;
import com.ixrovex.authentication.LoginRegisterActivity;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.subscription.apiutils.Flows;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.util.ArrayList;

public class OffersActivity extends Activity implements IabHelperCallbacks {

    private OffersAdapter mOffersAdapter;
    boolean mCheckForWifi = false;
    private BroadcastReceiver mWifiReceiver;
    boolean mWifiReceiverRegistered = false;
    String TAG = "JIMBO";
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private RecyclerView mOffersRecycler;
    
    /**
     * Refers to the activity itself so the anonymous completion listeners can reach its resources.
     */
    private Activity mActivity;
    /**
     * Mirrors the value given to setResult so that onDestroy can report it; onCreate starts it at
     * RESULT_CANCELED.
     */
    private int resultCode;
    AuthManager.CompletionListener fetchCompletionListener;
    /**
     * Created only when the intent asks for the cart-abandon offer; the fetch listener uses it
     * only under that same flag.
     */
    AuthManager.CompletionListener cartAbandonAdFetchCompletionListener;
    /**
     * Set by onIabHelperInitialized; it is null before that and after onDestroy disposes it.
     */
    IabHelper iabHelper = null;

    boolean isActive = false;
    /**
     * Holds the latest error that arrived while paused. A newer one overwrites it, and onResume
     * shows it once.
     */
    private String mPendingError = null;
    /**
     * While false, cleanOffers drops the offer with the listed SKU, and
     * handleLoginRegisterComplete takes the subscription path instead of the J Gold one.
     */
    private boolean enableJGold = false;
    /**
     * Makes sure the optional login prompt from offerFlowComplete appears at most once per
     * activity.
     */
    private boolean didDisplayOptionalLoginReg = false;

    // Fields to store values used by CartAbandon.
    private String mCartAbandonActivity = null;
    /**
     * Copied from the "ShowCartAbandonOffer" extra in onCreate.
     */
    private boolean showCartAbandonOffer = false;
    /**
     * Taken from the caller's "k_target_id_cart_abandon" extra, but only after the ad activity
     * fetch succeeds.
     */
    private String mCartAbandonTargetFragmentID = null;
    
    private View.OnClickListener loginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(OffersActivity.this, LoginRegisterActivity.class);
            intent.putExtra("k_initial_tab", 1);
            // The result arrives as request 10002 and is handled by handleLoginRegisterComplete.
            startActivityForResult(intent, 10002);
        }
    };
    
    /**
     * Filters the given list in place and returns that same list. Each of the first two passes
     * removes at most one offer, and the third pass keeps or removes the first ViewAd offer. A
     * synthetic ad offer is appended only when no ViewAd offer was present.
     */
    private ArrayList<Offer> cleanOffers(ArrayList<Offer> offers) {
        if (!enableJGold) {
            for (Offer offer : offers) {
                if (offer.generateSku(this).equals("201610198")) {
                    offers.remove(offer);
                    // Breaking right after remove means the for-each iterator never advances over
                    // the changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
        
        for (Offer offer : offers) {
			// Only the first offer whose plan id AuthManager reports as hidden is removed.
			if (!AuthManager.Instance.getShowPlanId(String.valueOf(
                    offer.getPlan_id()))) {
				offers.remove(offer);
				break;
			}
        }

        boolean offersCleaned = false;
        for (Offer offer : offers) {
            // The first ViewAd offer is kept only when the cart-abandon offer was requested and an
            // ad activity was fetched; otherwise it is removed. In both cases offersCleaned stops
            // a second ad offer from being appended.
            if (offer.getType().equals(Offer.Type.ViewAd) && showCartAbandonOffer && (mCartAbandonActivity != null)) {
                offersCleaned = true;
                break;
            } else if (offer.getType().equals(Offer.Type.ViewAd)) {
                offers.remove(offer);
                offersCleaned = true;
                break;
            }
        }

        // For example, [Monthly, Annual] with the resource flag on, the extra true and an ad
        // activity fetched becomes [Monthly, Annual, Watch an Ad]. [Monthly, ViewAd] without an ad
        // activity becomes [Monthly].
        if ((getResources().getBoolean(R.bool.is_cart_abandon_enabled)) && (!offersCleaned) && showCartAbandonOffer && (mCartAbandonActivity != null)) {
            Offer cartOffer = new Offer();
            cartOffer.setName("Watch an Ad");
            cartOffer.setText("Spend some time with an advertiser to read this article for free");
            cartOffer.setPrice("Read Story for FREE");
            cartOffer.setType("viewAd");
            offers.add(cartOffer);
        }

        return offers;
    }

    /**
     * Runs when login/registration returns with request 10002. Once the optional prompt has been
     * shown the activity finishes, but finish() doesn't return from this method, so the checks
     * below still run.
     */
    private void handleLoginRegisterComplete () {
        if (didDisplayOptionalLoginReg)
            finish();

        // With J Gold enabled, a logged-in user with access completes the flow. One without access
        // gets a dialog where "See Options" only closes it and leaves the offers on screen, while
        // Cancel closes the activity. A user who isn't logged in gets nothing.
        if (enableJGold) {
            if (AuthManager.Instance.isLoggedIn()) {
                if (AuthManager.Instance.hasJGoldAccess(this))
                    offerFlowComplete(true);
                else
                    new AlertDialog.Builder(this)
                            .setTitle("Welcome Back!")
                            .setMessage("Subscribers get unlimited access to J Gold\u2019s 101 List. See subscription options or pay just $2.99")
                            .setPositiveButton("See Options", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .create()
                            .show();
            }
        }
        else if (AuthManager.Instance.isSubscribed()) {
            offerFlowComplete(true);
        }
    }

    public String getCartAbandonActivity()
    {
        // Holds the ad activity returned by the cart-abandon fetch; it is null until that fetch
        // succeeds.
        return mCartAbandonActivity;
    }

    public String getCartAbandonTargetFragmentID() { return mCartAbandonTargetFragmentID;}

    
    /**
     * false does nothing. true records result 1, then either asks a subscribed but anonymous user,
     * once, to optionally log in on tab 0, or finishes. For example, after an anonymous purchase
     * the first call opens login, and when that returns, handleLoginRegisterComplete finishes
     * because the flag is set.
     */
    public void offerFlowComplete(boolean result) {
        if (result) {
            setResultCode(1);
            if (!didDisplayOptionalLoginReg
                    && AuthManager.Instance.isSubscribed()
                    && !AuthManager.Instance.isLoggedIn()) {
                didDisplayOptionalLoginReg = true;
                Intent intent = new Intent(this, LoginRegisterActivity.class);
                intent.putExtra("k_initial_tab", 0);
                intent.putExtra("k_login_optional", true);
                startActivityForResult(intent, 10002);
            }
            else {
                finish();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        switch (requestCode) {
            case 10001:
                // When no helper has been supplied, results for 10001 are dropped.
                if (iabHelper != null) {	
                    if (!iabHelper.handleActivityResult(requestCode,
                            resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    } else {
                        Log.d(TAG, "onActivityResult handled by IABUtil.");
                    }
                }
            break;
            case 10002:
                handleLoginRegisterComplete();
            break;
            default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is re-read from resources so it can differ per configuration; the
        // orientation argument 1 is StaggeredGridLayoutManager.VERTICAL.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(mActivity.getResources().getInteger(R.integer.num_columns_offers), 1);
        mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        // omniture
        String masterId = AuthManager.Instance.getMasterId(this);
        String subscriptionSource = getIntent().getStringExtra("k_subscription_source");

        OmnitureAnalytics.getSingleInstance().trackOffersPage(this, AuthManager.Instance.isLoggedIn(), masterId, subscriptionSource);

        // Make sure resultCode is set even if user quits this Activity
        // before receiving info about subscriptions
        setResultCode(RESULT_CANCELED);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offers);
        
        mOffersRecycler = (RecyclerView) findViewById(R.id.gvOffers);
        int spacingDecoration = getResources().getDimensionPixelSize(R.dimen.offers_spacing);
        mOffersRecycler.addItemDecoration(new SpacesItemDecoration(spacingDecoration));
        showCartAbandonOffer = getIntent().getBooleanExtra("ShowCartAbandonOffer", false);
        // Cleared so that cleanOffers can't add the ad offer until the ad fetch succeeds.
        mCartAbandonActivity = null;

        if (showCartAbandonOffer) {
            cartAbandonAdFetchCompletionListener = new AuthManager.CompletionListener() {
                public void onCompletion(AuthManager.AuthResponse response, String additional_info) {
                    // Runs whether or not the ad fetch succeeded. On failure mCartAbandonActivity
                    // stays null, so cleanOffers leaves out the ad offer and the plain list is
                    // shown.
                    if (response == AuthManager.AuthResponse.Success) {
                        mCartAbandonTargetFragmentID = getIntent().getStringExtra("k_target_id_cart_abandon");
                        mCartAbandonActivity = additional_info;
                    }
                    ArrayList<Offer> offers = AuthManager.Instance.getSubscriptionOffers().getOffers();

                    offers = cleanOffers(offers);
                    mOffersAdapter = new OffersAdapter(OffersActivity.this, 0, offers);

                    mOffersRecycler.setAdapter(mOffersAdapter);
                    
                    int ccount = mActivity.getResources().getInteger(R.integer.num_columns_offers);
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(ccount, 1);
                    
                    mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
                }
            };
        }
        // Hides the progress wheel, then on success either chains the ad fetch or binds the list
        // directly. On failure it finishes when offline, otherwise it shows a retry dialog with
        // additional_info as the message.
        fetchCompletionListener = new AuthManager.CompletionListener() {
            public void onCompletion(AuthManager.AuthResponse response, String additional_info) {
                View progressWheel = findViewById(R.id.offers_progress);
                progressWheel.setVisibility(View.GONE);

                if (response == AuthManager.AuthResponse.Success) {
                    if (showCartAbandonOffer) {
                    	CartAbandonActivity.requestCartAbandonActivity(OffersActivity.this, cartAbandonAdFetchCompletionListener);
                    } else {
                    	
	                    ArrayList<Offer> offers = AuthManager.Instance.getSubscriptionOffers().getOffers();
	
	                    offers = cleanOffers(offers);
	                    mOffersAdapter = new OffersAdapter(OffersActivity.this, 0, offers);
	
	                    mOffersRecycler.setAdapter(mOffersAdapter);
	                    
	                    int ccount = mActivity.getResources().getInteger(R.integer.num_columns_offers);
	                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(ccount, 1);
	                    mOffersRecycler.setLayoutManager(mStaggeredGridLayoutManager);
                    }
                } else {
                    if (!NetworkUtilities.isOnline(mActivity))
                        OffersActivity.this.finish();
                    else
                        showDialog(additional_info);
                }
            }
        };

        View progressWheel = findViewById(R.id.offers_progress);
        progressWheel.setVisibility(View.VISIBLE);

        if (getResources().getBoolean(R.bool.white_filter_offers_icon)) {
	        // Apply in-line color filter on top icon
	        ImageView applyFilter = (ImageView) findViewById(R.id.offer_logo);
	        // Tints the logo opaque white when the resource flag is set.
	        applyFilter.setColorFilter(Color.argb(255, 255, 255, 255));
        }

        // Nothing is listed until fetchCompletionListener runs.
        Flows.performFetchOffers(this, fetchCompletionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("JIMBO", "targetId: " + getIntent().getStringExtra("k_target_id"));
        // Passes the caller's target id, type 0 and resultCode, which is 1 after
        // offerFlowComplete(true) and RESULT_CANCELED otherwise.
        AuthManager.Instance.sendBroadcast(this, getIntent().getStringExtra("k_target_id"), 0, resultCode);
        if (mWifiReceiverRegistered && mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (iabHelper != null) {
        	// If an async operation is still running, dispose throws. The exception is only
        	// printed, and the reference is dropped anyway.
        	try {
				iabHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
            iabHelper = null;
        }
    }

    public void onIabHelperInitialized(IabHelper iabHelper) {
        // Kept for forwarding request 10001 results and for disposal in onDestroy.
        this.iabHelper = iabHelper;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // showDialog checks this, so no dialog is shown while the activity is paused. Such an
        // error is kept and shown on resume.
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.adobe.mobile.Config.collectLifecycleData();
        isActive = true;
        if (mPendingError != null) {
            String error = mPendingError;
            // Cleared before showing so the same error isn't shown again on a later resume.
            mPendingError = null;
            showDialog(error);
        }
        // Re-checked on every resume, so the login row disappears after returning from a
        // successful login.
        if (AuthManager.Instance.isLoggedIn())
            findViewById(R.id.offers_login).setVisibility(View.GONE);
        else {
            findViewById(R.id.offers_login).setVisibility(View.VISIBLE);
            findViewById(R.id.offers_login).setOnClickListener(loginButtonListener);
        }
    }
    
    public void setResultCode(int code) {
        // Kept in a field because onDestroy reports it and Activity gives no public getter for the
        // value setResult stored.
        resultCode = code;
        setResult(resultCode);
    }
    
    protected void showDialog(String error) {
        // While paused the error is stored instead, and only the most recent one survives.
        if (isActive) {
            new AlertDialog.Builder(this)
                    .setMessage(error)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            View progressWheel = findViewById(R.id.offers_progress);
                            progressWheel.setVisibility(View.VISIBLE);
                            // Retry reuses the same listener, so a success then continues exactly
                            // like the first fetch.
                            Flows.performFetchOffers(OffersActivity.this, fetchCompletionListener);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            // Cancel closes the screen and leaves the result as it was last set.
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            mPendingError = error;
        }
    }
}
