/*
 * Holds the outcome of a login (token, user id, expiry, optional first and last name) and lets it
 * travel between Android components as a Parcelable. The parcel constructor reads fields in the
 * same order that writeToParcel writes them, so the two must always change together.
 */
package com.main.paywall.login;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResultData implements Parcelable {
    private String token;
    private String userId;
    private long expires;
    private String firstName;
    private String lastName;

    /**
     * Leaves both names null; Parcel.writeString accepts null and readString returns it, so null
     * names survive a parcel round trip.
     */
    public LoginResultData(String token, String userId, long expires) {
        this(token, userId, expires, null, null);
    }

    public LoginResultData(String token, String userId, long expires,
                           String firstName, String lastName) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Reads token, userId, expires, firstName, lastName in exactly writeToParcel's order;
     * reordering either side would load values into the wrong fields.
     */
    public LoginResultData(Parcel in) {
        token = in.readString();
        userId = in.readString();
        expires = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<LoginResultData> CREATOR = new Creator<LoginResultData>() {
        @Override
        public LoginResultData createFromParcel(Parcel in) {
            return new LoginResultData(in);
        }

        @Override
        public LoginResultData[] newArray(int size) {
            return new LoginResultData[size];
        }
    };

    public long getExpires() {
        return expires;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "LoginData: Token = " + token +
                "   userId = " + userId +
                "   expires = " + expires +
                "   firstName = " + firstName +
                "   lastName = " + lastName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeLong(expires);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }
}
