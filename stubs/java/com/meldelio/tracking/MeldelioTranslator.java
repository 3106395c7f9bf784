// Stand-in for the data-layer SDK's name translator: turns a measurement name into an event name made of letters,
// digits and underscores (each other run of characters becomes one underscore, none at either end), at most
// MAX_LENGTH characters. A name with nothing left becomes "" (the event is dropped).
package com.meldelio.tracking;

public final class MeldelioTranslator {
    private static final int MAX_LENGTH = 40;

    private MeldelioTranslator() {
    }

    public static String process(String name) {
        if (name == null) {
            return "";
        }
        String event = name.trim().replaceAll("[^A-Za-z0-9_]+", "_").replaceAll("^_+|_+$", "");
        if (event.length() > MAX_LENGTH) {
            event = event.substring(0, MAX_LENGTH).replaceAll("_+$", "");
        }
        return event;
    }
}
