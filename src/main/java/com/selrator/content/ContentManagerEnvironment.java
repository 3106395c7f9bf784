package com.selrator.content;

/**
 * The network conditions the content manager's background work depends on.
 */
public interface ContentManagerEnvironment {

    boolean canSyncOnCellular();

    boolean isOnWiFi();
}
