/*
 * Supplies the notification feature with app-specific pieces: icons, receiver classes, the image
 * loader, the request queue and article data for a pushed story URL. getArticleDataHolder fetches
 * the article through the content manager and maps it into a NotificationData holding headline,
 * summary, URL and image. The main activity class is found once, on first use, by scanning the
 * manifest's activities for a subclass of BaseMainActivity, and is then reused by getMainActivity.
 */
package com.selrator.notifications

import com.selrator.BaseApplication
import com.selrator.BaseMainActivity
import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.features.notification.NotificationBuilderProvider
import com.evrerel.flagship.json.mapper.UserArticleStatusMapper
import com.lorvalor.android.volley.RequestQueue
import com.lorvalor.android.volley.toolbox.ImageLoader
import rx.Observable

class DefaultNotificationBuilderProvider internal constructor(private val app: BaseApplication) : NotificationBuilderProvider {

    /**
     * Computed on first access only; later calls get the same result, including null when no
     * activity matched.
     */
    private val mainActivityCls: Class<out Any>? by lazy {
        findMainActivity()
    }

    /**
     * iterate over activities in android manifest to find main activity
     */
    // TODO: find the right value to set to flags parameter instead of 0x1
    // TODO: find better way to filter MainActivity
    private fun findMainActivity(): Class<out Any>? {
        val info = app.packageManager.getPackageInfo(app.packageName, 0x1)

        // Activities are checked in manifest order and the first one whose class extends
        // BaseMainActivity wins; a null activities array gives null.
        info.activities?.forEach {
            if (BaseMainActivity::class.java
                    .isAssignableFrom(Class.forName(it.name))) {
                return Class.forName(it.name)
            }
        }
        return null
    }

    /**
     * Each emitted article model becomes one NotificationData; a null contentManager or null model
     * throws through the !! operators.
     */
    override fun getArticleDataHolder(storyUrl: String): Observable<NotificationData> =
            app.contentManager!!.getArticle(storyUrl)
                    .map { articleModel ->
                        val userArticleStatus = UserArticleStatusMapper.getUserArticleStatus(storyUrl, articleModel!!)
                        val userStatus = NotificationData("")
                        userStatus.headline = userArticleStatus.headline
                        // The kicker shown in the notification carries the article summary, not a
                        // separate kicker value.
                        userStatus.kicker = userArticleStatus.summary
                        userStatus.storyUrl = storyUrl
                        userStatus.imageUrl = userArticleStatus.imageUrl
                        userStatus
                    }

    override fun getImageLoader(): ImageLoader = app.mainAppController!!.animatedImageLoader

    override fun getLargePushIcon(): Int = NotificationService.getLargeIcon(app)

    override fun getMainActivity(): Class<*>? = mainActivityCls

    override fun getPushIcon(): Int = NotificationService.getSmallIcon(app)

    /**
     * Both action button resource ids are 0 here, matching getSaveActionButtonResId.
     */
    override fun getReadActionButtonResId() = 0

    override fun getReadArticleReceiver(): Class<*> = ReadArticleReceiver::class.java

    override fun getRequestQueue(): RequestQueue = app.mainAppController.requestQueue

    override fun getSaveActionButtonResId(): Int = 0

    override fun getSaveArticleReceiver(): Class<*> = SaveArticleReceiver::class.java
}
