/*
 * Holds a profile update's return code, the updated consumer, its linked providers and an untyped
 * profile payload.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;

/**
 * The sign-on service's answer to a profile update (Gson model).
 */
public class UpdateResponse {
    /**
     * Reads as zero when the key is absent, since Gson leaves an unset int at its default.
     */
    private int returnCode;
    private SignOnConsumer consumer;
    private ArrayList<ConsumerProvider> providers;
    private Object profileResponse;

    public int getReturnCode() {
        return returnCode;
    }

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
