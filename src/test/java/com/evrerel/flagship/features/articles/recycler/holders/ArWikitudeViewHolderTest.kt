/*
 * One Robolectric test of ArWikitudeViewHolder that inflates and binds a fresh holder for the same
 * item under changing device settings and reads the result from the bound view each time. With the
 * camera feature off, the error view must show the no-camera text. With the camera and
 * accelerometer on, a tap on start must queue a download whose id is stored in the default shared
 * preferences under the experience name. The test looks that request up in the shadow download
 * manager. The manufacturer is then changed, and a second experience name keeps the stored id
 * apart from the first.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.widget.TextView
import com.evrerel.flagship.features.articles.models.ArWikitudeModelItem
import com.evrerel.flagship.features.articles.recycler.AdapterHelper
import com.lorvalor.android.articles.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.ImageLoader
import com.lorvalor.android.volley.toolbox.Volley
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/** The older AR item of the article list: the device checks, then the bundle's download on start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArWikitudeViewHolderTest {
    @Test
    fun startingAnExperienceDownloadsItsBundleOnADeviceThatCanShowIt() {
        val app = RuntimeEnvironment.getApplication()
        // Image loader whose cache never holds a bitmap; it is only passed to AdapterHelper.
        val loader = AnimatedImageLoader(Volley.newRequestQueue(app), object : ImageLoader.ImageCache {
            override fun getBitmap(url: String?): Bitmap? = null
            override fun putBitmap(url: String?, bitmap: Bitmap?) {}
        }, null)
        val helper = AdapterHelper(app, loader, R.style.ArticleItemsStyle)
        val item = ArWikitudeModelItem().apply {
            experience = "comet"
            headline = "Ride a comet"
            bundleurl = "https://media.example/ar/comet.zip"
        }
        // Each call inflates and binds a new holder, so it sees the package manager features and
        // item fields as they are at that moment.
        fun bound() = ArWikitudeViewHolder(LayoutInflater.from(app).inflate(R.layout.article_item_ar, null, false))
            .apply { bind(item, 0, helper) }

        // The feature is set before binding; the no-camera text is expected on the freshly bound
        // view.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        val noCamera = bound().itemView.findViewById<TextView>(R.id.ar_error)
        assertEquals(app.getString(R.string.ar_no_camera), noCamera.text.toString())

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // the host's download manager numbers from 0, a device's from 1: one download goes first
        downloads.enqueue(DownloadManager.Request(android.net.Uri.parse("https://media.example/first")))
        bound().itemView.findViewById<TextView>(R.id.ar_start_button).performClick()
        // -1 is returned when nothing was stored under "comet", and then getRequest would find no
        // request.
        val id = PreferenceManager.getDefaultSharedPreferences(app).getLong("comet", -1)
        assertEquals("https://media.example/ar/comet.zip", shadowOf(shadowOf(downloads).getRequest(id)).uri.toString())

        // an Amazon device fetches the bundle over https as well
        ShadowBuild.setManufacturer("Amazon")
        // A new experience name gives a new preference key, so the lookup can't read the id stored
        // for comet. bundleurl is left unchanged, which is why the expected url is still the comet
        // one.
        item.experience = "saturn"
        bound().itemView.findViewById<TextView>(R.id.ar_start_button).performClick()
        val amazonId = PreferenceManager.getDefaultSharedPreferences(app).getLong("saturn", -1)
        assertEquals("https://media.example/ar/comet.zip", shadowOf(shadowOf(downloads).getRequest(amazonId)).uri.toString())
    }
}
