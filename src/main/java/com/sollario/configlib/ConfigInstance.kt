/*
 * Fetches a cache-key feed and a config feed through the reader manager's content manager, parses
 * each with a parser manager, and merges the parsed config into the reader's PSConfig.
 * updateConfig chains the two requests: the cache key that arrives is used as the cache buster in
 * the config URL, so the config request starts only after the key request succeeds. parseCacheKey
 * stores its result in mCacheKeys, and mDownloadOnWifiOnly decides whether requests may use the
 * network or must read from cache. Every failure caught here goes to ReaderManager.reportError and
 * is also passed to the caller's listener as a ContentException.
 */
package com.sollario.configlib

import android.text.TextUtils
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.model.CmpConsent
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.parser.CacheKeyParser
import com.sollario.configlib.parser.ConfigParser
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReader
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigTemplateFrame
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed

/**
 * Open class, and several members are open, so a subclass can change the download steps, the
 * parsers and the shared flags.
 */
open class ConfigInstance(open val readerManager : IReaderManager) {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///Members
    ////////////////////////////////////////////////////////////////////////////////////////////////
    open var mDownloadOnWifiOnly = false
    /**
     * Holds the last cache key model that was parsed. It is written only by parseCacheKey on
     * success; downloadConfig does not read it and uses its cacheKeys argument instead.
     */
    open var mCacheKeys: CacheKeyModel? = null

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///Cache Key Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    open fun downloadConfigCacheKey(cacheKeyUrl: String?, applicationGuid: String, cacheKeyListener: CacheKeyListener?) : Boolean{
        // Returns true as soon as the getFeed call is reached, before any result arrives; the
        // result comes later through cacheKeyListener. Returns false when no URL can be built or
        // when an exception is thrown.
        try {
            // A null or empty cacheKeyUrl falls back to the string resource. If applicationContext
            // is also null, url stays null and the method returns false without calling the
            // listener.
            val url: String? = if (!TextUtils.isEmpty(cacheKeyUrl)) cacheKeyUrl else readerManager.applicationContext?.getString(R.string.urls_sdk_cacheKey)
            if (url != null) {
                // replace relevant tokens in the URL.
                val contentUrl = url!!.replace("{{{applicationGuid}}}", applicationGuid)
                    .replace("{{{cacheBuster}}}", System.currentTimeMillis().toString())

                // Fresh options for each request, so a strategy chosen for one call never carries
                // over to the next.
                val options = ContentOptions()
                // Uses cache_only only when all three hold: wifi-only is on, the device is
                // connected, and it is not on wifi. For example, wifi-only on and mobile data only
                // gives cache_only. Wifi-only on with no connection at all still gives
                // prefer_network.
                if (mDownloadOnWifiOnly && com.sollario.utilities.NetworkUtils.isConnected(readerManager.applicationContext) && !com.sollario.utilities.NetworkUtils.isConnectedWifi(
                        readerManager.applicationContext
                    ))
                {
                    //Downloading data only on WIFI, do not attempt download
                    options.cacheStrategy = "cache_only"
                }
                else
                {
                    //Prefer network update
                    options.cacheStrategy = "prefer_network"
                }

                // The token-replaced URL always carries the current time in milliseconds as its
                // cache buster, so it differs on every call. If contentManager is null, nothing is
                // requested.
                readerManager.contentManager?.getFeed(contentUrl, options, object : IContentManager.IContentListener<Feed> {
                    override fun deliverContent(feed: Feed?) {
                        // On delivery the feed is parsed, and parseCacheKey both stores the model
                        // and notifies the listener.
                        parseCacheKey(feed, cacheKeyListener)
                    }

                    override fun failed(exception: ContentException?) {
                        // Network or content failures are passed through unchanged; nothing is
                        // reported to ReaderManager on this path.
                        cacheKeyListener?.failed(exception)
                    }
                })
                return true
            }
        } catch (t: Throwable) {
            // The global report is labelled with the runtime class name, which for a subclass
            // differs from TAG. The listener gets its own exception labelled with TAG.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            cacheKeyListener?.failed(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return false
    }

    /**
     * Same request flow as downloadConfigCacheKey, but the cache buster is
     * cacheKeys.applicationCache, or an empty string when no key is given. Because of that, the
     * config URL stays the same for as long as the key does.
     */
    fun downloadConfig(configUrl: String?, applicationGuid: String, cacheKeys :  CacheKeyModel?, configListener: ConfigListener?) : Boolean{
        try {
            // Falls back to the config URL resource when configUrl is null or empty.
            val url: String? = if (!TextUtils.isEmpty(configUrl)) configUrl else readerManager.applicationContext?.getString(R.string.urls_sdk_config)
            if (url != null) {
                // replace relevant tokens in the URL.
                val contentUrl = url!!.replace("{{{applicationGuid}}}", applicationGuid)
                    .replace("{{{cacheBuster}}}", cacheKeys?.applicationCache ?: "")

                val options = ContentOptions()
                if (mDownloadOnWifiOnly && com.sollario.utilities.NetworkUtils.isConnected(readerManager.applicationContext) && !com.sollario.utilities.NetworkUtils.isConnectedWifi(
                        readerManager.applicationContext
                    ))
                {
                    //Downloading data only on WIFI, do not attempt download
                    options.cacheStrategy = "cache_only"
                }
                else
                {
                    //Prefer network update
                    options.cacheStrategy = "prefer_network"
                }

                // The cache strategy was chosen by the same wifi rule as the cache-key request.
                readerManager.contentManager?.getFeed(contentUrl, options, object : IContentManager.IContentListener<Feed> {
                    override fun deliverContent(feed: Feed?) {
                        // On delivery, parseConfig merges the model into the reader config before
                        // it notifies configListener.
                        parseConfig(feed, configListener)
                    }

                    override fun failed(exception: ContentException?) {
                        // Forwards the content manager's failure unchanged.
                        configListener?.failed(exception)
                    }
                })
                return true
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
            configListener?.failed(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
        }
        return false
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///Internal Cache Key Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    fun parseCacheKey(feed: Feed?, cacheKeyListener : CacheKeyListener?) : Boolean{
        // Returns false, without telling the listener, when parserManager is null or parsing
        // yields null. If the parse result is not a CacheKeyModel, the cast throws, and that
        // exception is handled below.
        try {
            val parser = getCacheKeyParser()
            val model: CacheKeyModel? = readerManager.parserManager?.parse(parser, feed?.content, null) as CacheKeyModel?
            if (model != null)
            {
                //Store and return the cache key
                mCacheKeys = model
                // mCacheKeys is assigned before the listener runs, so code in the callback already
                // sees the new key.
                cacheKeyListener?.cacheKeyObtained(mCacheKeys)
                return true
            }
        }catch (ot: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ot))
            // Only thrown exceptions reach the listener here; a null model does not.
            cacheKeyListener?.failed(ContentException(ContentException.Reason.EXCEPTION, TAG, ot))
        }
        return false
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///Internal Config Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    fun parseConfig(feed: Feed?, configListener: ConfigListener?) : Boolean{
        try{
            val parser = getConfigParser()
            // A null parserManager or a null parse result skips the whole merge and returns false
            // without any listener call.
            val model: ConfigModel? = readerManager.parserManager?.parse(parser, feed?.content, null) as ConfigModel?
            if (model != null)
            {
                //Prepare the config for reader injection.
                var config = readerManager.configManager?.config
                // Reuses the reader's current config when one exists, so settings not touched
                // below are kept. Otherwise a new PSConfig is built.
                if(config == null)
                    config = PSConfig()

                //Declare edition rules
                config.editionRules = model.editionRules

                //Allow reader screenshots
                config.allowScreenshots = true

                //Ensure reader and reader settings exist
                if (config.reader == null)
                    // The reader and its settings are created here so the settings writes below
                    // are not silently skipped by safe calls on null.
                    config.reader = PSConfigGenericReader()
                if (config?.reader?.settings == null)
                    config?.reader?.settings = PSConfigGenericReaderSettings()

                /////////////////////////////
                //CMP Consent Options
                //////////////////////////////
                if(!TextUtils.isEmpty(readerManager.applicationContext.resources.getString(R.string.cmp_accountId))) {
                    // A default consent is filled from resources only when the cmp_accountId
                    // resource is non-empty and the model has an app without a cmpConsent. If
                    // model.app is null, the assignment below does nothing.
                    if (model.app?.cmpConsent == null) {
                        val consent = CmpConsent(
                            readerManager.applicationContext.getString(R.string.cmp_accountId),
                            readerManager.applicationContext.getString(R.string.cmp_ccpaPmId),
                            readerManager.applicationContext.getString(R.string.cmp_gdprPmId),
                            readerManager.applicationContext.getString(R.string.cmp_usnatPmId),
                            readerManager.applicationContext.getString(R.string.cmp_pmId),
                            readerManager.applicationContext.getString(R.string.cmp_propertyId),
                            readerManager.applicationContext.getString(R.string.cmp_propertyName)
                        )
                        model.app?.cmpConsent = consent
                    }
                }

                /////////////////////////////////////////////////////////////////////////////////////////////
                //Bottom navigation bar and full screen mode rendering here
                /////////////////////////////////////////////////////////////////////////////////////////////
                if(config?.reader?.getSettings()?.consumeNavBarSpaceWhenHidden != null) {
                }
                // Overlay mode is set to true on every parse, whatever the earlier value was.
                config?.reader?.getSettings()?.navbarOverlayMode = true

                /////////////////////////////////////////////////////////////////////////////////////////////
                //Background color is set here
                /////////////////////////////////////////////////////////////////////////////////////////////
                config?.reader?.getSettings()?.backgroundColor = model.app?.backgroundColor

                //////////////////////////////
                //Header and Footer configs here.
                //////////////////////////////
                config?.reader?.header = model.header?.page
                // The header and footer are replaced outright. When the model has no header or
                // footer, the reader's value becomes null rather than keeping the old one.
                config?.reader?.footer = model.footer?.page

                //////////////////////////////
                //Add article spacing configuration
                //////////////////////////////
                val templateSettings = PSConfigTemplateFrame()
                //Add article section configuration here.
                templateSettings.setSectionTopPaddingPortraitTablet(2F)
                // Tablet sections get 2 top and bottom padding in both orientations, while
                // portrait phone sections get 0.
                templateSettings.setSectionBottomPaddingPortraitTablet(2F)
                templateSettings.setSectionTopPaddingPortraitPhone(0F)
                templateSettings.setSectionBottomPaddingPortraitPhone(0F)
                templateSettings.setSectionTopPaddingLandscapeTablet(2F)
                templateSettings.setSectionBottomPaddingLandscapeTablet(2F)
                //Auto grow
                templateSettings.setSectionAutoGrowPortraitPhone(PSConfigTemplateFrame.Option.Disabled)
                // Auto-grow is disabled only for portrait phone and enabled for the other three
                // layouts. The caps below are 20 for portrait phone, 40 for portrait tablet and 10
                // for each landscape layout.
                templateSettings.setSectionAutoGrowPortraitTablet(PSConfigTemplateFrame.Option.Enabled)
                templateSettings.setSectionAutoGrowLandscapePhone(PSConfigTemplateFrame.Option.Enabled)
                templateSettings.setSectionAutoGrowLandscapeTablet(PSConfigTemplateFrame.Option.Enabled)
                templateSettings.setSectionAutoGrowMaximumPortraitPhone(20F)
                templateSettings.setSectionAutoGrowMaximumPortraitTablet(40F)
                templateSettings.setSectionAutoGrowMaximumLandscapePhone(10F)
                templateSettings.setSectionAutoGrowMaximumLandscapeTablet(10F)
                //Auto shrink
                templateSettings.setSectionAutoShrinkLandscapePhone(PSConfigTemplateFrame.Option.Disabled)
                // Only portrait tablet gets auto-shrink enabled; landscape tablet is never set
                // here.
                templateSettings.setSectionAutoShrinkPortraitPhone(PSConfigTemplateFrame.Option.Disabled)
                templateSettings.setSectionAutoShrinkPortraitTablet(PSConfigTemplateFrame.Option.Enabled)
                //Article top and bottom padding.
                templateSettings.setArticleBottomSpacing(0F)
                // Articles get 120 of top spacing and none at the bottom.
                templateSettings.setArticleTopSpacing(120F)

                //Apply the template frame to the reader's current config
                val readerConfig : PSConfig? = config
                // readerConfig refers to the same object as config, so the template frame lands on
                // the config that is next written back to configManager. It is written back before
                // configObtained is called.
                readerConfig?.setTemplateFrameConfig(templateSettings)

                //////////////////////////////////////////////////////////////////////////
                //Tell reader to inject the config service
                //////////////////////////////////////////////////////////////////////////
                readerManager.configManager?.config = config

                //Let listener know config is downloaded
                configListener?.configObtained(model)
                // true means the config was written back and the listener was notified.
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            // Any exception from the merge, the resource lookups or the cast ends here, and
            // configListener is not told of success.
            configListener?.failed(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
        return false
    }

    fun updateConfig(applicationGuid: String, cacheKeyUrl:String?, configUrl:String?,
                           cacheKeyListener : CacheKeyListener?, configListener : ConfigListener?) : Boolean {
        // Returns only the cache-key request's result; whether the config request starts, and its
        // outcome, are reported only through configListener. An override of downloadConfigCacheKey
        // or parseCacheKey changes this whole chain.
        try {
            //Step 1 - Download a new cache key
            return downloadConfigCacheKey(cacheKeyUrl, applicationGuid, object : CacheKeyListener {
                override fun cacheKeyObtained(cacheKeys: CacheKeyModel?) {
                    // The caller hears of the new key before step 2 starts, and the key is passed
                    // straight to downloadConfig. The boolean that downloadConfig returns is
                    // ignored.
                    cacheKeyListener?.cacheKeyObtained(cacheKeys)

                    //Step 2 - Download the config using the new cache key
                    downloadConfig(configUrl, applicationGuid, cacheKeys, object : ConfigListener {
                        /**
                         * A configuration model object has been downloaded and parsed
                         */
                        override fun configObtained(configModel: ConfigModel?) {
                            // Called only after parseConfig has merged the model into the reader
                            // config.
                            configListener?.configObtained(configModel)
                        }

                        /**
                         * A configuration model download has failed
                         */
                        override fun failed(exception: ContentException) {
                            // A config failure reaches only configListener, never
                            // cacheKeyListener.
                            configListener?.failed(exception)
                        }
                    })
                }

                override fun failed(exception: ContentException?) {
                    // If the key request fails, no config request is made and configListener is
                    // never called.
                    cacheKeyListener?.failed(exception)
                }
            })
        }catch (ot: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ot))
            // A synchronous exception reaches only cacheKeyListener; configListener is not told.
            cacheKeyListener?.failed(ContentException(ContentException.Reason.EXCEPTION, TAG, ot))
        }
        // Reached only after an exception, because the try block returns in every other case.
        return false
    }

    open fun getCacheKeyParser() : CacheKeyParser{
        // Called on every parseCacheKey, so each parse gets a new parser. A subclass can override
        // it to supply a different parser.
        return CacheKeyParser()
    }

    open fun getConfigParser() : ConfigParser {
        // Also called on every parseConfig, and the new parser is given this ConfigInstance.
        return ConfigParser(this)
    }

    companion object {
        /**
         * Source label used in the exceptions handed to listeners. The reports to ReaderManager
         * use the runtime class name instead.
         */
        internal val TAG = "ConfigInstance"
    }

}
