/*
 * Declares one accessor that supplies the factory making ad views.
 */
package com.evrerel.flagship.features.pagebuilder;

public interface AdViewFactoryProvider {
    AdViewFactory getAdViewFactory();
}
