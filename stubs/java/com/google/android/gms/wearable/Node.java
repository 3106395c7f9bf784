// Stand-in for a wearable node (the wearable is a stand-in).
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
