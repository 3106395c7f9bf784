package com.dorbeza.paywall.network.response;

/**
 * A sign-in provider of an account (email, Facebook, Twitter, Google).
 */
public class Provider {
    public String providerName;
}
