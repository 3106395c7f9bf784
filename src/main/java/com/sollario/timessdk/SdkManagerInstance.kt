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

        @JvmStatic
        fun init(customInstance: SdkManager) {
            // Replaces any earlier instance.
            sdkInstance = customInstance
        }
    }
}
