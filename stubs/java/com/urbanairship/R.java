// Stand-in for the push SDK's R class (the SDK can't be had here). In the original build the SDK's R and the app's
// share ids; the older version finds its own toolbar and close button through this class, so it names the app's ids.
package com.urbanairship;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int toolbar = com.cyvarix.next.ct.R.id.toolbar;
        public static final int close_button = com.cyvarix.next.ct.R.id.close_button;

        private id() {
        }
    }
}
