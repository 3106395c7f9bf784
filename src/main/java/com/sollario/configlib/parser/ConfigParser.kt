/*
 * Turns a parsed JSON root into a ConfigModel by handing each top-level section to its own
 * sub-parser. The base parser's parse runs first, and its root JSON is then read key by key. Each
 * get…Parser factory builds a fresh sub-parser from the ConfigInstance it receives, so a subclass
 * can swap in a different parser for one section by overriding that factory. Any failure is
 * reported through ReaderManager and ends in a null result.
 */
package com.sollario.configlib.parser

import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.config.AdvertisingConfigParser
import com.sollario.configlib.parser.config.AppConfigParser
import com.sollario.configlib.parser.config.ArchiveConfigParser
import com.sollario.configlib.parser.config.EditionRulesParser
import com.sollario.configlib.parser.config.EditionsConfigParser
import com.sollario.configlib.parser.config.FontsConfigParser
import com.sollario.configlib.parser.config.IAdvertisingConfigParser
import com.sollario.configlib.parser.config.IAppConfigParser
import com.sollario.configlib.parser.config.IArchiveConfigParser
import com.sollario.configlib.parser.config.IConfigParser
import com.sollario.configlib.parser.config.IEditionRulesParser
import com.sollario.configlib.parser.config.IEditionsConfigParser
import com.sollario.configlib.parser.config.IFontsConfigParser
import com.sollario.configlib.parser.config.IKioskConfigParser
import com.sollario.configlib.parser.config.IMastheadConfigParser
import com.sollario.configlib.parser.config.IMenuConfigParser
import com.sollario.configlib.parser.config.IPortalSettingsConfigParser
import com.sollario.configlib.parser.config.IReplicaConfigParser
import com.sollario.configlib.parser.config.ISubscriptionsConfigParser
import com.sollario.configlib.parser.config.ITabsConfigParser
import com.sollario.configlib.parser.config.IToolbarConfigParser
import com.sollario.configlib.parser.config.KioskConfigParser
import com.sollario.configlib.parser.config.MastheadConfigParser
import com.sollario.configlib.parser.config.MenuConfigParser
import com.sollario.configlib.parser.config.PortalSettingsConfigParser
import com.sollario.configlib.parser.config.ReplicaConfigParser
import com.sollario.configlib.parser.config.SectionsConfigParser
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.configlib.parser.config.SubscriptionsConfigParser
import com.sollario.configlib.parser.config.TabsConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.BasicParser

/**
 * The factories and parse all take configInstance from this property, which is open, so a subclass
 * can override it and change what every sub-parser is built with.
 */
open class ConfigParser(protected open val configInstance: ConfigInstance) : BasicParser<ConfigModel>(), IConfigParser {

    /**
     * Each factory builds a new parser on every call and never caches one. So parse creates a
     * fresh instance for every section, and two separate toolbar parsers for header and footer.
     */
    override fun getAdvertisingConfigParser(configInstance: ConfigInstance): IAdvertisingConfigParser {
        return AdvertisingConfigParser(configInstance)
    }

    override fun getAppConfigParser(configInstance: ConfigInstance): IAppConfigParser {
        return AppConfigParser(configInstance)
    }

    override fun getArchiveConfigParser(configInstance: ConfigInstance): IArchiveConfigParser {
        return ArchiveConfigParser(configInstance)
    }

    override fun getEditionConfigParser(configInstance: ConfigInstance): IEditionsConfigParser {
        return EditionsConfigParser(configInstance)
    }

    override fun getEditionRulesParser(configInstance: ConfigInstance): IEditionRulesParser {
        return EditionRulesParser(configInstance)
    }

    override fun getFontsConfigParser(configInstance: ConfigInstance): IFontsConfigParser {
        return FontsConfigParser(configInstance)
    }

    override fun getKioskConfigParser(configInstance: ConfigInstance): IKioskConfigParser {
        return KioskConfigParser(configInstance)
    }

    override fun getMastheadConfigParser(configInstance: ConfigInstance): IMastheadConfigParser {
        return MastheadConfigParser(configInstance)
    }

    override fun getMenuConfigParser(configInstance: ConfigInstance): IMenuConfigParser {
        return MenuConfigParser(configInstance)
    }

    override fun getPortalSettingsConfigParser(configInstance: ConfigInstance): IPortalSettingsConfigParser {
        return PortalSettingsConfigParser(configInstance)
    }

    override fun getReplicaConfigParser(configInstance: ConfigInstance): IReplicaConfigParser {
        return ReplicaConfigParser(configInstance)
    }

    /**
     * Unlike most factories here, this one and getSettingsConfigParser declare a concrete parser
     * class as their return type rather than an interface, so an override must return that class
     * or a subclass of it.
     */
    override fun getSectionsConfigParser(configInstance: ConfigInstance): SectionsConfigParser {
        return SectionsConfigParser(configInstance)
    }

    override fun getSettingsConfigParser(configInstance: ConfigInstance): SettingsConfigParser {
        return SettingsConfigParser(configInstance)
    }

    override fun getSubscriptionsConfigParser(configInstance: ConfigInstance): ISubscriptionsConfigParser {
        return SubscriptionsConfigParser(configInstance)
    }

    override fun getTabsConfigParser(configInstance: ConfigInstance): ITabsConfigParser {
        return TabsConfigParser(configInstance)
    }

    override fun getToolbarConfigParser(configInstance: ConfigInstance): IToolbarConfigParser {
        return ToolbarConfigParser(configInstance)
    }

    /**
     * Returns null in two cases: when no root JSON is available after the base parse, or when any
     * step throws. Callers cannot tell these two cases apart from the result alone.
     */
    override fun parse(input: Any?, position: Int): ConfigModel? {
        try {
            // This call must run before mRootJson is read below. Its own return value is
            // discarded, and the model is built only from the root JSON.
            super.parse(input, position)
            // If mRootJson is null, apply is skipped and control falls through to the final return
            // null without reporting an error.
            mRootJson?.apply {
                // Kotlin evaluates the named arguments in the order they are written, so the
                // sub-parsers run top to bottom. If any one throws, the whole model is lost rather
                // than only that section. The opt* lookups hand a sub-parser null, or an empty
                // string for cache and id, when a key is missing. Each sub-parser therefore has to
                // accept an absent section. The footer passes false as the toolbar parser's second
                // argument, while the header relies on that parameter's default.
                return ConfigModel(
                    app = getAppConfigParser(configInstance).parseApp(optJSONObject("app")),
                    advertising = getAdvertisingConfigParser(configInstance).parseAdvertising(optJSONObject("advertising")),
                    archive = getArchiveConfigParser(configInstance).parseArchive(optJSONArray("archive")),
                    cache = optString("cache"),
                    editionRules = getEditionRulesParser(configInstance).parseEditionRules(optJSONObject("editionrules")),
                    editions = getEditionConfigParser(configInstance).parseEditions(optJSONArray("editions")),
                    fonts = getFontsConfigParser(configInstance).parseFonts(optJSONObject("fonts")),
                    footer = getToolbarConfigParser(configInstance).parseToolbar(optJSONObject("footer"), false),
                    header = getToolbarConfigParser(configInstance).parseToolbar(optJSONObject("header")),
                    id = optString("id"),
                    kiosk = getKioskConfigParser(configInstance).parseKiosk(optJSONObject("kiosk")),
                    masthead = getMastheadConfigParser(configInstance).parseMasthead(optJSONObject("masthead")),
                    menu = getMenuConfigParser(configInstance).parseMenu(optJSONObject("menu")),
                    portalSettings = getPortalSettingsConfigParser(configInstance).parsePortalSettings(optJSONObject("portalsettings")),
                    replica = getReplicaConfigParser(configInstance).parseReplica(optJSONObject("replica")),
                    sections = getSectionsConfigParser(configInstance).parseSections(optJSONArray("sections")),
                    settings = getSettingsConfigParser(configInstance).parseSettings(optJSONObject("settings")),
                    tabs = getTabsConfigParser(configInstance).parseTabs(optJSONArray("tabs")),
                    subscriptionsConfig = getSubscriptionsConfigParser(configInstance).parseSubscriptions(optJSONObject("subscriptions")),
                )
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers Errors. javaClass.simpleName names the runtime class,
            // so a subclass's errors are reported under the subclass's name.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        // This is reached both after a caught failure and when the root JSON was missing.
        return null
    }
}
