package com.dorbeza.paywall.network;

/**
 * Hears the end of a subscription check.
 */
public interface IOnCompletionListener {

    void onComplete(boolean success);
}
