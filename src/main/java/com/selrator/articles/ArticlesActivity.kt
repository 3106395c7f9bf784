/*
 * Shows a pager of articles given as URLs and sends each reader action from the article fragment
 * (links, media, videos, galleries, sharing, saving, topic follows) to another screen and to every
 * registered ArticlesActivityPlugin. createIntent builds the launch intent with a de-duplicated
 * URL list. onCreate and onNewIntent pick the start position, reset the loaded set and seed the
 * current article. Three BehaviorSubjects hold the shared state: the current article id, the ids
 * loaded so far and the saved URLs. onResume combines them to drive plugin button state and the
 * save menu icon, and onPause drops that subscription. Concrete subclasses supply the tracking
 * hooks.
 */
package com.selrator.articles

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.fragment.app.Fragment

import com.PinkiePie
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener
import com.main.paywall.util.NavigaHelper
import com.selrator.GalleryActivity
import com.selrator.IMainApp
import com.selrator.ads.DfpFooterAd
import com.selrator.config.AppConfig
import com.selrator.config.DefaultConfigManager
import com.selrator.config.YourNewsTopicsConfig
import com.selrator.maincontroller.R
import com.selrator.settings.BasePrefUtils
import com.selrator.utils.Intents
import com.selrator.video.CommonVideoActivity
import com.selrator.webview.WebViewActivity
import com.evrerel.android.commons.config.Constants
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.articles.ArticleManager
import com.evrerel.flagship.features.articles.ArticleManagerProvider
import com.evrerel.flagship.features.articles.ArticlePageEvent
import com.evrerel.flagship.features.articles.ArticleShareCallback
import com.evrerel.flagship.features.articles.ArticlesFragment
import com.evrerel.flagship.features.articles.ArticlesListener
import com.evrerel.flagship.features.articles.AdInjectorProvider
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.SponsorModel
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TopicToFollow
import com.evrerel.flagship.features.articles.models.UserArticleStatus
import com.evrerel.flagship.features.articles.models.VideoData
import com.evrerel.flagship.features.articles.mypost.writeReadArticle
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider
import com.evrerel.flagship.features.articles.recycler.ArticleLayoutManager
import com.evrerel.flagship.features.articles.recycler.FooterAd
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.flagship.features.nightmode.NightModeProvider
import com.evrerel.flagship.features.pagebuilder.readStatusUpdateMutableLiveData
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.TrackingInfo
import com.evrerel.plugins.ActivityPlugin
import com.evrerel.plugins.ArticlesActivityPlugin
import com.evrerel.plugins.CompositeActivity
import com.evrerel.text.FontSizeDialog
import com.evrerel.view.share.ShareService
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * Abstract, so a subclass must implement the track* callbacks. The activity answers the fragment's
 * provider lookups itself: article manager, image loader, item clicks, footer ad, tracker and
 * night mode.
 */
abstract class ArticlesActivity : CompositeActivity(), ArticleManagerProvider, ImageLoaderProvider,
        ArticlePageEvent, OnArticleLoadedListener, OnArticleLoadErrorListener, ArticleShareCallback,
        ArticleItemsClickProvider, AdInjectorProvider, ArticleTrackerProvider, ArticlesListener, ArticleItemsClick,
        FooterAdProvider, NightModeProvider {
    /**
     * Intent extra keys. The list, article and is-article keys are private, so only createIntent
     * writes them.
     */
    companion object {
        val PARAM_SECTION_NAME = "ArticlesActivity.sectionName"
        @JvmField val PARAM_IS_NOTIFICATION = "ArticlesActivity.isNotification"
        @JvmField val PARAM_LOAD_WEBVIEW_ON_ERROR = "ArticlesActivity.loadWebView"
        private val PARAM_ARTICLES_LIST = "ArticlesActivity.articlesList"
        private val PARAM_ARTICLE = "ArticlesActivity.article"
        private val PARAM_IS_ARTICLE = "ArticlesActivity.isarticle"
        val PARAM_LINK_SELECTED = "ArticlesActivity.linkSelected"
        @JvmField protected val PARAM_SECTIONS_AD_KEY = "ArticlesActivity.sectionsAdKey"

        private const val INTERACTIVE_CONTENT = "interactive_content"

        /**
         * Static and overwritten by every createIntent call, so the class passed most recently
         * decides which gallery class all instances open.
         */
        private var galleryClass: Class<*>? = null

        private const val D = false

        protected const val DTAG = "[d][art]"

        /**
         * Drops repeated URLs and keeps first-seen order, so ["a","b","a","c"] becomes
         * ["a","b","c"]. A null list becomes empty, and onCreate then finishes at once. The
         * article need not be in the list; onCreate puts it in slot 0 in that case. The ad key
         * extra is added only when it is non-null.
         */
        @JvmStatic fun createIntent(context: Context?, cls: Class<*>?, gClass: Class<*>?, article: String, articles: List<String>?,
                      sectionName: String?, sectionsAdKey: String?, isArticle:Boolean? = true): Intent {
            galleryClass = gClass
            val list = articles ?: emptyList()
            // The set gives a fast membership test, and the list keeps the order.
            val urlSet = HashSet<String>(list.size)
            val urlList = ArrayList<String>(list.size)
            for(uRL in list) {
                if(!urlSet.contains(uRL)) {
                    urlList.add(uRL)
                    urlSet.add(uRL)
                }
            }
            Log.d("IS_ARTICLE", "is article : " + isArticle)
            val intent = Intent(context, cls).
                    putExtra(PARAM_SECTION_NAME, sectionName).
                    putExtra(PARAM_ARTICLE, article).
                    putExtra(PARAM_IS_ARTICLE, isArticle).
                    putStringArrayListExtra(PARAM_ARTICLES_LIST, urlList)
            if (sectionsAdKey != null) intent.putExtra(PARAM_SECTIONS_AD_KEY, sectionsAdKey)
            return intent
        }
    }

    /**
     * Holds the id of the article on screen. onCreate and onNewIntent seed it with the target URL,
     * and onPageOnScreen updates it. toggleArticleSaved reads its latest value, and onResume
     * combines it with the two sets.
     */
    private val currentArticle = BehaviorSubject.create<String>()

    private var articles = emptyList<String>()
    /**
     * Stays -1 until a page is shown or when the target was not found in the list. onArticleLoaded
     * and onPageOnScreen compare it with a position to decide whether onPageChanged runs.
     */
    private var currentItemIndex = -1

    protected var shareService: ShareService? = null

    /**
     * Null until onCreate or onNewIntent accepts a non-empty list. While it is null,
     * onArticleLoaded stops after the sponsor step.
     */
    private var loadedArticles: MutableSet<String>? = null
    private var mOptionsMenu: Menu? = null

    /**
     * toggleArticleSaved pushes the updated saved set here, and onResume merges this stream into
     * savedArticles.
     */
    internal val saveArticleResults = PublishSubject.create<Set<String>>()

    /**
     * Adds the token as a query parameter, with "&" when the URL already has "?". Example: "a/b"
     * with jwt "x" gives "a/b?entitlement_jwt=x", and "a/b?p=1" gives "a/b?p=1&entitlement_jwt=x".
     * An empty URL, or one that already holds the same parameter, comes back unchanged.
     */
    private fun appendDisablePaywall(url: String, jwt: String): String {
        val jwtParam = "entitlement_jwt=$jwt"
        return if (!TextUtils.isEmpty(url) && !url.contains(jwtParam)) {
            url.plus(if (url.contains("?")) "&" else "?").plus(jwtParam)
        } else url
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun initShareService() {
        shareService = ShareService(this)
    }

    /**
     * Checks if the inline article is meant for a target outside of the provided host
     * @param url Article url
     * @return true if url host is outside of app host, false otherwise
     */
    private fun isExternalLink(url: String): Boolean {
        val app = application as IMainApp
        // The !! throws a NullPointerException when the app config has no articles section.
        val commonConfig = (app.configManager.appConfig as AppConfig).articles!!
        val appUrl = Uri.parse(commonConfig.articleUrl).buildUpon()
        val inlineUrl = Uri.parse(url).buildUpon()
        // Only the hosts are compared; scheme, port and path are ignored. A relative URL has a
        // null host, which differs from the configured host, so it counts as external.
        return appUrl.build().host != inlineUrl.build().host
    }

    /**
     * Look for the string "interactive_content" in any TextItem of the article
     * @param article ArticleModel
     */
    private fun isInteractiveContent(article: ArticleModel): Boolean {
        // Returns on the first match. Only TextItem entries are searched, and the substring test
        // is case-sensitive.
        article.items.forEach {
            if (it is TextItem) {
                val content = it.content
                val isInteractive = content.contains(INTERACTIVE_CONTENT)
                if (isInteractive) {
                    return true
                }
            }
        }
        return false
    }

    private fun isPdf(url: String): Boolean {
        // The URL is lowercased before the suffix test, so "x.PDF" matches. A URL with a query
        // after the extension, such as "x.pdf?a=1", does not.
        val param = url.lowercase(Locale.ROOT)
        return param.endsWith("pdf", ignoreCase = false)
    }

    private fun openPdf(url: String) {
        // Hands the URL to whatever app handles ACTION_VIEW for it. startActivity throws
        // ActivityNotFoundException when no such app exists.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            val sectionName = intent.getStringExtra(PARAM_SECTION_NAME)
            // An empty or missing section name leaves the toolbar's default title in place.
            if (!TextUtils.isEmpty(sectionName)) {
                actionBar.title = sectionName
            }
        }
    }

    private fun updateOptionsMenu(isSaved: Boolean) {
        // Does nothing before onCreateOptionsMenu has stored the menu. The fab subscription calls
        // it, and so does the error path of toggleArticleSaved.
        if (mOptionsMenu != null) {
            val item = mOptionsMenu!!.findItem(R.id.action_save_menu)
            item.setIcon(if (isSaved) R.drawable.ic_bookmark else R.drawable.ic_bookmark_outline)
            // onOptionsItemSelected flips the checked state to tell saving from removing
            item.isChecked = isSaved
        }
    }

    /**
     * Called from the init block, during construction, so the plugin must not depend on anything
     * set in onCreate.
     */
    protected fun getActionButtonsPlugin(): ActivityPlugin = ArticlesFabPlugin(this)

    protected fun getCurrentArticleModel(): ArticleModel? {
        // Returns null when the content container is empty or holds a different fragment type.
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        return if (fragment != null && fragment is ArticlesFragment) {
            fragment.currentArticleModel
        } else {
            null
        }
    }

    override fun getArticleItemsClick(): ArticleItemsClick? {
        return this
    }

    override fun getArticleManager(): Observable<out ArticleManager> {
        val app = application as IMainApp
        // Wraps the app-wide manager in a one-item Observable, so callers can chain
        // take(1).flatMap onto it.
        return Observable.just(app.mainAppController.articleManager)
    }

    override fun getFooterAd(): FooterAd? {
        return footerAd
    }

    fun addFragment(viewID: Int, fragment: Fragment) {
        // replace removes whatever fragment the container held, and commit runs asynchronously.
        supportFragmentManager.beginTransaction().replace(viewID, fragment).commit()
    }

    override fun getImageLoader(): AnimatedImageLoader {
        return (application as IMainApp).mainAppController.getAnimatedImageLoader()
    }

    /** The night mode switch of the settings, which the stories follow. */
    override fun getNightModeManager() = NightModeManager(this)

    override fun getRecyclerManager(): ArticleLayoutManager? {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        return if (fragment is ArticlesFragment) fragment.recyclerManager else null
    }

    override fun getTopicStatus(directory: String?): TopicToFollow? {
        // Reads the follow state of the topic directory from preferences, checked against the
        // app's topics config.
        return BasePrefUtils.getFollowState(this,
                directory, (applicationContext as IMainApp).configManager.yourNewsTopicsConfig as YourNewsTopicsConfig)
    }

    override fun onArticleLoaded(article: ArticleModel, position: Int) {
        val app = applicationContext.applicationContext as IMainApp
        val sponsoredBy = ((app.configManager as DefaultConfigManager).appConfig as com.dorbeza.config.AppConfig).sponsoredBy
        // The sponsor row is added when running on the main thread or before the loaded set
        // exists. A call from a background thread after setup skips this step and reaches it again
        // in the re-posted UI-thread call below.
        if ((isMainThread || loadedArticles == null) && sponsoredBy != null && sponsoredBy.enabled && article.sourceSection != null && sponsoredBy.sectionPath != null) {
            val path = sponsoredBy.sectionPath
            val section = article.sourceSection
            // Only verify that the actual article section contains the configured section
            val isSectionMatch = section.lowercase().contains(path.lowercase())
            if (isSectionMatch) {
                val sponsorModel = SponsorModel()
                sponsorModel.content = "Sponsored by " + sponsoredBy.sponsorName
                sponsorModel.targetUrl = sponsoredBy.targetURL
                // Index 0 puts the sponsor row above all other items of the article.
                article.items.add(0, sponsorModel)
            }
        }
        // Before onCreate has accepted a list, only the sponsor step runs.
        if(loadedArticles == null) {
            return
        }
        if(!isMainThread) {
            // Re-enters on the UI thread, where the whole method, sponsor check included, runs
            // again.
            runOnUiThread { onArticleLoaded(article, position) }
            return
        }
        // Only the page the pager currently shows triggers onPageChanged. For example, a load at
        // position 2 while currentItemIndex is 2 refreshes the footer ad for that article.
        if(currentItemIndex == position) {
            onPageChanged(position, article)
        }
        // The set holds the pager's URLs by position (a web-only story leaves the pager), and the
        // save button state compares the current article value against it.
        loadedArticles!!.add((supportFragmentManager.findFragmentById(R.id.content) as ArticlesFragment).getArticleMeta(position)!!.id)
        // Re-emits the same set instance, so combineLatest in onResume re-evaluates whether the
        // current article is loaded.
        loadedArticlesSubj.onNext(loadedArticles)
        for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onArticleLoaded(article, position)
        }
    }

    override fun onArticleLoadingError(articleUrl: String, position: Int) {

        // The link flag is set only by reLoadArticleView(url, true), that is, for same-host links
        // opened from an article.
        val isLinkSelected = intent.getBooleanExtra(PARAM_LINK_SELECTED, false)
        if(isLinkSelected) {
            // A single-thread executor keeps the network redirect lookup off the main thread.
            // shutdown lets the queued task finish and then releases the thread.
            val service = Executors.newSingleThreadExecutor()
            // Main handler
            val myHandler = Handler(Looper.getMainLooper())
            service.execute({
                // First check if there's a redirectURL
                val redirectUrl = checkURLRedirect(articleUrl)
                myHandler.post({
                    finish()
                    // The new instance gets PARAM_LOAD_WEBVIEW_ON_ERROR but not the link flag, so
                    // if that load fails too it goes to the web-view branch below.
                    reLoadArticleView(redirectUrl)
                })
            })
            service.shutdown()
        } else {
            if (!isFinishing) {
                // With the web-view flag, a failed native load reopens the URL as a PDF or web
                // page and closes this screen.
                val isWebView = intent.getBooleanExtra(PARAM_LOAD_WEBVIEW_ON_ERROR, false)
                if(isWebView) {
                    openExternalLinkView(articleUrl)
                    finish()
                }
                // Runs whether or not the flag is set, refreshing the footer ad with no ad key or
                // slug.
                footerAd?.refresh(null, null)
            }

            // Plugins hear of the error only on this path, not when a selected link is being
            // redirected.
            for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
                plugin.onArticleLoadingError(articleUrl, position)
            }
        }
    }

    /**
     * Relaunches the same concrete class with a one-URL list and keeps the section name and ad key
     * of the current intent. It reuses the static galleryClass. It does not finish this activity:
     * the error path finishes it, and a link click leaves it on the back stack. Plugins get
     * onLinkClick on both paths.
     */
    fun reLoadArticleView(url: String, onLink: Boolean = false) {
        val intent = ArticlesActivity.createIntent(this, this.javaClass, galleryClass,  url,
                listOf(url), getIntent().getStringExtra(ArticlesActivity.PARAM_SECTION_NAME),
                getIntent().getStringExtra(ArticlesActivity.PARAM_SECTIONS_AD_KEY))
        intent.putExtra(ArticlesActivity.PARAM_LOAD_WEBVIEW_ON_ERROR, true)
        if(onLink) {
            intent.putExtra(ArticlesActivity.PARAM_LINK_SELECTED, true)
        }
        startActivity(intent)

        for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onLinkClick(url)
        }
    }

    /**
     * Follows 3xx responses by hand through the Location header until a non-redirect code arrives,
     * and returns the final URL. Any exception returns the input URL unchanged, including a
     * non-HTTP connection, a missing Location header or an I/O failure. It does network I/O, so
     * onArticleLoadingError runs it on a worker thread.
     */
    fun checkURLRedirect(url: String): String {
        var responseUrl = url
        var redirect = true
        try {
            while (redirect) {
                val url = URL(responseUrl)
                val urlConnection = url.openConnection()
                val httpConnection = urlConnection as HttpURLConnection
                try {
                    // Automatic following is off so that each hop's Location value can be read and
                    // returned.
                    httpConnection.instanceFollowRedirects = false

                    val responseCode = httpConnection.responseCode
                    if (responseCode in 300..399) {
                        responseUrl = httpConnection.getHeaderField("Location")
                        if (responseUrl.startsWith("/")) {
                            responseUrl = URL(URL(url.toString()), responseUrl).toString()
                        }
                    } else {
                        redirect = false
                    }
                } finally {
                    // Each hop's connection is closed before the next one opens.
                    httpConnection.disconnect()
                }
            }
        } catch (e: Exception) {
            return url
        }
        return responseUrl
    }

    override fun onArticleUrlChanged(url: String?, date: Date?, isError: Boolean) {
        val sharedPreferences = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, MODE_PRIVATE)
        // let on the nullable url always runs, and a null url is written as "". The read status
        // goes into READ_STATUS_PREFERENCES together with readStatusUpdateMutableLiveData.
        url.let {
            sharedPreferences.writeReadArticle(
                    it ?: "",
                    date,
                    readStatusUpdateMutableLiveData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles)

        initShareService()
        // The font manager has to be set here, before onFontSizeButtonClickListener dereferences
        // it.
        fontManager = (application as IMainApp).mainAppController.fontSizeManager
        footerContainer = findViewById(R.id.footer_container)
        val articles = intent.getStringArrayListExtra(PARAM_ARTICLES_LIST)
        val isArticle = intent.getBooleanExtra(PARAM_IS_ARTICLE, true)

        if (articles != null && !articles.isEmpty()) {
            val targetUrl = intent.getStringExtra(PARAM_ARTICLE)

            var startIndex = -1
            if (targetUrl != null) {
                // Takes the first exact match. For example, list [a,b,c] with target b gives start
                // index 1.
                for (index in 0 until articles.size) {
                    if (targetUrl == articles[index]) {
                        startIndex = index
                        break
                    }
                }
                // An article not in the list replaces the first entry
                if(startIndex < 0) {
                    // For target z the list becomes [z,b,c], and the pager opens at 0 while
                    // currentItemIndex stays -1. The intent's list object is changed in place.
                    articles[0] = targetUrl
                }
            }
            this.articles = articles
            this.currentItemIndex = startIndex
            // Clamps the index into the list's range, so -1 becomes 0.
            startIndex = Math.max(0, Math.min(articles.size - 1, startIndex))
            when {
                // The !! throws when the intent has no article extra; createIntent always sets
                // one. A mailto target is handed to the system and the screen closes.
                targetUrl!!.startsWith("mailto:") -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(targetUrl)
                    startActivity(intent)
                    finish()
                }
                // After a recreation the fragment manager restores the existing fragment, so a new
                // one is added only on a first start.
                savedInstanceState == null -> {
                    Log.d("IS_ARTICLE", "is article : " + isArticle)
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.content,
                                    ArticlesFragment.create(articles, startIndex, true, false, isArticle))
                            .commit()
                }
            }
            // The loaded set is sized to the list and pushed right away, so the combineLatest in
            // onResume has a value for every source.
            loadedArticles = HashSet<String>(articles.size)
            currentArticle.onNext(targetUrl)
            loadedArticlesSubj.onNext(loadedArticles)

            setupToolbar()
            val dfpConfig = ((application as IMainApp).configManager.appConfig as AppConfig).footerAd
            // Without an enabled footer ad config, footerAd stays null and every footerAd?. call
            // does nothing.
            if (dfpConfig != null && dfpConfig.enabled) {
                footerAd = DfpFooterAd(applicationContext, footerContainer, false)
            }
            // Disable landscape orientation on phones
            Utils.disablePhoneLandscape(this)
        } else {
            // A missing or empty URL list leaves nothing to show.
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept so that updateOptionsMenu can reach the save item later.
        mOptionsMenu = menu
        menuInflater.inflate(R.menu.articles_menu, menu)
        return true
    }

    override fun onDestroy() {
        // The ad is released before the activity tears down its views.
        footerAd?.release()
        super.onDestroy()
    }

    override fun onFollowTopic(id: String, name: String) {
        val articlesActivity = this
        // The returned flag is the topic's new follow state, and it picks the toast and the
        // tracking value.
        val isFollowing = BasePrefUtils.setFollowState(articlesActivity, id)
        val topics = BasePrefUtils.getPrefSelectedTopics(articlesActivity)
        // Sends the whole selected-topic list, not just this topic. postTopic only calls the
        // server for a logged-in user.
        articlesActivity.postTopic(topics)

        if (isFollowing) {
            Toast.makeText(articlesActivity, getString(R.string.topic_followed_new), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(articlesActivity, getString(R.string.topic_unfollowed_new), Toast.LENGTH_LONG).show()

        }
        trackTopicFollow(name, isFollowing)

    }

    fun onFontSizeButtonClickListener() {
        // Each size change is applied to the content view tree through the font manager.
        val listener = FontSizeDialog.OnFontSizeChangedListener{ adj -> fontManager!!.onFontSizeChanged(adj, findViewById(R.id.content)) }
        val adj = fontManager!!.fontSizeAdjustment
        val dialog = FontSizeDialog(this, 0, true, listener, adj)
        dialog.show()
    }

    protected open fun onGalleryChildClick(parentContentUrl: String?, imageUrl: String?, photographerCredit: String?) {
        val starterIntent: Intent
        // With a parent gallery URL, the full gallery opens at the tapped image; otherwise a
        // single photo opens with the credit text.
        starterIntent = if (parentContentUrl != null) {
            GalleryActivity.createGalleryIntent(this, parentContentUrl, imageUrl, galleryClass)
        } else {
            GalleryActivity.createSinglePhotoIntent(this, imageUrl, photographerCredit, galleryClass)
        }

        startActivity(starterIntent)

        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onGalleryChildClick(parentContentUrl, imageUrl, photographerCredit)
        }
    }

    protected open fun onGalleryClick(galleryUrl: String?, shareUrl: String?) {
        val articleModel = getCurrentArticleModel()
        // Tracking runs only when the current article's source is NativeContent, but the gallery
        // opens in every case.
        if (articleModel != null && articleModel.source is NativeContent) {
            val info = (articleModel.source as NativeContent).omniture
            trackGalleryClick(info, galleryUrl)
        }

        startActivity(GalleryActivity.createGalleryIntent(this, galleryUrl, shareUrl, galleryClass))
        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onGalleryClick(galleryUrl, shareUrl)
        }
    }

    override fun onLinkClick(url: String) {
        // Off-host URLs open as a PDF or web page. Same-host URLs reload as native articles with
        // the link flag, so a failed load goes through redirect resolution.
        if(isExternalLink(url)) {
            openExternalLinkView(url)
        } else {
            reLoadArticleView(url, true)
        }

    }

    fun openExternalLinkView(url: String) {
        if (isPdf(url)) openPdf(url) else openWebView(url)
    }

    override fun onMediaClicked(mediaItem: MediaItem) {
        val source = mediaItem.source

        // Checks run in order: a GalleryItem source first, then a gallery child item, then a plain
        // image. Any other media item is ignored.
        if (source is GalleryItem) {
            onGalleryClick(source.contenturl, source.shareurl)
        } else if (mediaItem is GalleryChildItem) {
            onGalleryChildClick(mediaItem.parentContentUrl, mediaItem.surfaceUrl,
                mediaItem.imageCaption)
        } else if (source is GenericImage) {
            onPhotoClick(source.imageURL, mediaItem.imageCaption)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Repeats onCreate's target lookup and state reset. It does not replace the fragment, does
        // not handle mailto and does not create the footer ad.
        val articles = intent.getStringArrayListExtra(PARAM_ARTICLES_LIST)
        if (articles != null && !articles.isEmpty()) {
            val targetUrl = intent.getStringExtra(PARAM_ARTICLE)
            var startIndex = -1
            if (targetUrl != null) {
                for (index in 0 until articles.size) {
                    if (targetUrl == articles[index]) {
                        startIndex = index
                        break
                    }
                }
                // An article not in the list replaces the first entry
                if(startIndex < 0) {
                    // As in onCreate, a target missing from the list replaces slot 0.
                    articles[0] = targetUrl
                }
            }
            this.articles = articles
            currentItemIndex = startIndex
            loadedArticles = HashSet<String>(articles.size)
            currentArticle.onNext(targetUrl)
            loadedArticlesSubj.onNext(loadedArticles)

            setupToolbar()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_save_menu -> {
                // The checked flag (the saved state, as updateOptionsMenu keeps it) flips before the
                // save request finishes, and the icon and toast follow that flag.
                menuItem.setChecked(!menuItem.isChecked)
                // Starts the asynchronous save or remove for the current article. A failure resets
                // the icon through updateOptionsMenu.
                toggleArticleSaved();

                if( menuItem.isChecked ) {
                    menuItem.setIcon(R.drawable.ic_bookmark);
                    Toast.makeText(this, R.string.added_to_saved, Toast.LENGTH_LONG).show();
                } else {
                    menuItem.setIcon(R.drawable.ic_bookmark_outline);
                    Toast.makeText(this, R.string.removed_from_saved, Toast.LENGTH_LONG).show();
                }
            }
            R.id.action_share_menu -> shareClick()
        }
        // The super call runs for every item, handled or not.
        return super.onOptionsItemSelected(menuItem)
    }

    override fun shouldZoomOnScroll(): Boolean {
        return false
    }

    override fun showToolbars() {
        // do nothing ....
    }

    /**
     * Subclasses report these events to their own analytics.
     */
    protected abstract fun trackGalleryClick(trackInfo: TrackingInfo, url: String?)

    protected abstract fun trackFavorite(title: String?, url: String?, sharedUrl: String?, keywords: String?,
                                         author: String?, articleModel: ArticleModel, trackingInfo: TrackingInfo)

    protected abstract fun trackShare(title: String?, type: String?, sharedUrl: String?, contentUrl: String?, author: String?,
                                      trackingInfo: TrackingInfo)

    /**
     * The index is recorded first, so onPageOnScreen does not call this again for the same
     * position.
     */
    protected open fun onPageChanged(currentPagerItem: Int, article: ArticleModel?) {
        currentItemIndex = currentPagerItem

        if (article != null && article.source is NativeContent) {
            val content = article.source as NativeContent

            // For a screen opened from a notification, the alert is marked read and tracked on
            // each page change, not only the first.
            if (intent.getBooleanExtra(PARAM_IS_NOTIFICATION, false)) {
                val app = application as IMainApp
                app.mainAppController.alertsManager.readNotification(content.id)

                trackOpenNotification("", content.contentUrl, content.title, "", "", "")
            }

            /**
             * Interactive content is opened in a web view instead
             */
            if(isInteractiveContent(article)) {
                val url = (article.source as NativeContent).contentUrl
                onWebviewStart(url)
                finish()
                return
            }

            /**
             * Refresh the footer ad with the section ad key and the article slug
             */
            footerAd?.refresh(
                intent.getStringExtra(PARAM_SECTIONS_AD_KEY),
                content.slugId)
        }
    }

    override fun onPageOnScreen(currentPagerItem: Int, articleContent: ArticleModel, id: String) {
        // Re-posts itself to the UI thread, because the subject and the plugins are used from the
        // main thread.
        if(!isMainThread) {
            return runOnUiThread { onPageOnScreen(currentPagerItem, articleContent, id) }
        }
        // distinctUntilChanged in onResume drops repeats of the same id.
        currentArticle.onNext(id)
        // Skips onPageChanged when onArticleLoaded already handled this position.
        if (currentItemIndex != currentPagerItem) {
            onPageChanged(currentPagerItem, articleContent)
        }

        for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onPageOnScreen(currentPagerItem, articleContent, id)
        }

        val app = application as IMainApp
        val adsMgr = app.mainAppController.interstitialAdManager
        if (adsMgr!=null) {
            // Asks the interstitial manager whether this pager position is due; PinkiePie.DianePie
            // is called only when it answers yes.
            val isTimeToShow = adsMgr.canShowNow(currentPagerItem, false)
            if (isTimeToShow) {
                PinkiePie.DianePie()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribes both streams built in onResume, so a later resume builds fresh ones instead
        // of stacking subscribers.
        if(savedFabSubs != null) {
            if(!savedFabSubs!!.isUnsubscribed) {
                savedFabSubs!!.unsubscribe()
            }
        }
        savedFabSubs = null
    }

    protected abstract fun trackTopicFollow(topicToFollow: String?, isFollow: Boolean)

    protected abstract fun trackOpenNotification(pushId: String?, contentUrl: String?, title: String?,
                                        kicker: String?, analyticsId: String?, timestamp: String?)

    protected open fun onPhotoClick(imageURL: String?, caption: String?) {
        startActivity(
            GalleryActivity.createSinglePhotoIntent(this, imageURL, caption, galleryClass))


        val articleModel = getCurrentArticleModel()
        if (articleModel != null && articleModel.source is NativeContent) {
            val info = (articleModel.source as NativeContent).omniture
            trackGalleryClick(info, imageURL)
        }

        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onPhotoClick(imageURL, caption)
        }
    }

    /**
     * Set in onCreate from the app controller; the font dialog dereferences it with !!.
     */
    private var fontManager: FontSizeManager? = null

    private var footerContainer: ViewGroup? = null
    private var footerAd: FooterAd? = null

    /**
     * Saved article URLs, fed by the favorites query and by toggleArticleSaved results.
     */
    private val savedArticles = BehaviorSubject.create<Set<String>>()
    /**
     * Ids of the articles loaded so far, re-emitted on each load and reset on each new list.
     */
    private val loadedArticlesSubj = BehaviorSubject.create<Set<String>>()
    private var savedFabSubs: Subscription? = null

    /**
     * Runs during construction, after the property initializers that appear above it, so the
     * plugin is registered before any lifecycle callback.
     */
    init {
        registerPlugin(getActionButtonsPlugin())
    }

    override fun onResume() {
        super.onResume()
        // Emits an empty set first so the combine below can fire before the favorites request
        // returns, then the URLs of the user's FAVORITE articles. Errors become an empty stream,
        // and the toggle results are merged in before everything goes to savedArticles.
        val saveArticle =
                getArticleManager().take(1).flatMap { articleManager -> Observable.just<Set<String>>(emptySet())
                .concatWith(articleManager
                .getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).flatMap { userArticleStatuses ->
                    val savedUrls = HashSet<String>()
                    for (uas in userArticleStatuses) {
                        savedUrls.add(uas.articleUrl)
                    }
                    Observable.just<Set<String>>(savedUrls)
                })
            }.observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.empty())
                    .mergeWith(saveArticleResults).subscribe(savedArticles)

        // Emits only after all three sources have a value. It pairs whether the current id is
        // loaded with whether it is saved. For example, current "a", loaded {a} and saved {} give
        // (true, false). Repeated pairs are dropped.
        val fabSub = Observable.combineLatest(currentArticle.asObservable().distinctUntilChanged(), loadedArticlesSubj.asObservable(), savedArticles.asObservable()) {
            current: String, loaded: Set<String>, saved: Set<String> -> Pair<Boolean, Boolean>(loaded.contains(current), saved.contains(current))
        }.distinctUntilChanged().subscribe { fabState ->
            val loaded = fabState.first ?: false
            val isCurrentSaved = fabState.second ?: false
            for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
                plugin.onArticleStatusChanged(loaded, isCurrentSaved)

                updateOptionsMenu(isCurrentSaved);
            }
        }

        // Stored so that onPause can cancel both subscriptions together.
        savedFabSubs = CompositeSubscription(saveArticle, fabSub)
        val user = DataHelper.getLoggedInUser()
        if (user != null) {
            // Runs the one-day entitlement check on every resume while a user is logged in.
            NavigaHelper.getInstance().oneDayEntitlementCheck(user)
        }
    }

    override fun onTweetItemClick(webURL: String) {
        // Opens the link outside the article pager and tracks it as an external link.
        Intents.openWeb(this, webURL)

        trackWebLink(webURL)

        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onTweetItemClick(webURL)
        }
    }

    override fun onVideoClicked(mediaItem: MediaItem, startWith: Long) {
        var videoData: VideoData? = null
        // The video data may be the item itself or the item's source. Without either, nothing
        // starts, but plugins are still told.
        if (mediaItem is VideoData) {
            videoData = mediaItem as VideoData
        } else if (mediaItem.source is VideoData) {
            videoData = mediaItem.source as VideoData
        }

        if (videoData != null) {
            val intentBuilder = CommonVideoActivity.IntentBuilder()

            // The host name is compared case-insensitively to pick the builder method; unknown
            // hosts go to the general player.
            if ("youtube".equals(videoData.videoHost, ignoreCase = true)) {
                intentBuilder.openYouTube(this, videoData.videoUrl)
            } else if ("vimeo".equals(videoData.videoHost, ignoreCase = true)) {
                intentBuilder.openVimeo(this, videoData.videoUrl)
            } else {
                intentBuilder.openGeneralVideo(this, videoData.videoUrl)
            }
            intentBuilder.forceLandScape(true)
            startActivity(intentBuilder.build())
        }

        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onVideoClicked(mediaItem, startWith)
        }
    }

    /**
     * Opens the url through Intents.openWeb and tracks it as an external link
     */
    override fun onWebStart(url: String) {
        Intents.openWeb(this, url)
        trackWebLink(url)
        for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onWebStart(url)
        }
    }

    /**
     * Opens the url in an in app web view with the entitlement token appended for app host urls
     */
    override fun onWebviewStart(url: String) {
        val loggedInUser = PaywallHelper.getInstance().loggedInUser
        val backupJwt = ((applicationContext.applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig.backupJwt()
        // Prefers the logged-in user's extra1 token and falls back to the backup token from the
        // app config.
        var jwt = backupJwt
        if(loggedInUser != null) {
            if(loggedInUser.extra1 != null) {
                jwt = loggedInUser.extra1
            }
        }
        val sharedPreferences = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, MODE_PRIVATE)
        // The URL is recorded as read with no date before the web view opens.
        sharedPreferences.writeReadArticle(
            url,
            null,
            readStatusUpdateMutableLiveData)

        // Only app-host URLs get the token; external URLs go out unchanged.
        val appendJwt = if (isExternalLink(url)) url else appendDisablePaywall(url, jwt)

        // Tracking gets the URL without the token, and plugins get the URL with it.
        trackWebLink(url)
        val app = application as IMainApp
        app.mainAppController.navigation.openWebView(this,
            "", appendJwt, null, null, false)
        for (plugin in getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.onWebviewStart(appendJwt)
        }
    }

    override fun openArticles(sectionName: String, urls: ArrayList<String>, targetPosition: Int) {
        // Only shows a toast; no screen opens.
        Toast.makeText(this, "Open favorites", Toast.LENGTH_SHORT).show()

    }

    protected fun openWebView(articleUrl: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title_param", getIntent().getStringExtra(PARAM_SECTION_NAME))
        intent.putExtra("web_url_param", articleUrl)
        // The cast picks the String overload of putExtra, because a bare null would make the call
        // ambiguous.
        intent.putExtra("cookie_param", null as String?)
        startActivity(intent)
    }

    override fun shareArticle(article: ArticleModel, selection: CharSequence) {
        try {
            // A source that is not NativeContent throws here, and the catch shows a toast. The
            // selection text reaches only the plugins.
            val source = article.source as NativeContent
            val shareTitle = source.title
            val url = source.shareUrl
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
            intent.putExtra(Intent.EXTRA_TEXT, url)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, shareTitle))
        } catch (ignored: Exception) {
            Toast.makeText(this, "Unable to share the content", Toast.LENGTH_SHORT).show()
        }

        for (plugin in this.getPlugins(ArticlesActivityPlugin::class.java)) {
            plugin.shareArticle(article, selection)
        }

    }

    fun shareClick() {
        // Does nothing while the content fragment has no current article.
        val article = getCurrentArticleModel()
        if (article != null) {
            shareArticle(article, "")
        }
    }

    fun toggleArticleSaved() {
        // Returns early until a current article id exists, such as before onCreate has seeded it.
        if (!currentArticle.hasValue()) {
            return
        }
        val url = currentArticle.value ?: return
        val urls = savedArticles.value
        // Works on a copy, so the set held by savedArticles is never changed in place.
        val saved = if(urls == null) HashSet<String>() else HashSet<kotlin.String>(urls)
        // True means save, because the URL is not yet in the set. For example, saved {a} with
        // current a gives false, which removes it.
        val savedState = !saved.contains(url)

        // Favorite tracking runs only when saving, and only for a NativeContent source.
        if (savedState) {
            val articleModel = getCurrentArticleModel()
            if (articleModel != null) {
                var contentUrl: String? = null
                if (articleModel.source is NativeContent) {
                    contentUrl = (articleModel.source as NativeContent).contentUrl
                }
                if (articleModel.source is NativeContent) {
                    val omniture = (articleModel.source as NativeContent).omniture
                    val shareUrl = (articleModel.source as NativeContent).shareUrl
                    val author = omniture.contentAuthor
                    val keywords = omniture.searchKeywords
                    trackFavorite(articleModel.title, contentUrl, shareUrl, keywords, author, articleModel, omniture)
                }
            }
        }

        // The local set is pushed only once the article manager's request completes (it emits no
        // item), so the button does not flip for a request that never answers.
        getArticleManager().take(1).flatMap { manager -> manager.setUserArticleStatus(savedState, listOf<String>(url), UserArticleStatus.Type.FAVORITE) }.take(1).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { updateOptionsMenu(!savedState) }) {
            if (savedState) {
                saved.add(url)
            } else {
                saved.remove(url)
            }

            saveArticleResults.onNext(saved)
        }
    }

    fun removeFragment(fragment: Fragment?) {
        // A null fragment is ignored.
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    fun postTopic(postTopics: ArrayList<String>) {
        // Calls the server only for a logged-in user with a non-empty user id.
        if (PaywallHelper.getInstance().isUserLoggedIn && !TextUtils.isEmpty(DataHelper.getLoggedInUser().userId)) {
            val userId = DataHelper.getLoggedInUser().userId
            PaywallHelper.getInstance().apiManager.postTopic(postTopics, userId, false, PostTopicResponseListener())
        }
    }

    /**
     * Both the success and the failure responses are discarded.
     */
    private inner class PostTopicResponseListener : IResponseListener {
        override fun onFailure(failureMessage: String) {}
        override fun onSuccess(response: IDefaultAPIResponse) {}
    }

    protected fun trackWebLink(url: String) {
        // Reports the URL through the app's main tracker as an external link.
        val app = application as IMainApp
        app.mainAppController.mainTracker.trackExternalLink(url)
    }
}
