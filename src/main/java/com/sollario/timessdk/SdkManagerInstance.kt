package com.sollario.timessdk

import com.sollario.timessdk.sdk.SdkManager

class SdkManagerInstance {
    companion object {
        /**
         * Stays null until init is called.
         */
        private var sdkInstance: SdkManager? = null

        @JvmStatic
        fun getInstance(): SdkManager? = sdkInstance

        /**
         * The same instance, for callers that read it as a property.
         */
        val instance: SdkManager?
            @JvmName("instanceProperty") get() = sdkInstance

        @JvmStatic
        fun init(customInstance: SdkManager) {
            // Replaces any earlier instance.
            sdkInstance = customInstance
        }
    }
}
