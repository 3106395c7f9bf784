package com.sollario.downloads.components;

import android.content.Context;

/**
 * An error that can tell the user what went wrong.
 */
public interface BaseError {
    String getUserMsg(Context context);
}
