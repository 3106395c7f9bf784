/*
 * Holds the consumer, its linked providers and an untyped profile payload from a look-up; of these
 * only the provider list is guarded and read as a new empty list when absent.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;

/**
 * The sign-on service's answer to a consumer look-up (Gson model).
 */
public class FindConsumerResponse {
    private SignOnConsumer consumer;
    private ArrayList<ConsumerProvider> providers;
    private Object profileResponse;

    public SignOnConsumer getConsumer() {
        return consumer;
    }

    public ArrayList<ConsumerProvider> getProviders() {
        return providers == null ? new ArrayList<ConsumerProvider>() : providers;
    }

    public Object getProfileResponse() {
        return profileResponse;
    }
}
