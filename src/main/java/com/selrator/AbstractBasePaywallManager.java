package com.selrator;

/**
 * Base of the app's paywall manager; the app supplies every answer.
 */
public abstract class AbstractBasePaywallManager implements PaywallManager {
}
