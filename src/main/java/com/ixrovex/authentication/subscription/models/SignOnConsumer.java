/*
 * Carries a sign-on consumer's names, email and ids as parsed from the service. Only the encrypted
 * id and provider name have setters, so they are the values other code may fill in after parsing.
 */
package com.ixrovex.authentication.subscription.models;

/**
 * A consumer record of the sign-on service (Gson model).
 */
public class SignOnConsumer {
    /**
     * A field absent from the JSON stays null, and each getter returns it as is, with no default
     * substituted.
     */
    private String displayName;
    private String preferredEmail;
    private String masterId;
    private String encryptedMasterId;
    private String firstName;
    private String lastName;
    private String providerName;

    public String getDisplayName() {
        return displayName;
    }

    public String getPreferredEmail() {
        return preferredEmail;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getEncryptedMasterId() {
        return encryptedMasterId;
    }

    public void setEncryptedMasterId(String encryptedMasterId) {
        this.encryptedMasterId = encryptedMasterId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }
}
