// Stand-in for the analytics SDK's user type (the SDK itself can't be had here).
package com.galrerel.compass.core.model.compass;

public enum UserType {
    Anonymous, Logged, Paid
}
