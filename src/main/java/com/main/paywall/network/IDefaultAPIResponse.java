package com.main.paywall.network;

/**
 * An answer of the account API that listeners are handed.
 */
public interface IDefaultAPIResponse {
}
