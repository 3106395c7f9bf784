/*
 * Callback for an access check, which either succeeds or fails with a ContentException;
 * ACCESS_RESPONSE gives the failure reasons, each with a fixed user message.
 */
package com.sollario.reader_sdk.component.security;

import android.content.Context;

import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told whether an access check passed.
 */
public interface ISecurityCheckListener {

    /**
     * Why an access check failed.
     */
    enum ACCESS_RESPONSE implements BaseError {
        INVALID_ACCESS("You do not have access to this content"),
        NOT_LOGGED_IN("Please log in to read this content"),
        NO_SUBSCRIPTION("A subscription is needed to read this content");

        private final String mUserMsg;

        ACCESS_RESPONSE(String userMsg) {
            mUserMsg = userMsg;
        }

        /**
         * The context is ignored; the message is the fixed English text given to the constant.
         */
        @Override
        public String getUserMsg(Context context) {
            return mUserMsg;
        }
    }

    void success();

    void failed(ContentException exception);
}
