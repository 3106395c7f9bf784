// Stand-in for the answers kit's custom event (see Answers).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    public String getEventName() {
        return name;
    }
}
