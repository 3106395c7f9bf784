package com.evrerel.flagship.features.sections;

/** An activity that tells the reader when there is no connection. */
public interface ConnectivityActivity {
    void checkConnectivity();
}
