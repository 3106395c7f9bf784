package com.lorvalor.android.volley;

/** The server's answer could not be parsed. */
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
