// Stand-in for the crash/answers SDK's entry point (the SDK and its service can't be had here): it keeps the kits
// it was given; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... given) {
        for (Kit kit : given) {
            kits.add(kit);
        }
        return new Fabric();
    }

    public static synchronized boolean isInitialized() {
        return !kits.isEmpty();
    }
}
