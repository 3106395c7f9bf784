package com.lorvalor.android.volley;

/** The server answered with an error status. */
public class ServerError extends VolleyError {
    public ServerError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
