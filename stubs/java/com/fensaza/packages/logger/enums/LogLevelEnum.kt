// Stand-in for the feature-flag SDK (its servers can't be had here; stubs.server.SdkServer serves its settings and events). Log levels, least severe first.
package com.fensaza.packages.logger.enums

enum class LogLevelEnum {
    TRACE, DEBUG, INFO, WARN, ERROR
}
