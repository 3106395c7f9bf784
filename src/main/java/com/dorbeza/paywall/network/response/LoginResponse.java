package com.dorbeza.paywall.network.response;

/**
 * The account API's answer to a sign-in or a registration: the account's encrypted master id and
 * its login token.
 */
public class LoginResponse {
    public String encryptedMasterId;
    public String loginToken;
}
