package com.ixrovex.authentication.subscription.models;

/**
 * The sign-on service's clock, used to sign partner tokens (Gson model).
 */
public class ServerTimeResponse {
    private String serverTime;

    public String getServerTime() {
        return serverTime;
    }
}
