// Stand-in for the ad SDK's exception (see MMSDK).
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
