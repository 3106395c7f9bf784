package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

import java.util.ArrayList;

/**
 * The user's topics as the topics API answers them.
 */
public class GetTopics implements IDefaultAPIResponse {
    public ArrayList<String> topics;
}
