// Stand-in for the kit base of the crash/answers SDK (see Fabric).
package io.fabric.sdk.android;

public abstract class Kit {
}
