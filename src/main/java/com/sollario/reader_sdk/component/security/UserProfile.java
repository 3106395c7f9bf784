/*
 * Plain holder for a user's name, email and customer id, with one getter and one setter per field.
 * Fields start null, and each setter stores its value as given, with no checks.
 */
package com.sollario.reader_sdk.component.security;

public class UserProfile {

    //region Declarations
    protected String mUserName, mUserEmail, mCustomerId;
    //endregion


    //region Getters
    public String getCustomerId() {
        return mCustomerId;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getUserName() {
        return mUserName;
    }
    //endregion

    //region Setters
    public void setCustomerId(final String customerId) {
        mCustomerId = customerId;
    }

    public void setUserEmail(final String email) {
        mUserEmail = email;
    }

    public void setUserName(final String userName) {
        mUserName = userName;
    }

    //endregion
}
