/*
 * Reports a login or import outcome: the auth flag, a return code and message, the consumer
 * together with its ids repeated at top level, the linked providers and an untyped profile
 * payload.
 */
package com.ixrovex.authentication.subscription.models;

import java.util.ArrayList;

/**
 * The sign-on service's answer to a login or an account import (Gson model).
 */
public class SignOnResponse {
    /**
     * Gson maps the JSON key isAuthed onto this field by name, and a missing key leaves it false.
     */
    private boolean isAuthed;
    private SignOnConsumer consumer;
    private String masterId;
    private String encryptedMasterId;
    private int returnCode;
    private String returnMsg;
    private Object profileResponse;
    private ArrayList<ConsumerProvider> providers;

    public boolean isAuthed() {
        return isAuthed;
    }

    public SignOnConsumer getConsumer() {
        return consumer;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getEncryptedMasterId() {
        return encryptedMasterId;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public Object getProfileResponse() {
        return profileResponse;
    }

    /**
     * A missing list yields a new empty list on each call, so adding to it never changes this
     * response.
     */
    public ArrayList<ConsumerProvider> getProviders() {
        return providers == null ? new ArrayList<ConsumerProvider>() : providers;
    }
}
