package com.ixrovex.authentication.management;

import android.support.v4.app.Fragment;

/**
 * Told whether a piece of content may be shown: at once, or only past the meter wall (the fragment to show), or
 * after the reader dismissed the wall.
 */
public interface AuthListener {
    void onAuthSuccess();

    void onAuthFailure(AuthManager.AuthType authType, Fragment fragment);

    void onAuthDismiss();
}
