/*
 * Hosts the full topic list in YourNewsTopicFragment. For users who are logged out but have
 * configured topics before, it lays a BlockForLoginFragment over the list and removes it on resume
 * once login has happened. When leaving, onBackPressed reads the fragment's current selection and
 * compares it with the topics saved in PrefUtils. If they differ, it saves the previous set as the
 * initial topics and the new set as selected. It then returns the count and a change flag as the
 * activity result.
 */
package com.dorbeza.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorbeza.R
import com.dorbeza.binding.TopicUtil
import com.dorbeza.fragments.YourNewsTopicFragment
import com.dorbeza.settings.PrefUtils
import com.main.paywall.PaywallHelper
import com.selrator.settings.BasePrefUtils
import com.selrator.yournews.BlockForLoginFragment
import com.evrerel.android.commons.util.Utils
import java.util.ArrayList

class YourNewsTopicsActivity : AppCompatActivity() {
    private fun addTopicsListFragment() {
        val fragment = YourNewsTopicFragment()
        // The fragment receives the same extras this activity was launched with.
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    private fun blockForLoginIfRequired() {
        // The block is added to the same container after the list, so it sits on top of the list.
        if (!PaywallHelper.getInstance().isUserLoggedIn && BasePrefUtils.isYourNewsTopicsConfigured(this)){
            supportFragmentManager.beginTransaction()
                .add(R.id.content, BlockForLoginFragment(),TAG_LOGIN_BLOCK_FRAGMENT)
                .commit()
        }
    }

    private fun removeLoginBlockIfExists(){
        // Looks up the fragment by the tag used in blockForLoginIfRequired; running from onResume
        // lets a login completed in another screen lift the block.
        val fragment=supportFragmentManager.findFragmentByTag(TAG_LOGIN_BLOCK_FRAGMENT)
        if (fragment is BlockForLoginFragment){
            if (PaywallHelper.getInstance().isUserLoggedIn){
                supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            }
        }
    }
    override fun onBackPressed() {
        // This is set only when a YourNewsTopicFragment with a loaded list is in the content
        // container. In any other case it stays uninitialized, and reading it below throws.
        lateinit var selectedTopicList: ArrayList<String>
        // Takes the first attached YourNewsTopicFragment, if any.
        val fragment=supportFragmentManager.fragments.filterIsInstance<YourNewsTopicFragment>().firstOrNull()
        if (fragment is YourNewsTopicFragment){
            selectedTopicList= TopicUtil.getSelectedTopicsList(fragment.viewModel.topicsList.value!!)
            TopicUtil.resetExpandIcon(fragment.viewModel.topicsList.value!!)

        }

        if (PaywallHelper.getInstance().isUserLoggedIn) {
            // Topics count as configured only for logged-in users with at least one selection.
            if (selectedTopicList.size>0){
                if (!BasePrefUtils.isYourNewsTopicsConfigured(this)) {
                    BasePrefUtils.setYourNewsTopicsConfigured(this)
                }
            }
        }

        val previousSelectedTopics = PrefUtils.getPrefSelectedTopics(this)
        var hasTopicPrefChanged = false
        // A size mismatch means a change; with equal sizes, a change is any previous topic missing
        // from the new list, e.g. previous [a, b] and new [a, c] intersect to [a], 1 < 2.
        hasTopicPrefChanged = if (previousSelectedTopics.size != selectedTopicList.size) {
            // The old selection is kept as the initial topics before it is overwritten.
            PrefUtils.setInitSelectedTopics(this, previousSelectedTopics)
            PrefUtils.setPrefSelectedTopics(this, selectedTopicList)
            true
        } else if (selectedTopicList.intersect(previousSelectedTopics.toList()).toList().size < previousSelectedTopics.size) {
            PrefUtils.setInitSelectedTopics(this, previousSelectedTopics)
            PrefUtils.setPrefSelectedTopics(this, selectedTopicList)
            true
        } else {
            false
        }
        // The launching intent itself is reused as the result, so its original extras go back
        // along with the count and change flag.
        intent.putExtra(
            "current_topics_count",
            selectedTopicList.size
        )
        intent.putExtra("topic_pref_change", hasTopicPrefChanged)
        setResult(Activity.RESULT_OK, intent)

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_news_topics)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (toolbar != null) {
            val backButton = toolbar.findViewById<ImageView>(R.id.back)
            if (backButton != null) {
                // The custom back image goes through onBackPressed so the result is set the same
                // way as for a system back.
                backButton.setOnClickListener { onBackPressed() }
            }
        }

        window.statusBarColor = resources.getColor(R.color.bar_topic_yournews)
        Utils.disablePhoneLandscape(this)
        addTopicsListFragment()
        blockForLoginIfRequired()
    }

    override fun onResume() {
        super.onResume()
        removeLoginBlockIfExists()
    }

    companion object{
        const val TAG_LOGIN_BLOCK_FRAGMENT="login_block"
    }
}
