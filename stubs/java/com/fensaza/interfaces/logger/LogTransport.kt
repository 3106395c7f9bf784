// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events).
package com.fensaza.interfaces.logger

import com.fensaza.packages.logger.enums.LogLevelEnum

interface LogTransport {
    fun log(level: LogLevelEnum, message: String?)
}
