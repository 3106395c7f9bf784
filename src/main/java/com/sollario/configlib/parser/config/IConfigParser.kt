/*
 * Each factory is handed the ConfigInstance and returns the parser for one config section, so an
 * implementation can supply its own parser for any section. Most factories return interfaces. The
 * sections and settings factories return concrete classes, so a replacement there has to subclass
 * them.
 */
package com.sollario.configlib.parser.config

import com.sollario.configlib.ConfigInstance

/**
 * The factories of the section parsers that ConfigParser uses.
 */
interface IConfigParser {
    fun getAdvertisingConfigParser(configInstance: ConfigInstance): IAdvertisingConfigParser
    fun getAppConfigParser(configInstance: ConfigInstance): IAppConfigParser
    fun getArchiveConfigParser(configInstance: ConfigInstance): IArchiveConfigParser
    fun getEditionConfigParser(configInstance: ConfigInstance): IEditionsConfigParser
    fun getEditionRulesParser(configInstance: ConfigInstance): IEditionRulesParser
    fun getFontsConfigParser(configInstance: ConfigInstance): IFontsConfigParser
    fun getKioskConfigParser(configInstance: ConfigInstance): IKioskConfigParser
    fun getMastheadConfigParser(configInstance: ConfigInstance): IMastheadConfigParser
    fun getMenuConfigParser(configInstance: ConfigInstance): IMenuConfigParser
    fun getPortalSettingsConfigParser(configInstance: ConfigInstance): IPortalSettingsConfigParser
    fun getReplicaConfigParser(configInstance: ConfigInstance): IReplicaConfigParser
    /**
     * SectionsConfigParser is open and so is its parseSections, so a subclass can change how
     * sections are read.
     */
    fun getSectionsConfigParser(configInstance: ConfigInstance): SectionsConfigParser
    fun getSettingsConfigParser(configInstance: ConfigInstance): SettingsConfigParser
    fun getSubscriptionsConfigParser(configInstance: ConfigInstance): ISubscriptionsConfigParser
    fun getTabsConfigParser(configInstance: ConfigInstance): ITabsConfigParser
    fun getToolbarConfigParser(configInstance: ConfigInstance): IToolbarConfigParser
}
