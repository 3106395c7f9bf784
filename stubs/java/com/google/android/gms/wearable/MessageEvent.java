// Stand-in for the wearable message (the wearable is a stand-in).
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
