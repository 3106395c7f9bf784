// Stand-in for the push SDK's in-app message (see UAirship): a message and what it displays.
package com.urbanairship.iam;

public class InAppMessage {
    private final Object displayContent;

    public InAppMessage(Object displayContent) {
        this.displayContent = displayContent;
    }

    public Object getDisplayContent() {
        return displayContent;
    }
}
