/*
 * Holds one device subscription's store data with two status flags. It has no setters, so a change
 * such as linking it to an account is made by building and saving a new instance. Gson saves and
 * reads it by these field names, so renaming a field drops that value from what is already stored.
 */
package com.main.paywall.database.model;

/**
 * A store subscription bought on this device, as the paywall keeps it.
 */
public class Subscription {
    private String receiptInfo;
    private String receiptNumber;
    private String storeSKU;
    /**
     * Compared with "NavigaSub" to tell a subscription recorded by the entitlement service from
     * one bought in the store.
     */
    private String signature;
    /**
     * Empty or null means the subscription is not yet linked to an account.
     */
    private String subUUID;
    private String purchaseToken;
    /**
     * Epoch milliseconds; 0 means no end is known and counts as never expired.
     */
    private long expirationDate;
    private long startDate;
    private long transactionDate;
    private boolean verified;
    /**
     * While false, verifyDeviceSubscriptionIfNeeded sends the receipt to the entitlement service
     * again.
     */
    private boolean synced;

    public Subscription(String receiptInfo, String receiptNumber, String storeSKU, String signature, String subUUID,
                        String purchaseToken, long expirationDate, long startDate, long transactionDate,
                        boolean verified, boolean synced) {
        this.receiptInfo = receiptInfo;
        this.receiptNumber = receiptNumber;
        this.storeSKU = storeSKU;
        this.signature = signature;
        this.subUUID = subUUID;
        this.purchaseToken = purchaseToken;
        this.expirationDate = expirationDate;
        this.startDate = startDate;
        this.transactionDate = transactionDate;
        this.verified = verified;
        this.synced = synced;
    }

    /** The purchase as the store gave it (its original JSON). */
    public String getReceiptInfo() {
        return receiptInfo;
    }

    /** The store's order id. */
    public String getReceiptNumber() {
        return receiptNumber;
    }

    public String getStoreSKU() {
        return storeSKU;
    }

    public String getSignature() {
        return signature;
    }

    /** The account the subscription is linked to, or null. */
    public String getSubUUID() {
        return subUUID;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getTransactionDate() {
        return transactionDate;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isSynced() {
        return synced;
    }
}
