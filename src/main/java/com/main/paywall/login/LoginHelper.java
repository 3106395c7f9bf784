package com.main.paywall.login;

/**
 * What a sign-in or registration form hands on: the path and the fields filled in.
 */
public class LoginHelper {

    public enum Provider { EMAIL, FB, TWITTER, GOOGLE, AUTH0 }

    public Provider provider;
    public String emailId;
    public String password;
    public String firstName;
    public String lastName;
    public String zipCode;

    public LoginHelper(Provider provider) {
        this.provider = provider;
    }

    public LoginHelper(String email, String password) {
        this(Provider.EMAIL);
        this.emailId = email;
        this.password = password;
    }
}
