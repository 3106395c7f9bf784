/*
 * Keeps a logged-in user's news topics in sync with the server through the paywall API manager.
 * Fetching stores the server's topics in local preferences and marks topics as configured. Posting
 * sends the local selection and only logs the outcome. Both calls return at once when no user is
 * logged in or the user id is empty. The results arrive later through callbacks.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.selrator.ITopicAPI;
import com.selrator.settings.BasePrefUtils;

import java.util.ArrayList;

public class TopicApiManager implements ITopicAPI {
    @Override
    public void getTopics(final Context context) {
        // When isUserLoggedIn is true, DataHelper must return a non-null user, since getUserId is
        // called on it without a check.
        if (PaywallHelper.getInstance().isUserLoggedIn() && !TextUtils.isEmpty(DataHelper.getLoggedInUser().getUserId())) {
            String userId = DataHelper.getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().getTopic(userId, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    // The response is cast to GetTopics, and its topics list must be non-null.
                    GetTopics getTopics = (GetTopics) response;
                    // An empty server list leaves the stored selection and flag unchanged rather
                    // than clearing them.
                    if (getTopics.topics.size() > 0) {
                        BasePrefUtils.setYourNewsTopicsConfigured(context);
                        BasePrefUtils.setPrefSelectedTopics(context, getTopics.topics);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.i("Topic_API", "Failure");
                }
            });
        }
    }

    @Override
    public void postTopics(final Context context, final ArrayList<String> selectedTopics, final boolean onBoarding) {
        if (PaywallHelper.getInstance().isUserLoggedIn() && !TextUtils.isEmpty(DataHelper.getLoggedInUser().getUserId())) {
            String userId = DataHelper.getLoggedInUser().getUserId();
            // The selection is sent as given. Success and failure are only logged, so nothing
            // local changes either way.
            PaywallHelper.getInstance().getAPIManager().postTopic(selectedTopics, userId, false, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    Log.i("Topic_API", "Success");
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.i("Topic_API", "Failure");
                }
            });
        }
    }
}
