package com.ixrovex.authentication.subscription.models;

/**
 * A sign-in provider linked to a consumer (email, Google, Facebook, ...) (Gson model).
 */
public class ConsumerProvider {
    private String providerName;

    public String getProviderName() {
        return providerName;
    }
}
