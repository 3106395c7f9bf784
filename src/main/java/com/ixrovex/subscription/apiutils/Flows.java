/*
 * Chains asynchronous server calls and Google Play billing steps into account and purchase flows:
 * fetching offers, login, registration, password reset, email update, in-app purchase, restoring
 * purchases and reporting a stored purchase. Each public method builds an anonymous
 * RequestCompletionListener that works as a small state machine. The requestId passed to each call
 * names the next step, the listener passes itself as the callback so the reply re-enters
 * onComplete, and its fields carry results from one step to the next. Flows end by calling the
 * caller's CompletionListener with a response and an optional message. Offers, offer details, the
 * signed-in consumer and the subscription are read from and written to AuthManager.Instance, and
 * Play receipts are stored per SKU on disk for later reporting or restoring.
 */
package com.ixrovex.subscription.apiutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.management.AuthStorage;
import com.ixrovex.authentication.subscription.models.ConsumerProvider;
import com.ixrovex.authentication.subscription.models.FindConsumerResponse;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.authentication.subscription.models.OfferDetail;
import com.ixrovex.authentication.subscription.models.PurchasedSku;
import com.ixrovex.authentication.subscription.models.ServerTimeResponse;
import com.ixrovex.authentication.subscription.models.SignOnConsumer;
import com.ixrovex.authentication.subscription.models.SignOnResponse;
import com.ixrovex.authentication.subscription.models.Subscription;
import com.ixrovex.authentication.subscription.models.SubscriptionOffers;
import com.ixrovex.authentication.subscription.models.UpdateResponse;
import com.ixrovex.subscription.util.AnswersNotification;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.subscription.util.IabHelper;
import com.ixrovex.subscription.util.IabResult;
import com.ixrovex.subscription.util.Inventory;
import com.ixrovex.subscription.util.Purchase;
import com.ixrovex.subscription.util.SkuDetails;
import com.ixrovex.tracking.KochavaAnalytics;
import com.ixrovex.tracking.OmnitureAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Serves several different flows: Login, registration, subscribe, restore, etc..
 * Combines different API calls in a chain response to support these flows.
 *
 *
 */
public class Flows {
    /**
     * Step 0 gets offers, from the AuthManager cache when it reports isSuccess or else from
     * DSSCallHelper.fetchOffers. Step 1 gets a set-up IabHelper. Step 2 gets the Play inventory
     * for every offer SKU, then copies price, type, name and text onto the offers and keeps only
     * valid ones. On success the trimmed list is saved back through AuthManager and the listener
     * gets Success with a null message; every other outcome gives Error with a message.
     */
    public static void performFetchOffers(final Activity activity, final AuthManager.CompletionListener listener) {

        // Checked first, because the cast and every later step need the activity.
        if (activity == null) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity is null");
            return;
        }

        // Context must implement IabHelperCallbacks
        IabHelperCallbacks callbacks;
        // The cast itself is the check. A ClassCastException means the activity cannot receive the
        // helper, so the flow stops before any network or billing call.
        try { callbacks = (IabHelperCallbacks) activity; }
        catch(ClassCastException e) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity must implement IabHelperCallbacks.");
            return;
        }

        // Copied into a final local so the anonymous listener below can capture it.
        final IabHelperCallbacks iabHelperCallback = callbacks;

        // Special "offer" for Jonathan Gold
        final Offer jgoldOffer = AuthManager.Instance.hasJGold(activity) ? new Offer() : null;
        if (jgoldOffer != null) {
            jgoldOffer.setName("Jonathan Gold's 101 List");
            jgoldOffer.setText("Get unlimited access to the Best Restaurants section within the news app");
            jgoldOffer.setPrice("$2.99");
            // This type string may later be overwritten in updateOfferDetails if Play returns SKU
            // details for this offer's SKU.
            jgoldOffer.setType("inapp");
            // Plan and promotion ids are the inputs to the static Offer.generateSku used in
            // syncDetails, so they take part in matching this offer to server offer details.
            jgoldOffer.setPlan_id(201610);
            jgoldOffer.setPromotion_id(1);
        }


        // The fields outlive a single call. offers is set in step 0 and read in steps 1 and 2, and
        // iabHelper is set in step 1 and read again by the inventory callback.
        RequestCompletionListener listener2 = new RequestCompletionListener() {
            IabHelper iabHelper;
            SubscriptionOffers offers = null;

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                // Any failed step ends the flow. A String payload becomes the message, and a
                // non-String or empty payload falls back to the fixed "temporarily unavailable"
                // text.
                if (!success) {
                    String errorMsg = payload instanceof String ? (String)payload : "";
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = "Offers temporarily unavailable";
                    listener.onCompletion(AuthManager.AuthResponse.Error, errorMsg);
                    return;
                }

                switch (requestId) {
                    case 0:
                        offers = (SubscriptionOffers) payload;
                        // The JGold offer is inserted at index 0 only when containsOffer reports
                        // it absent, so a cached list that already holds it does not get a second
                        // copy.
                        if (jgoldOffer != null && !offers.containsOffer(activity, jgoldOffer)) offers.getOffers().add(0, jgoldOffer);
                        // An empty list ends the flow with Error and does not start billing setup.
                        // A non-empty list moves to step 1, which is entered from setupIABHelper's
                        // setup callback.
                        if (offers != null && offers.getOffers().size() != 0) {
                            // Setup IabHelper for Google Play interactions
                            setupIABHelper(activity, this, 1);
                        } else {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Offers temporarily unavailable");
                        }
                        break;
                    case 1:
                        iabHelper = (IabHelper) payload;
                        // The activity receives the helper before the inventory query is started.
                        iabHelperCallback.onIabHelperInitialized(iabHelper);

                        // Fetch product details for SKUs from Google Play Store
                        ArrayList<String> skus = new ArrayList<String>();
                        // Builds one SKU per offer. The same list is passed in both SKU slots of
                        // queryInventoryAsync, so each SKU is looked up as an item and as a
                        // subscription.
                        for (Offer offer : offers.getOffers()) {
                            skus.add(offer.generateSku(activity));
                        }

                        try {
                            // Inside the inner anonymous class, this would mean the inventory
                            // listener, so the outer listener is saved here to re-enter step 2.
                            final RequestCompletionListener holderCompletionListener = this;
                            iabHelper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                                    // A failed query reports the Play result message straight to
                                    // the caller and does not pass through the outer failure
                                    // branch.
                                    if (iabHelper == null || iabResult.isFailure()) {
                                        listener.onCompletion(AuthManager.AuthResponse.Error, iabResult.getMessage());
                                        return;
                                    }
                                    // Re-enters this same listener as step 2, with the inventory
                                    // as the payload.
                                    holderCompletionListener.onComplete(true, 2, inventory);
                                }
                            });
                        }
                        catch (IabHelper.IabAsyncInProgressException e) {
                            // Thrown when the helper already has an asynchronous operation
                            // running. The flow then ends with a bare "Error" message.
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Error");
                        }

                        break;
                    case 2:
                        // Declared final so the anonymous callback below could capture it.
                        final Inventory inventory = (Inventory) payload;

                        // Sync up with details from inventory
                        updateOfferDetails(activity, offers.getOffers(), inventory, new Callback() {
                            @Override
                            public void run() {
                                // Strip out anything incomplete
                                ArrayList<Offer> validOffers = validateOffers(offers.getOffers());
                                if (validOffers.size() > 0) {
                                    offers.setOffers(validOffers);
                                    // The whole SubscriptionOffers object is saved with its list
                                    // replaced, so later flows that read the cache see only the
                                    // validated offers.
                                    AuthManager.Instance.setSubscriptionOffers(offers); // write the entire offers back to disk
                                    listener.onCompletion(AuthManager.AuthResponse.Success, null);
                                }
                                else {
                                    listener.onCompletion(AuthManager.AuthResponse.Error, "Offers temporarily unavailable");
                                }
                            }
                        });
                        break;
                    default:
                        // Reached only if a step id other than 0, 1 or 2 arrives.
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                        break;
                }
            }
        };

        // A cached result that reports isSuccess enters step 0 at once, on the caller's thread,
        // with no network call. Otherwise step 0 arrives when fetchOffers replies.
        SubscriptionOffers cachedOffers = AuthManager.Instance.getSubscriptionOffers();
        if (cachedOffers != null && cachedOffers.isSuccess()) {
            listener2.onComplete(true, 0, cachedOffers);
        }
        else {
            // Fetch offers
            DSSCallHelper.fetchOffers(activity, 0, listener2);
        }

    }

    /**
     * Two steps: get the server time (step 0), then request the reset email with that time (step
     * 1). Any failure gives one fixed error message, and success passes a null message.
     */
    public static void performForgotPassword(final Context context, final String email, final AuthManager.CompletionListener listener) {
        SSORCallHelper.getServerTime(context, 0, new RequestCompletionListener() {
            String serverTime;

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                if (!success) {
                    listener.onCompletion(AuthManager.AuthResponse.Error, "Unable to send forgot password email");
                    return;
                }

                switch (requestId) {
                    case 0:
                        // The server time is passed to each SSORCallHelper request that follows
                        // getServerTime in this file, right after the step id.
                        serverTime = ((ServerTimeResponse)payload).getServerTime();

                        // Request the forgot password email
                        SSORCallHelper.forgotPassword(context, 1, serverTime, email, this);
                        break;
                    case 1:
                        // There is no default branch, so a step id other than 0 or 1 never calls
                        // the listener.
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                }
            }
        });
    }

    /**
     * Step 0 receives a set-up IabHelper and launches the Play purchase flow for the offer's SKU,
     * with iabRequestCode passed through unchanged. Step 1 receives the finished purchase after
     * its developer payload is checked. A one-time item with the fixed JGold SKU only sets the
     * JGold flag. Any other purchase goes on to step 2, which stores its receipt on disk for
     * performSubscription to report later.
     */
    public static void performGooglePlayPurchase(final Activity activity, final Offer offer, final int iabRequestCode, final AuthManager.CompletionListener listener) {

        // A null activity is reported before the IabHelperCallbacks cast, which needs a real
        // activity.
        if (activity == null) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity is null");
            return;
        }

        // Context must implement IabHelperCallbacks
        IabHelperCallbacks callbacks;
        try { callbacks = (IabHelperCallbacks) activity; }
        catch(ClassCastException e) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Activity must implement IabHelperCallbacks.");
            return;
        }

        final IabHelperCallbacks iabHelperCallback = callbacks;

        // authResponse starts as Error and is changed to ItemAlreadyOwned only when Play returns
        // response 7. The failure branch then reports whatever value it holds.
        RequestCompletionListener listener2 = new RequestCompletionListener() {
            // The field initializer captures the listener itself, so the purchase callback can
            // re-enter it without relying on this from inside another class.
            final RequestCompletionListener holderCompletionListener = this;
            IabHelper iabHelper;
            Purchase purchase;
            AuthManager.AuthResponse authResponse = AuthManager.AuthResponse.Error;

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                // Failure payloads on this path are message strings from setupIABHelper or the
                // purchase callback, so they are passed on as the message.
                if (!success) {
                    listener.onCompletion(authResponse, (String) payload);
                    return;
                }

                switch (requestId) {
                    case 0:
                        // Step 0 is entered from setupIABHelper, called at the end of this method.
                        iabHelper = (IabHelper)payload;
                        iabHelperCallback.onIabHelperInitialized(iabHelper);
                        final String TAG = "zl";

                        // Launch purchase activity
                        final String developerPayload = offer.getText() + offer.getProduct_id();
                        String sku = offer.generateSku(activity);
                        // Only Offer.Type.Subscription maps to "subs". Any other type, including
                        // null, is bought as "inapp".
                        String itemType = offer.getType() == Offer.Type.Subscription ? "subs" : "inapp";
                        try {
                            iabHelper.launchPurchaseFlow(activity, sku, itemType, null, iabRequestCode, new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {

                                    // Both failure returns below go through the outer failure
                                    // branch as step 1, so the caller gets authResponse together
                                    // with the message.
                                    if (iabHelper == null || iabResult.isFailure()) {

                                        // Special case for trying to buy something that's already been purchased.
                                        if (iabResult.getResponse() == 7) {
                                            // Set before onComplete runs, so the caller sees
                                            // ItemAlreadyOwned instead of the default Error.
                                            authResponse = AuthManager.AuthResponse.ItemAlreadyOwned;
                                        }

                                        holderCompletionListener.onComplete(false, 1, iabResult.getMessage());
                                        return;
                                    }

                                    // Verify payload is unchanged.
                                    if (!verifyDeveloperPayload(purchase, developerPayload)) {
                                        // verifyDeveloperPayload checks that the payload returned
                                        // with the purchase contains the one sent. A purchase that
                                        // fails this check is reported as a failure.
                                        holderCompletionListener.onComplete(false, 1, "Error purchasing. Authenticity verification failed.");
                                        return;
                                    }

                                    // Success hands the purchase to step 1 as its payload.
                                    holderCompletionListener.onComplete(true, 1, purchase);
                                }
                            }, developerPayload);
                        }
                        catch (IabHelper.IabAsyncInProgressException ex) {
                            // The exception is thrown before any purchase result, so authResponse
                            // is still Error here.
                            holderCompletionListener.onComplete(false, 1, "Error purchasing.");
                        }

                        Log.v(TAG, "Purchasing with SKU: " + sku);

                        break;
                    case 1:

                        // Kept in a field because step 2 is re-entered with a null payload and
                        // reads the purchase from here.
                        purchase = (Purchase)payload;

                        // in-app purchases are only JGold
                        if (purchase.getItemType().equalsIgnoreCase("inapp") && purchase.getSku().equals("201610198")) {

                            // For this fixed SKU only the JGold flag is persisted, and step 2 is
                            // skipped, so no receipt file is written for it.
                            persistJGoldPurchase(activity);
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);

                        } else {

                            // Re-enters at step 2 with no payload. Step 2 works from the purchase
                            // saved in the field.
                            holderCompletionListener.onComplete(true, 2, null);
                        }
                        break;

                    case 2:


                        // Save the Play Store receipt
                        if (!persistSubscriptionPurchase(activity, purchase)) {
                            // A false result from writeToDisk ends with Error even though the Play
                            // purchase itself succeeded.
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Could not write purchase to disk.");
                        } else {

                            // performSubscription later picks up stored receipts not yet marked
                            // reported, sends them to DSS and marks them reported.
                            listener.onCompletion(AuthManager.AuthResponse.Success, null);
                        }

                        break;
                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                        break;
                }

            }
        };

        // Starts at step 0. setupIABHelper re-enters listener2 with the helper on success, or with
        // a message on failure.
        setupIABHelper(activity, listener2, 0);
    }

    /**
     * Gets the server time (0), looks up the account by email (1), authenticates (2) and then
     * loads the user's subscription (3). If no ISO account matches but the lookup lists a social
     * provider, the listener gets ProviderExists with that provider's name. After sign-on
     * succeeds, isAuthed is set, and from then on a failed subscription fetch still reports
     * Success.
     */
    public static void performLogin(final Context context, final String email, final String password, final AuthManager.CompletionListener listener) {

        SSORCallHelper.getServerTime(context, 0, new RequestCompletionListener() {
            FindConsumerResponse findConsumerResponse;
            SignOnConsumer consumer;
            SignOnResponse signOnResponse;
            String serverTime;
            boolean isAuthed = false;

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                // Once the consumer has been saved in step 2, a later failure is not treated as a
                // login failure, because the user is already signed in through AuthManager.
                if (!success) {

                    if (isAuthed)
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                    else
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                    return;
                }

                switch (requestId) {
                    case 0:
                        // Stored in a field, because steps 1 and 2 both pass it to later SSOR
                        // requests.
                        serverTime = ((ServerTimeResponse)payload).getServerTime();

                        // Attempt to find a user account...
                        SSORCallHelper.findConsumerByEmail(context, 1, serverTime, email, this);
                        break;

                    case 1:
                        findConsumerResponse = (FindConsumerResponse)payload;
                        consumer = findConsumerResponse.getConsumer();
                        // A consumer counts as found only when it is non-null and has a non-empty
                        // preferred email and master id. Otherwise the response's provider list
                        // decides the outcome.
                        if (consumer == null || consumer.getPreferredEmail().isEmpty() || consumer.getMasterId().isEmpty()) {

                            // Search failed, is this an existing social account?
                            ArrayList<ConsumerProvider> providers = findConsumerResponse.getProviders();
                            // Provider names are compared case-insensitively against the three
                            // social providers, and the first match is returned. Any other
                            // provider name falls through to the incorrect-credentials error.
                            for (ConsumerProvider provider : providers) {
                                String providerName = provider.getProviderName();
                                if (providerName.equalsIgnoreCase("Google") || providerName.equalsIgnoreCase("Facebook") || providerName.equalsIgnoreCase("Twitter")) {

                                    // This is an existing social account
                                    listener.onCompletion(AuthManager.AuthResponse.ProviderExists, providerName);
                                    return;
                                }
                            }


                            // Search failed, no matching account
                            listener.onCompletion(AuthManager.AuthResponse.Error, "The email or password you entered is incorrect.");
                            // Without this return the code would go on to authenticate an account
                            // that was not found.
                            return;
                        }

                        // Search succeeded, attempt to authenticate
                        SSORCallHelper.authenticate(context, 2, serverTime, email, password, this);
                        break;

                    case 2:
                        // The sign-on result decides the outcome: isAuthed leads to saving the
                        // user and fetching the subscription, and anything else reports the
                        // server's return message.
                        signOnResponse = (SignOnResponse) payload;
                        if (signOnResponse.isAuthed()) {
                            SignOnConsumer user = signOnResponse.getConsumer();
                            // The master id from the sign-on response is stored as the consumer's
                            // encrypted master id. Later flows read it back with
                            // getEncryptedMasterId, for example when fetching subscriptions or
                            // reporting purchases.
                            user.setEncryptedMasterId(signOnResponse.getMasterId());
                            // The consumer is persisted before the subscription fetch, so the user
                            // stays signed in even if step 3 fails.
                            AuthManager.Instance.setSignOnConsumer(context, user);

                            // send login event intent to the notification service
                            AnswersNotification.sendLoginNotifyIntent(context, "ISO", true, null);

                            // Set only after the consumer is saved and the login notification is
                            // sent. The failure branch uses it to report Success.
                            isAuthed = true;

                            // Fetch subscription info
                            DSSCallHelper.fetchSubscription(context, 3, user.getEncryptedMasterId(), this);
                        } else {

                            // send login event intent to the notification service
                            AnswersNotification.sendLoginNotifyIntent(context, "ISO", false, null);

                            // The server's return message is passed to the caller as is.
                            listener.onCompletion(AuthManager.AuthResponse.Error, signOnResponse.getReturnMsg());
                        }
                        break;
                    case 3:
                        Subscription subscription = (Subscription) payload;
                        // The new subscription record is stored first, and
                        // checkActiveSubscriptions then works from it.
                        AuthManager.Instance.setUserSubscription(subscription);
                        AuthManager.Instance.checkActiveSubscriptions(context);
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                        break;

                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                        break;
                }
            }
        });
    }

    /**
     * Gets the server time (0), checks that the email is not already taken (1), creates the
     * consumer (2), looks it up again to get the full record (3) and fetches its subscription (4).
     * An existing ISO account gives AccountExists and an existing social account gives
     * ProviderExists, both with null messages. As in login, once the new consumer is saved
     * (isAuthed), a later failure still reports Success.
     */
    public static void performRegistration(final Context context, final String email, final String password, final AuthManager.CompletionListener listener) {
        SSORCallHelper.getServerTime(context, 0, new RequestCompletionListener() {
            FindConsumerResponse findConsumerResponse = null;
            SignOnConsumer consumer = null;
            SignOnResponse signOnResponse = null;
            String serverTime;
            boolean isAuthed = false;

            // Shared by the failure branch and step 3, so both map failure the same way depending
            // on whether the consumer has already been saved.
            private void handleFailure() {
                if (isAuthed) {
                    listener.onCompletion(AuthManager.AuthResponse.Success, null);
                } else {
                    listener.onCompletion(AuthManager.AuthResponse.Error, "Registration Failed");
                }
            }

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                if (!success) {
                    handleFailure();
                    return;
                }

                switch (requestId) {
                    case 0:
                        serverTime = ((ServerTimeResponse)payload).getServerTime();

                        // Attempt to find an existing user account...
                        SSORCallHelper.findConsumerByEmail(context, 1, serverTime, email, this);
                        break;

                    case 1:
                        findConsumerResponse = (FindConsumerResponse)payload;
                        consumer = findConsumerResponse.getConsumer();
                        // The same "found" test as in login, but here finding an account ends
                        // registration instead of continuing.
                        if (consumer != null && !consumer.getPreferredEmail().isEmpty() && !consumer.getMasterId().isEmpty()) {


                            // This is an existing ISO account
                            listener.onCompletion(AuthManager.AuthResponse.AccountExists, null);
                            return;
                        }

                        ArrayList<ConsumerProvider> providers = findConsumerResponse.getProviders();
                        for (ConsumerProvider provider : providers) {
                            String providerName = provider.getProviderName();
                            if (providerName.equalsIgnoreCase("Google") || providerName.equalsIgnoreCase("Facebook") || providerName.equalsIgnoreCase("Twitter")) {
                                // Unlike in login, the provider name is not passed back, only the
                                // response code.
                                listener.onCompletion(AuthManager.AuthResponse.ProviderExists, null);
                                return;
                            }
                        }

                        // Search failed, attempt to create new consumer record
                        SSORCallHelper.createConsumer(context, 2, serverTime, email, password, this);
                        break;

                    case 2:
                        signOnResponse = (SignOnResponse) payload;
                        // A nonzero return code or an empty encrypted master id counts as a failed
                        // create. This path sends a null message rather than handleFailure's
                        // "Registration Failed".
                        if (signOnResponse.getReturnCode() != 0 || signOnResponse.getEncryptedMasterId().isEmpty()) {

                            listener.onCompletion(AuthManager.AuthResponse.Error, null);
                            return;
                        }

                        // Consumer created, look up the new consumer record
                        SSORCallHelper.findConsumerByEmail(context, 3, serverTime, email, this);
                        break;

                    case 3:
                        findConsumerResponse = (FindConsumerResponse)payload;
                        consumer = findConsumerResponse.getConsumer();
                        // The create response from step 2 holds the encrypted master id. It is
                        // copied onto the freshly looked-up consumer because that record is then
                        // stored as the signed-in user.
                        if (consumer != null && signOnResponse != null) {
                            consumer.setEncryptedMasterId(signOnResponse.getEncryptedMasterId());
                            AuthManager.Instance.setSignOnConsumer(context, consumer);

                            // send login event intent to the notification service
                            AnswersNotification.sendLoginNotifyIntent(context, "ISO", true, null);

                            // From here, a failed subscription fetch in step 4 still reports
                            // Success through handleFailure.
                            isAuthed = true;

                            // Fetch subscription info
                            DSSCallHelper.fetchSubscription(context, 4, consumer.getEncryptedMasterId(), this);
                        } else {
                            // isAuthed is still false at this point, so this reports Error. The
                            // failed-login notification is sent after the caller has been told.
                            handleFailure();

                            // send login event intent to the notification service
                            AnswersNotification.sendLoginNotifyIntent(context, "ISO", false, null);
                        }
                        break;

                    case 4:
                        Subscription subscription = (Subscription) payload;
                        // Stored before checkActiveSubscriptions, which then works from this
                        // record.
                        AuthManager.Instance.setUserSubscription(subscription);
                        AuthManager.Instance.checkActiveSubscriptions(context);
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                        break;

                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                        break;
                }
            }
        });
    }

    /**
     * Step 0 gets offers, cached or from the server. Step 1 gets a set-up IabHelper and queries
     * the Play inventory for each offer SKU. From that inventory, the JGold flag is restored if
     * its fixed SKU is owned, and a receipt is written for each offer SKU Play reports as
     * purchased. Receipts for offer SKUs with no purchase are removed from disk. Early exits use
     * "No purchases found." with a numbered code so the cause can be told apart.
     */
    public static void performRestoreSubscriptions(final Context context, final AuthManager.CompletionListener listener) {
        if (context == null) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 0)");
            return;
        }

        IabHelperCallbacks callbacks;
        // Here the Context, not an Activity, must implement IabHelperCallbacks.
        try { callbacks = (IabHelperCallbacks)context; }
        catch(ClassCastException ex) {
            Log.v("JIMBO", "Whoa, here I am...");
            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 1)");
            return;
        }

        final IabHelperCallbacks iabHelperCallback = callbacks;

        RequestCompletionListener listener2 = new RequestCompletionListener() {
            final RequestCompletionListener holderCompletionListener = this;
            IabHelper iabHelper;
            SubscriptionOffers offers = null;
            // Collects purchases for one run. It is created with the listener, so each call to
            // this method starts with an empty list.
            ArrayList<Purchase> purchases = new ArrayList<Purchase>();

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                if (!success) {
                    String errorMsg = payload instanceof String ? (String)payload : "";
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = "No purchases found.";
                    listener.onCompletion(AuthManager.AuthResponse.Error, errorMsg);
                    return;
                }

                switch (requestId) {
                    case 0:
                        offers = (SubscriptionOffers) payload;
                        // No JGold offer is inserted here. JGold is instead found by its fixed SKU
                        // in the inventory.
                        if (offers != null && offers.getOffers().size() != 0) {
                            // Setup IabHelper for Google Play interactions
                            setupIABHelper(context, this, 1);
                        }
                        else {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 2)");
                        }
                        break;
                    case 1:
                        iabHelper = (IabHelper) payload;
                        // The context receives the helper before the inventory query is started.
                        iabHelperCallback.onIabHelperInitialized(iabHelper);

                        // Fetch product details for SKUs from Google Play Store
                        ArrayList<String> skus = new ArrayList<String>();
                        // Every offer SKU is queried in both the item and the subscription slots,
                        // as in performFetchOffers.
                        for (Offer offer : offers.getOffers()) {
                            skus.add(offer.generateSku(context));
                        }

                        try {
                            iabHelper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {

                                    // A failed query gives the plain "No purchases found."
                                    // message.
                                    if (iabResult.isFailure()) {
                                        listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found.");
                                    }
                                    else {

                                        // Restore JGold
                                        boolean jgoldPurchased = false;
                                        // The fixed JGold SKU is checked directly, whether or not
                                        // any offer in the list uses it.
                                        if (inventory.hasPurchase("201610198")) {
                                            persistJGoldPurchase(context);
                                            jgoldPurchased = true;
                                        }

                                        // Collect all valid purchases
                                        for (Offer offer : offers.getOffers()) {
                                            String sku = offer.generateSku(context);
                                            // When Play reports no purchase for a SKU, any receipt
                                            // stored earlier under that SKU is removed, so local
                                            // state follows the current inventory.
                                            Purchase purchase = inventory.getPurchase(sku);
                                            if (purchase != null) purchases.add(purchase);
                                            else PurchasedSku.removeSubscription(context, sku);
                                        }

                                        // Attempt restore all purchases
                                        boolean hasPurchase = false;
                                        for (Purchase purchase : purchases) {
                                            // hasPurchase becomes true if at least one receipt
                                            // write succeeds. A failed write for one purchase does
                                            // not stop the rest.
                                            if (persistSubscriptionPurchase(context, purchase)) {
                                                hasPurchase = true;
                                            }
                                        }

                                        // Figure out what was restored - Jgold, Subscription or both?
                                        String restoreMsg = "";
                                        // With only JGold the message is the JGold text. With only
                                        // a subscription it is "Restored Subscription". With both,
                                        // ", Subscription" is appended to the JGold text.
                                        if (jgoldPurchased) restoreMsg = "Restored Jonathan Gold's 101";
                                        if (hasPurchase) {
                                            // Active subscriptions are recomputed only when at
                                            // least one receipt was written.
                                            AuthManager.Instance.checkActiveSubscriptions(context);
                                            restoreMsg += restoreMsg.length() == 0 ? "Restored Subscription" : ", Subscription";
                                        }

                                        // Error only when neither JGold nor any subscription
                                        // receipt was restored. Otherwise the built message goes
                                        // out with Success.
                                        if (!jgoldPurchased && !hasPurchase) {
                                            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found.");
                                        }
                                        else listener.onCompletion(AuthManager.AuthResponse.Success, restoreMsg);

                                    }
                                }
                            });
                        }
                        catch (IabHelper.IabAsyncInProgressException ex) {
                            // Thrown when another asynchronous helper operation is already
                            // running.
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found.");
                        }

                        break;
                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "No purchases found. (code: 6)");
                        break;
                }
            }
        };

        // Cached offers that report isSuccess enter step 0 at once. Otherwise they are fetched
        // from the server.
        SubscriptionOffers cachedOffers = AuthManager.Instance.getSubscriptionOffers();
        if (cachedOffers != null && cachedOffers.isSuccess()) {
            listener2.onComplete(true, 0, cachedOffers);
        }
        else {
            // Fetch offers
            DSSCallHelper.fetchOffers(context, 0, listener2);
        }

    }

    /**
     * Reports a stored Play receipt to DSS. Step 0 finds the first offer whose stored receipt is
     * not yet reported. Step 1 URL-encodes that receipt and creates the subscription for the
     * signed-in consumer. Step 2 records a purchase event and fetches the subscription again. Step
     * 3 checks that the subscription lists the offer's level, then marks the receipt reported. The
     * user must be logged in, and the consumer is read once, when the listener is built.
     */
    public static void performSubscription(final Context context, final AuthManager.CompletionListener listener) {

        if (context == null || AuthManager.Instance.isLoggedIn() == false) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Context is null / Not logged in");
            return;
        }

        RequestCompletionListener listener2 = new RequestCompletionListener() {
            SignOnConsumer consumer;
            SubscriptionOffers offers;
            Offer purchasedOffer = null;
            PurchasedSku purchasedSku = null;

            {
                // An instance initializer, run when the anonymous listener is created. The
                // consumer may be null, which step 1 checks before using it.
                this.consumer = AuthManager.Instance.getSignOnConsumer(context);
            }

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                // Failure payloads are cast to String and passed on as the message.
                if (!success || context == null) {
                    listener.onCompletion(AuthManager.AuthResponse.Error, (String)payload);
                    return;
                }

                switch (requestId) {
                    case 0:

                        offers = (SubscriptionOffers) payload;
                        if (offers == null || offers.getOffers().size() == 0) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No DSS offers found");
                            break;
                        }

                        // Only the first offer with a stored, unreported receipt is handled per
                        // call. Any others wait for a later run.
                        for (Offer offer : offers.getOffers()) {
                            PurchasedSku purchase = PurchasedSku.readFromDisk(context, offer.generateSku(context));
                            if (purchase != null && !purchase.isReported()) {
                                purchasedOffer = offer;
                                // Step 1 runs synchronously inside this loop, before the break.
                                // Later steps resume when DSS replies.
                                onComplete(true, 1, purchase);
                                break;
                            }
                        }

                        // purchasedOffer is set before the nested call, so non-null here means
                        // step 1 was started.
                        if (purchasedOffer == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No unreported purchases found");
                        }
                        break;

                    case 1:
                        purchasedSku = (PurchasedSku) payload;
                        String receipt;
                        try {
                            // The raw Play receipt JSON is URL-encoded as UTF-8 before it is sent.
                            // An encoding failure ends the flow.
                            receipt = URLEncoder.encode(purchasedSku.getOriginalJson(), "UTF-8");
                        }
                        catch (Exception ex) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Unable to read purchase");
                            break;
                        }

                        if (consumer == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Invalid consumer record");
                            break;
                        }

                        // Notify DSS services
                        String masterId = consumer.getEncryptedMasterId();
                        // Plan id and promotion id joined by a pipe. For example, plan 10 and
                        // promotion 2 give "10|2".
                        String planId = purchasedOffer.getPlan_id() + "|" + purchasedOffer.getPromotion_id();
                        // The platform is fixed to "Google". Here the step id 2 and the listener
                        // come last, not right after the context as in the other helper calls.
                        DSSCallHelper.createSubscription(context, masterId, consumer.getPreferredEmail(), planId, "Google", receipt, consumer.getFirstName(), consumer.getLastName(), "", 2, this);
                        break;

                    case 2:
                        // Track subscription purchase event with Kochava Analytics
                        if (context.getResources().getBoolean(R.bool.is_kochava_enabled)) {
                            Map<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("SKU", purchasedOffer.generateSku(context));
                            eventMap.put("Title", purchasedOffer.getName());
                            eventMap.put("Price", purchasedOffer.getPrice());
                            String eventString = new Gson().toJson(eventMap);

                            KochavaAnalytics.getSingleInstance().trackInAppPurchaseEvent(context, eventString);
                        }

                        // Fetch updated subscription info
                        DSSCallHelper.fetchSubscription(context, 3, consumer.getEncryptedMasterId(), this);
                        break;

                    case 3:
                        // The record is stored before the checks below, so even a null
                        // subscription, or one without the offer's level, replaces the saved
                        // subscription.
                        Subscription subscription = (Subscription) payload;

                        // Write new subscription info to disk
                        AuthManager.Instance.setUserSubscription(subscription);

                        // Validate subscription
                        if (subscription == null || subscription.getSubscriptionLevels() == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Subscription level not found");
                            break;
                        }

                        // Levels arrive as strings, and ones that do not parse are skipped. For
                        // example, levels ["abc", "3"] with an offer level of 3: "abc" is skipped
                        // and "3" matches.
                        for (String subLevelStr : subscription.getSubscriptionLevels()) {
                            int subLevel = 0;
                            try { subLevel = Integer.parseInt(subLevelStr); }
                            catch (NumberFormatException ex) { continue; }
                            if (subLevel == purchasedOffer.getSubscription_level()) {
                                // Track purchase event with Omniture
                                masterId = AuthManager.Instance.getMasterId(context);
                                OmnitureAnalytics.getSingleInstance().trackPurchaseConfirmation(context, AuthManager.Instance.isLoggedIn(), masterId, purchasedSku.getSku());

                                // Persist state
                                purchasedSku.setReported(true);
                                purchasedSku.writeToDisk(context);
                                listener.onCompletion(AuthManager.AuthResponse.Success, "Successfully reported purchase: " + purchasedOffer.getName());
                                return;
                            }
                        }

                        // No listed level matched the offer's subscription level.
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Subscription level not found");
                        break;

                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Unknown Step Error");
                        break;
                }
            }
        };

        // Cached offers that report isSuccess enter step 0 at once. Otherwise they are fetched
        // from the server.
        SubscriptionOffers cachedOffers = AuthManager.Instance.getSubscriptionOffers();
        if (cachedOffers != null && cachedOffers.isSuccess()) {
            listener2.onComplete(true, 0, cachedOffers);
        }
        else {
            // Fetch offers
            DSSCallHelper.fetchOffers(context, 0, listener2);
        }

    }

    /**
     * Changes the signed-in consumer's email. Step 0 gets the server time, step 1 updates the
     * record, and step 3 reads it back by encrypted master id. The record is then saved with the
     * stored encrypted id, providerId is recorded as the last SSO provider, and the subscription
     * is fetched (step 2). The steps therefore run in the order 0, 1, 3, 2, not in numeric order.
     */
    public static void performUpdate(final Context context, final String newEmail, final String providerId, final AuthManager.CompletionListener listener) {
        SSORCallHelper.getServerTime(context, 0, new RequestCompletionListener() {
            SignOnConsumer consumer;
            boolean isAuthed = false;
            // Captured in step 0 from the stored consumer and reused for the lookup and the saved
            // record, because step 3 replaces consumer with the server copy.
            String encryptedMasterId = "";
            String serverTime;

            @Override
            public void onComplete(boolean success, int requestId, Object payload) {
                if (!success) {
                    if (isAuthed)
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                    else
                        listener.onCompletion(AuthManager.AuthResponse.Error, payload != null ? (String)payload : "Authentication Failed");
                    return;
                }

                switch (requestId) {
                    case 0:
                        serverTime = ((ServerTimeResponse)payload).getServerTime();
                        // The update needs the signed-in consumer stored in AuthManager, and there
                        // is nothing to update without it.
                        consumer = AuthManager.Instance.getSignOnConsumer(context);
                        if (consumer == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Invalid consumer record");
                            break;
                        }
                        encryptedMasterId = consumer.getEncryptedMasterId();

                        // Update the email address
                        SSORCallHelper.updateConsumerInfo(context, 1, serverTime, consumer.getEncryptedMasterId(), newEmail, this);
                        break;

                    case 1:
                        // Check for success
                        UpdateResponse updateResponse = (UpdateResponse) payload;
                        // Any nonzero return code is treated as rejection.
                        if (updateResponse.getReturnCode() != 0) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "User or Password Not Accepted");
                            break;
                        }

                        // Get the stored consumer record
                        consumer = AuthManager.Instance.getSignOnConsumer(context);
                        if (consumer == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Invalid consumer record");
                            break;
                        }

                        // Get the updated consumer record (This is used to get the new preferred email)
                        SSORCallHelper.findConsumerByEncryptedMasterId(context, 3, serverTime, encryptedMasterId, this);
                        break;

                    case 2:
                        Subscription subscription = (Subscription) payload;
                        AuthManager.Instance.setUserSubscription(subscription);
                        AuthManager.Instance.checkActiveSubscriptions(context);
                        listener.onCompletion(AuthManager.AuthResponse.Success, null);
                        break;

                    case 3:
                        // Write down the new consumer record
                        FindConsumerResponse findConsumerResponse = (FindConsumerResponse)payload;
                        // The server copy carries the new preferred email, and it replaces the
                        // stored consumer below.
                        consumer = findConsumerResponse.getConsumer();
                        if (consumer == null) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Account Signin Incomplete");
                            break;
                        }

                        // Set the encrypted id of the new consumer
                        consumer.setEncryptedMasterId(encryptedMasterId);
                        // The encrypted id is set before saving, so later flows can still use
                        // getEncryptedMasterId on the stored consumer.
                        AuthManager.Instance.setSignOnConsumer(context, consumer);

                        // Write down the last used provider
                        SharedPreferences securePrefs =  context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
                        // Written to the app-private "secure_preferences" file using commit, which
                        // writes synchronously, before the login notification is sent.
                        securePrefs.edit().putString("last_sso_provider", providerId).commit();

                        // send login event intent to the notification service
                        AnswersNotification.sendLoginNotifyIntent(context, "SSO", true, providerId);

                        // Fetch subscription info
                        DSSCallHelper.fetchSubscription(context, 2, consumer.getEncryptedMasterId(), this);

                        break;

                    default:
                        listener.onCompletion(AuthManager.AuthResponse.Error, "Authentication Failed");
                        break;
                }
            }
        });
    }

    // Helpers
    private static void persistJGoldPurchase(Context context) {
        // Stores int 1 under "jgoldPurchased" in AuthStorage and writes it out. The write result
        // is not returned to callers.
        AuthStorage storage = AuthManager.Instance.getAuthStorage(context);
        storage.putInt("jgoldPurchased", 1);
        storage.write(context);
    }

    private static boolean persistSubscriptionPurchase(Context context, Purchase purchase) {
        // Pairs the SKU with the original receipt JSON. The file is keyed by SKU, as
        // PurchasedSku.readFromDisk and removeSubscription are in the other flows.
        PurchasedSku purchasedSku = new PurchasedSku(purchase.getSku(), purchase.getOriginalJson());
        // Callers use this boolean to decide between Error and Success, or whether anything was
        // restored.
        return purchasedSku.writeToDisk(context);
    }

    private static void setupIABHelper(final Context context, final RequestCompletionListener completionListener, final int requestId) {
        // The helper is built with the app's public key from string resources.
        final IabHelper iabHelper = new IabHelper(context, context.getResources().getString(R.string.base_64_encoded_public_key));
        iabHelper.enableDebugLogging(false, "JIMBO");
        // Setup is asynchronous. The callback re-enters completionListener with the requestId
        // given here, passing the helper on success or a message string on failure.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                if (iabHelper == null || !iabResult.isSuccess()) {
                    // There was a problem.
                    String errMsg = iabResult.getMessage();
                    // Response 3 gets a clearer message about reaching the Play Store. Other
                    // failures keep the helper's own message.
                    if (iabResult.getResponse() == 3) {
                        // this means that the device is incapable of connecting to the Play Store
                        errMsg = "Unable to reach the Google Play Store, does this device have a Google account associated with it?";
                    }

                    completionListener.onComplete(false, requestId, errMsg);
                    return;
                }

                // We have an IabHelper instance
                completionListener.onComplete(true, requestId, iabHelper);
            }
        });
    }

    /**
     * For each offer, finds the first detail whose plan and promotion ids give the same SKU, and
     * copies its name and description. Offers with no match keep their current name and text. The
     * loops are nested, so work grows with the number of offers times the number of details.
     */
    private static void syncDetails(Activity activity, ArrayList<Offer> offers, ArrayList<OfferDetail> offerDetails) {
        for (Offer offer : offers) {
            String sku = offer.generateSku(activity);
            for (OfferDetail details : offerDetails) {
                if (sku.equals(Offer.generateSku(activity, details.getPlan_id(), details.getPromotion_id()))) {
                    offer.setName(details.getOffer_name());
                    offer.setText(details.getOffer_description());
                    break;
                }
            }
        }
    }

    /**
     * First copies Play price and type onto each offer that has SKU details, then applies the
     * server offer details. If AuthManager already holds details, the callback runs synchronously.
     * Otherwise AuthManager.init is run with the application context, and the callback runs after
     * it completes, whatever its response.
     */
    private static void updateOfferDetails(final Activity activity, final ArrayList<Offer> offers, final Inventory inventory, final Callback callback) {

        // Inventory to initial offers
        for (Offer offer : offers) {
            String sku = offer.generateSku(activity);
            // An offer with no Play details keeps the price and type it already had, such as the
            // hard-coded "$2.99" on the JGold offer.
            if (inventory.hasDetails(sku)) {
                SkuDetails details = inventory.getSkuDetails(sku);
                offer.setPrice(details.getPrice());
                offer.setType(details.getType());
            }
        }

        // Download details from server, if not already defined
        final ArrayList<OfferDetail> offerDetails = AuthManager.Instance.getOfferDetails();
        // An empty cached list is the trigger for the refresh below.
        if (offerDetails.size() > 0) {
            // Sync with the inventory results
            syncDetails(activity, offers, offerDetails);

            // Trigger callback!
            callback.run();

        } else {

            // Refresh OfferDetails
            AuthManager.Instance.init(activity.getApplicationContext(), new AuthManager.CompletionListener() {
                @Override
                public void onCompletion(AuthManager.AuthResponse authResponse, String message) {
                    // Details are read again after init. If they are still empty, syncDetails
                    // changes nothing and the callback still runs.
                    ArrayList<OfferDetail> offerDetails = AuthManager.Instance.getOfferDetails();

                    // Sync with the inventory results
                    syncDetails(activity, offers, offerDetails);

                    // Trigger callback!
                    callback.run();
                }
            }, true);
        }

    }

    /**
     * Returns a new list of the offers that pass isValid, in their original order. The input list
     * is left unchanged, and an empty input gives an empty result.
     */
    private static ArrayList<Offer> validateOffers(ArrayList<Offer> offers) {

        ArrayList<Offer> validOffers = new ArrayList<Offer>();
        for (Offer offer : offers) {
            if (offer.isValid()) validOffers.add(offer);
        }

        return validOffers;
    }

    private static boolean verifyDeveloperPayload(Purchase purchase, String payload) {
        // A substring match: the returned payload passes if it contains the sent one anywhere. For
        // example, a sent "Monthly42" matches a returned "Monthly42" or "xMonthly42y".
        return purchase.getDeveloperPayload().contains(payload);
    }
}
