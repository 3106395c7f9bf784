// Stand-in for Play services' result callback (see GoogleApiClient).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
