/*
 * Builds a pager over the helper screens read from the SDK config when the views are set up. Each
 * page picks either a plain helper screen fragment or the video one, depending on whether its
 * screen has a video.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * The helper screens of the config (app.helperScreens) in a pager: a screen with a video in the
 * video helper screen, any other in a FragmentHelperScreen; the close button takes the popover away.
 */
open class FragmentHelperScreens : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_reader_standalone

    override fun setupViews(root: View?) {
        super.setupViews(root)
        // A missing manager, config, app or list gives an empty pager instead of a failure.
        val screens = SdkManagerInstance.getInstance()?.configModel?.app?.helperScreens ?: emptyList()
        // The pager uses childFragmentManager, so its page fragments belong to this fragment.
        root?.findViewById<ViewPager>(R.id.contentContainer)?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = screens.size

            override fun makeFragment(position: Int): Fragment {
                val screen = screens[position]
                // A screen without a video is passed alone as arg_content. A video screen is
                // passed as arg_popup, and its video as arg_content.
                if (screen.video == null) {
                    return FragmentHelperScreen().also { it.arguments = Bundle().apply { putParcelable("arg_content", screen) } }
                }
                return FragmentHelperScreenBrightcovePlayer().also {
                    it.arguments = Bundle().apply {
                        putParcelable("arg_popup", screen)
                        putParcelable("arg_content", screen.video)
                    }
                }
            }
        }
        // This pops the top entry of the parent fragment manager's back stack. It removes this
        // fragment only if that entry is the one that added it.
        root?.findViewById<View>(R.id.close_btn)?.setOnClickListener { parentFragmentManager.popBackStack() }
        // The standalone layout's progress indicator is hidden at once, because nothing here loads
        // asynchronously.
        root?.findViewById<View>(R.id.standalone_dotProgressBar)?.visibility = View.GONE
    }
}
