/*
 * Runs the first-time interest-selection screen in one of two modes, picked by the boolean extra
 * "from_no_topics_screen" and kept in showToolbar. getIntentData must run before setContentView,
 * and setUpViews must run before the skip button is positioned. The embedded
 * NewsSubscriptionLandingFragment calls back through the listener methods. Skipping or submitting
 * marks onboarding done, stores topics where given, and moves on to MainActivity. Viewing topics
 * opens YourNewsTopicsActivity with request code 1, and onActivityResult refreshes the fragment's
 * list from the returned change flag.
 */
package com.dorbeza.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorbeza.R
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.NewsSubscriptionLandingFragment
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.main.paywall.PaywallHelper
import com.selrator.settings.BasePrefUtils
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.sections.utils.UIUtils
import java.util.ArrayList

/**
 * Activity to show Interests Selection
 */

class YourNewsOnBoardingActivity : AppCompatActivity(), NewsSubscriptionLandingFragment.OnFragmentInteractionListener {

    /**
     * True only when launched with "from_no_topics_screen"; it selects the toolbar layout and
     * suppresses the skip-button offset in onCreate.
     */
    var showToolbar = false

    private fun getIntentData() {
        // Reads the extra, then adjusts the window; requestWindowFeature is only allowed before
        // content is added, which is why onCreate calls this ahead of setContentView.
        intent.getBooleanExtra("from_no_topics_screen", false).let { value ->
            showToolbar = value
            when (value) {
                true -> {
                    window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
                }
                false -> {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
                }
            }
        }
    }

    private fun navigateToMainScreen() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    // Margin from top should be equal to status bar height
    private fun setSkipButton(verticalMargin: Int) {
        findViewById<TextView>(R.id.tvSkip).let { tvSkip ->
            if (tvSkip.visibility == View.VISIBLE) {
                (tvSkip.layoutParams as ViewGroup.MarginLayoutParams).let {
                    it.setMargins(0, verticalMargin, 0, 0)
                }
            }
        }
    }

    private fun setUpViews() {
        val cityScape = findViewById<ImageView>(R.id.cityscape)
        val tvSkip = findViewById<TextView>(R.id.tvSkip)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val btnText = findViewById<TextView>(R.id.btnText)
        val forYouLogo = findViewById<ImageView>(R.id.for_you_logo)
        // Toolbar mode hides the cityscape and skip button and shows an up arrow plus an apply
        // label; otherwise the skip button shows and the button gets a continue label with a
        // trailing arrow icon.
        if (showToolbar) {
            cityScape.visibility = View.GONE
            tvSkip.visibility = View.GONE
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            // The toolbar's up arrow behaves exactly like the system back action.
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
            btnText.text = resources.getString(com.selrator.maincontroller.R.string.tv_apply)
            forYouLogo.visibility = View.VISIBLE
            // Clears any compound drawable on the button so no arrow appears in toolbar mode.
            btnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        } else {
            cityScape.visibility = View.VISIBLE
            tvSkip.visibility = View.VISIBLE
            toolbar.visibility = View.GONE
            btnText.text = resources.getString(com.selrator.maincontroller.R.string.subscription_prompt_continue)
            btnText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                com.selrator.maincontroller.R.drawable.ic_arrow,
                0
            )
            btnText.compoundDrawablePadding = 8
            forYouLogo.visibility = View.GONE
        }
    }

    /**
     * Top offset for the skip button: 16dp plus the system status bar height when that dimen
     * resource exists, otherwise a flat 32dp; e.g. dpToPx(16f) returning 32 with a 48px status bar
     * gives 80.
     */
    val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource is not found, hence the positive check.
            if (resourceId > 0) {
                result = UIUtils.dpToPx(16f, resources) + resources.getDimensionPixelSize(resourceId)
            } else {
                result = UIUtils.dpToPx(32f, resources)
            }
            return result
        }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        setContentView(R.layout.activity_your_news_onboarding)
        setUpViews()
        if (!showToolbar) {
            // The offset is only needed in the full-screen mode, where the layout can extend under
            // the status bar.
            setSkipButton(statusBarHeight)
        }
        Utils.disablePhoneLandscape(this)
    }

    override fun onSkipClicked() {
        // Skipping marks onboarding done but saves no topics.
        PrefUtils.setPrefYourNewsOnBoarded(this)
        navigateToMainScreen()
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one used by onViewTopicsClicked; the "topic_pref_change" flag is
        // set by YourNewsTopicsActivity when it returns.
        if (requestCode == 1) {
            val fragment =
                supportFragmentManager.findFragmentById(R.id.interestlistFragment) as NewsSubscriptionLandingFragment
            fragment.refreshList(data!!.getBooleanExtra("topic_pref_change", false))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTopicsSubmitted(item: ArrayList<Topic>) {
        // Marks onboarding done and topics configured, then stores the selected topic list before
        // handing off to MainActivity.
        PrefUtils.setPrefYourNewsOnBoarded(this)
        BasePrefUtils.setYourNewsTopicsConfigured(this)
        PrefUtils.setPrefSelectedTopics(this, TopicUtil.getSelectedTopicsList(item))
        val intent = Intent(this, MainActivity::class.java)
        // Logged-out users get "launch_login" so MainActivity can prompt for sign-in after topic
        // selection.
        if (!PaywallHelper.getInstance().isUserLoggedIn) {
            intent.putExtra("launch_login", true)
        }
        intent.putExtra("post_topic", true)
        // Passes on this activity's own launch flag so MainActivity knows which entry path was
        // used.
        intent.putExtra(
            "from_no_topics_screen",
            this@YourNewsOnBoardingActivity.intent.getBooleanExtra(
                "from_no_topics_screen",
                false
            )
        )
        startActivity(intent)
        finish()
    }

    override fun onViewTopicsClicked(item: ArrayList<Topic>) {
        val intent = Intent(this, YourNewsTopicsActivity::class.java)
        // The current selection is saved first because YourNewsTopicsActivity compares against
        // these saved topics to decide whether anything changed.
        PrefUtils.setPrefSelectedTopics(this, TopicUtil.getSelectedTopicsList(item))
        startActivityForResult(intent, 1)
    }
}
