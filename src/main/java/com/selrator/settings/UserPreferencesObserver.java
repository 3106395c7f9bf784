package com.selrator.settings;

import rx.Observable;

/**
 * What the settings screens watch and trigger of the background sync.
 */
public interface UserPreferencesObserver {

    Observable<Boolean> isSyncInProgress();

    void updateAndScheduleBackgroundSync();
}
