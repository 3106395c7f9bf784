/*
 * Robolectric tests of ArticleARMediaViewHolder. Before each test, device() turns the camera and
 * accelerometer features on and builds a RecyclerAdapterHelper. Each case builds an item with
 * experience(), binds a new holder with bound() and reads its views. The first test breaks one
 * requirement at a time and checks the message shown. The second follows a bundle from its
 * download request, whose id is stored under the experience name in the default shared
 * preferences, to a zip unpacked under the app's external files directory.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evrerel.flagship.features.articles.models.ArticleARModelItem
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.ImageLoader
import com.lorvalor.android.volley.toolbox.Volley
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleARMediaViewHolderTest {
    private lateinit var app: Application
    private lateinit var helper: RecyclerAdapterHelper

    @Before
    fun device() {
        app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        val loader = AnimatedImageLoader(Volley.newRequestQueue(app), object : ImageLoader.ImageCache {
            override fun getBitmap(url: String?): Bitmap? = null
            override fun putBitmap(url: String?, bitmap: Bitmap?) {}
        }, null)
        helper = RecyclerAdapterHelper(app, loader, R.style.ArticleItemsStyle)
    }

    /**
     * The bundle url is derived from the name. For example, "mars" gives a url ending in
     * /ar/mars.zip, so each experience downloads its own file.
     */
    private fun experience(name: String) = ArticleARModelItem().apply {
        experience = name
        headline = "Walk on the Moon"
        bundleurl = "https://media.example/ar/$name.zip"
    }

    private fun bound(item: ArticleARModelItem): ArticleARMediaViewHolder {
        // A new holder on each call, so bind sees the current features and item.
        val holder = ArticleARMediaViewHolder(LayoutInflater.from(app).inflate(R.layout.article_item_ar, null, false))
        holder.bind(item, 0, helper)
        return holder
    }

    private fun text(holder: ArticleARMediaViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id)

    @Test
    fun deviceAndPlatformChecksExplainWhyTheExperienceCantStart() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        val noCamera = bound(experience("moon"))
        assertEquals(app.getString(R.string.ar_no_camera), text(noCamera, R.id.ar_error).text.toString())
        // Besides the message, the start button is GONE, so the experience can't be started.
        assertEquals(View.GONE, text(noCamera, R.id.ar_start_button).visibility)
        // Turned back on so the remaining cases fail, if they fail, only for their own reason.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)

        // When the item names only another platform, its own unsupported message is shown instead
        // of a resource string.
        val ios = bound(experience("moon").apply { osplatforms = "ios"; deviceunsupportedmessage = "Only on iPhone" })
        assertEquals("Only on iPhone", text(ios, R.id.ar_error).text.toString())
        // 1.2.0 is expected to be newer than the app's version, so the required-version text is
        // shown.
        val newer = bound(experience("moon").apply { requiredversion = "1.2.0" })
        assertEquals(app.getString(R.string.ar_required_version), text(newer, R.id.ar_error).text.toString())
        // the same version, or an older one, is supported
        val same = bound(experience("moon").apply { requiredversion = "1.1.0" })
        assertEquals(View.VISIBLE, text(same, R.id.ar_start_button).visibility)
    }

    @Test
    fun bundleIsDownloadedThenUnpackedBeforeItStarts() {
        // no bundle yet: starting asks the download manager for it (which, as on a device, numbers downloads from 1:
        // the host's manager starts at 0, so one download goes first)
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloads.enqueue(DownloadManager.Request(android.net.Uri.parse("https://media.example/first")))
        val holder = bound(experience("mars"))
        text(holder, R.id.ar_start_button).performClick()
        val id = PreferenceManager.getDefaultSharedPreferences(app).getLong("mars", -1)
        // A positive id shows that the click stored a download id; -1 would mean nothing was
        // stored under "mars".
        assertTrue(id > 0)
        val request = shadowOf(downloads).getRequest(id)
        assertEquals("https://media.example/ar/mars.zip", shadowOf(request).uri.toString())
        // an Amazon device fetches the bundle over https as well
        ShadowBuild.setManufacturer("Amazon")
        // "venus" has its own preference key and bundle url, so this check can't pass on the mars
        // request.
        text(bound(experience("venus")), R.id.ar_start_button).performClick()
        val amazonId = PreferenceManager.getDefaultSharedPreferences(app).getLong("venus", -1)
        assertEquals("https://media.example/ar/venus.zip", shadowOf(shadowOf(downloads).getRequest(amazonId)).uri.toString())

        // a downloaded bundle is unpacked next to it, and the experience can start
        val root = File(app.getExternalFilesDir(null), "wapoar").apply { mkdirs() }
        // A zip named after the experience, holding one entry inside a folder of the same name.
        // Binding a holder for "moon" is expected to unpack it beside the zip, so moon/index.html
        // appears in root.
        ZipOutputStream(FileOutputStream(File(root, "moon.zip"))).use { zip ->
            zip.putNextEntry(ZipEntry("moon/index.html"))
            zip.write("<html>moon</html>".toByteArray())
            zip.closeEntry()
        }
        val item = experience("moon")
        val unpacked = bound(item)
        // At most 50 rounds. Each round advances the main looper's clock 50 ms for posted work and
        // sleeps 50 ms of real time for work on other threads. The loop stops once the file exists
        // and the start button has a click listener.
        for (i in 0 until 50) {
            if (File(root, "moon/index.html").exists() && text(unpacked, R.id.ar_start_button).hasOnClickListeners()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertEquals("<html>moon</html>", File(root, "moon/index.html").readText())
        assertEquals("file://" + File(root, "moon").path + "/index.html", item.bundleFolderPath)
        // Checked again after the loop, because the loop may have ended on its round limit.
        assertTrue(text(unpacked, R.id.ar_start_button).hasOnClickListeners())
    }
}
