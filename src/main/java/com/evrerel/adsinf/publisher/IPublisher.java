package com.evrerel.adsinf.publisher;

/** Who publishes the ads: its ad key and root paths, its ad unit and its publisher id. */
public interface IPublisher {

    String getAdKey();

    String getAdKeyRootPathForMob();

    String getAdKeyRootPathForTab();

    String getAdUnitId();

    String getPublisherId();
}
