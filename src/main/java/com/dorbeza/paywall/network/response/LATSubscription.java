package com.dorbeza.paywall.network.response;

/**
 * An account's subscription as the account API answers it.
 */
public class LATSubscription {
    public String[] subscription_levels;
    public long expiration_date;
}
