/*
 * Stand-in (part C1) for Firebase's installation ids: no Firebase project exists in this build, so
 * no installation id can be had and getId fails (callers record an empty id).
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forException(new IllegalStateException("no Firebase project in this build"));
    }
}
