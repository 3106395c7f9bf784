package com.lorvalor.android.volley;

/** A network error while performing the request. */
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(com.android.volley.NetworkResponse response) {
        super(response);
    }
}
