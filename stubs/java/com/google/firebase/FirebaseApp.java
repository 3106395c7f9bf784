/*
 * Stand-in for Firebase's app registry (part C2): the Firebase SDK is not part of this build and no
 * Firebase project (google-services configuration) exists here, so no Firebase app is ever
 * initialised and getApps lists none; callers that check getApps first skip their Firebase calls.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private FirebaseApp() {
    }

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.emptyList();
    }
}
