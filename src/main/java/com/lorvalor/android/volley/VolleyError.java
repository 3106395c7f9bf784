package com.lorvalor.android.volley;

/**
 * Error of the project's Volley layer. It is a {@link com.android.volley.VolleyError} of the served Volley, so the
 * served queue can carry it; errors the served Volley makes are turned into this type by {@link #from}.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
        super();
    }

    public VolleyError(com.android.volley.NetworkResponse response) {
        super(response);
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    /** The error as this layer's type: the same object when it already is one, else one of the matching kind. */
    public static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError converted;
        if (error instanceof com.android.volley.NoConnectionError) {
            converted = new NoConnectionError(error);
        } else if (error instanceof com.android.volley.TimeoutError) {
            converted = new TimeoutError();
        } else if (error instanceof com.android.volley.ParseError) {
            converted = new ParseError(error.networkResponse);
        } else if (error instanceof com.android.volley.ServerError) {
            converted = new ServerError(error.networkResponse);
        } else if (error instanceof com.android.volley.NetworkError) {
            converted = new NetworkError(error.networkResponse);
        } else {
            converted = new VolleyError(error.networkResponse);
        }
        if (converted.getCause() == null && error.getCause() != null && converted.getCause() != error.getCause()) {
            try {
                converted.initCause(error.getCause());
            } catch (IllegalStateException ignored) {
                // the cause was set by the constructor
            }
        }
        return converted;
    }
}
