/*
 * Plain public fields for a signed-in user, handed to listeners as a response; NavigaHelper's
 * checkEntitler reads guid to look up that account's entitlement.
 */
package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

/**
 * A signed-in user as any sign-in path reports it.
 */
public class CommonUser implements IDefaultAPIResponse {
    public String displayName;
    public String email;
    public String firstName;
    public String lastName;
    public String guid;
    public String guid2;
    public String subscriptionProvider;
    public boolean isSubscriber;
    public String subscriptionExpireTime;
    public boolean shouldSignInDirectly;
}
