// Stand-in for the push SDK's in-app message resolution (see UAirship): how a message was finished, and when.
package com.urbanairship.iam;

public class ResolutionInfo {
    public static final String MESSAGE_CLICK = "message_click";

    private final String type;
    private final long displayMilliseconds;

    private ResolutionInfo(String type, long displayMilliseconds) {
        this.type = type;
        this.displayMilliseconds = displayMilliseconds;
    }

    public static ResolutionInfo messageClicked(long displayMilliseconds) {
        return new ResolutionInfo(MESSAGE_CLICK, displayMilliseconds);
    }

    public String getType() {
        return type;
    }
}
