// Stand-in for Play services' app indexing (Play services can't be had here): it keeps the actions being viewed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api<Object> API = new Api<>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final List<Action> viewing = new ArrayList<>();

        /**
         * Ignores the client; the action only joins a list, and the status is success at once.
         */
        public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
            viewing.add(action);
            return new PendingResult<>(new Status(0, null));
        }

        public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
            viewing.remove(action);
            return new PendingResult<>(new Status(0, null));
        }
    }
}
