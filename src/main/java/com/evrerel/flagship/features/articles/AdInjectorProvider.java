/*
 * Supplies the AdInjector that places ads in an article's body.
 */
package com.evrerel.flagship.features.articles;

public interface AdInjectorProvider {
    AdInjector getAdInjector();
}
