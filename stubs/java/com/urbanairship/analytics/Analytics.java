// Stand-in for the push SDK's analytics (see UAirship): keeps the send id and metadata of the push that led to the
// current conversion; nothing is sent.
package com.urbanairship.analytics;

public class Analytics {
    private String conversionSendId;
    private String conversionMetadata;

    public synchronized void setConversionSendId(String sendId) {
        conversionSendId = sendId;
    }

    public synchronized void setConversionMetadata(String metadata) {
        conversionMetadata = metadata;
    }

    public synchronized String getConversionSendId() {
        return conversionSendId;
    }

    public synchronized String getConversionMetadata() {
        return conversionMetadata;
    }
}
