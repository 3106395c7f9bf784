/*
 * Supplies the FooterAd instance for the reader's footer ad slot.
 */
package com.evrerel.flagship.features.articles.recycler;

public interface FooterAdProvider {
    FooterAd getFooterAd();
}
