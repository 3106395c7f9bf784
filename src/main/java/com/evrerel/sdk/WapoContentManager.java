/*
 * Content manager for the SDK that adds no behaviour of its own, passing the cache, page, article
 * and menu factories, environment, image loader and sync settings straight to ContentManager.
 * WapoSDK.start() builds the instance it uses, with a WapoEnvironment as the environment and the
 * factories from its FactoryInjector.
 */
package com.evrerel.sdk;

import android.content.Context;

import com.selrator.cache.CacheManager;
import com.selrator.content.ArticleFactory;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.MenuFactory;
import com.selrator.content.PageFactory;
import com.selrator.sync.SyncSettings;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class WapoContentManager extends ContentManager {

    public WapoContentManager(final Context context,
                              final CacheManager cacheManager,
                              final PageFactory pageFactory,
                              final ArticleFactory articleFactory,
                              final MenuFactory menuFactory,
                              final ContentManagerEnvironment environment,
                              final AnimatedImageLoader imageLoader,
                              final SyncSettings settings) {
        super(context, cacheManager, pageFactory, articleFactory, menuFactory, environment, imageLoader, settings);
    }
}
