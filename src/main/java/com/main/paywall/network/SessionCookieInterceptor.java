/*
 * OkHttp interceptor that keeps one session cookie in private SharedPreferences and adds it as the
 * Cookie header on each outgoing request. setSessionCookie saves the Set-Cookie value from
 * response headers, and intercept reads it back before each call. Storage needs setContext first;
 * until then nothing is saved, retrieve returns null, and requests go out unchanged.
 */
package com.main.paywall.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.main.paywall.util.LogUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SessionCookieInterceptor implements Interceptor {
    private static final String TAG = "SessionCookieInterceptor";
    private Context context = null;

    private static final String PREFS_NAME_COOKIE = "prefs_name_cookie";
    private static final String PREFS_KEY_COOKIE = "prefs_key_cookie";

    /**
     * commit() writes synchronously; putString with a null value removes the key, so a later
     * retrieve falls back to "".
     */
    private void storeSessionCookie(String cookie) {
        if (context != null) {
            context
                    .getSharedPreferences(PREFS_NAME_COOKIE, Context.MODE_PRIVATE)
                    .edit().putString(PREFS_KEY_COOKIE, cookie).commit();
        }
        // The cookie value itself is a session secret and is not logged
        LogUtil.d(TAG, "Paywall: CookieInterceptor: store: " + (cookie != null ? "cookie set" : "cookie is null"));
    }

    public String retrieveSessionCookie() {
        String cookie = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_COOKIE, Context.MODE_PRIVATE);
            // The "" default means cookie is null only when no context is set; intercept treats
            // null and "" alike and adds no header.
            cookie = prefs.getString(PREFS_KEY_COOKIE, "");
        }
        LogUtil.d(TAG, "Paywall: CookieInterceptor: retrieve: " + (cookie != null ? "cookie present" : "cookie is null"));
        return cookie;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * OkHttp's Headers.get returns only the last Set-Cookie value; when the header is absent it
     * returns null, and storing null clears the saved cookie.
     */
    public void setSessionCookie(Headers headers) {
        if (headers != null) {
            String cookie = headers.get("Set-Cookie");
            storeSessionCookie(cookie);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String sessionCookie = retrieveSessionCookie();

        Request originalRequest = chain.request();
        Request newRequest;
        // header() replaces any Cookie header already on the request rather than adding a second
        // one.
        if (!TextUtils.isEmpty(sessionCookie)) {
            newRequest = chain.request().newBuilder()
                    .header("Cookie", sessionCookie)
                    .build();
        } else {
            newRequest = originalRequest;
        }
        return chain.proceed(newRequest);
    }
}
