package com.dorbeza.paywall.network.response;

/**
 * An account of the account API.
 */
public class LATUser {
    public String masterId;
    public String encryptedMasterId;
    public String email;
    public String firstName;
    public String lastName;
    public String displayName;
    /** The first sign-in provider of the account, filled in from the providers list. */
    public String providerName;
}
