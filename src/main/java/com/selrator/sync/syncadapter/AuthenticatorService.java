/*
 * Android service that builds one StubAuthenticator in onCreate and returns that authenticator's
 * binder to every client that binds.
 */
package com.selrator.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private StubAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        if (authenticator == null)
            authenticator = new StubAuthenticator(this);
    }
}
