// Stand-in for the wearable data layer's put request (the wearable is a stand-in).
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    final DataItem item;
    boolean urgent;

    PutDataRequest(DataItem item, boolean urgent) {
        this.item = item;
        this.urgent = urgent;
    }

    public PutDataRequest setUrgent() {
        urgent = true;
        return this;
    }

    public Uri getUri() {
        return item.getUri();
    }
}
