package com.dorbeza.paywall.network.response;

import java.util.ArrayList;

/**
 * An account as the account API finds it: the consumer and the sign-in providers it has.
 */
public class LATUserResponse {
    public LATUser consumer;
    public ArrayList<Provider> providers;
}
