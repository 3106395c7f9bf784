package com.selrator;

import android.content.Context;

import java.util.ArrayList;

/**
 * Pulls and pushes the user's chosen topics.
 */
public interface ITopicAPI {

    void getTopics(Context context);

    void postTopics(Context context, ArrayList<String> topics, boolean isOnBoarding);
}
