package com.ixrovex.tracking;

import android.content.Context;

/**
 * Supplies the subscription state string used by tracking code.
 */
public interface SubscriptionStateGeneratorInterface {

    /**
     * Gets the subscription state string.
     * @param context
     */
    String getSubscriptionState(Context context);
}
