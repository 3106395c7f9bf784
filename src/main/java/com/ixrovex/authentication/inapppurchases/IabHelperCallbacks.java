/*
 * Callback that hands over an IabHelper once it has been initialized.
 */
package com.ixrovex.authentication.inapppurchases;

import com.ixrovex.subscription.util.IabHelper;

public interface IabHelperCallbacks {
    void onIabHelperInitialized(IabHelper iabUtil);
}
