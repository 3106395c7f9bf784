package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class which manages how application components should react to an initialization of the SDK.
 */
public class InitializationHandler {
    private static final String TAG = InitializationHandler.class.getSimpleName();

    // Context with which the handler should interact with the system.
    private Context context;

    // Listener which should be informed when initialization is complete.
    private Listener listener;

    // Receiver that listens for an initialization request to succeed.
    private BroadcastReceiver receiver;

    /**
     * Private constructor to use static factory instead.
     *
     * @param context  Context with which to interact with the system.
     * @param listener Listener that will get informed when initialization has completed.
     */
    private InitializationHandler(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Static factory for obtaining an Initialization Handler.
     *
     * @param context  Context with which to interact with the system.
     * @param listener Listener that will get informed when initialization has completed.
     * @return Handler for building the necessary components to manage the initialization process.
     */
    public static InitializationHandler getHandler(Context context, Listener listener) {
        return new InitializationHandler(context, listener);
    }

    /**
     * Registers the receiver before starting the service, so the completion broadcast cannot be
     * missed.
     */
    public void startInitializationRequest() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null listener is only logged. The receiver still unregisters.
                if (listener == null) {
                    YMLogger.w(TAG, "null listener registered");
                } else {
                    listener.onInitializationCallCompleted();
                }

                // Unregisters after the first broadcast, so each handler notifies its listener at
                // most once.
                context.unregisterReceiver(receiver);
            }
        };

        this.context.registerReceiver(receiver, InitializationService.getIntentFilter());
        InitializationService.startService(context);
    }

    /**
     * Listener interface.
     */
    public interface Listener {
        /**
         * Dispatched to components by the Initialization Handler, after a successful initialization request took place.
         * Other components should be aware of its awareness and react appropriately.
         */
        void onInitializationCallCompleted();
    }
}
