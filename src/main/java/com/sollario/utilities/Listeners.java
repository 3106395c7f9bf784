package com.sollario.utilities;

/**
 * Listener interfaces shared by the reader's modules.
 */
public class Listeners {

    /**
     * Told whether an operation finished or failed.
     */
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
