// Stand-in for Play services' call result (see GoogleApiClient).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
