/*
 * Builds the radio buttons during view setup from two parallel resource arrays, one of labels and
 * one of day counts, and tags each button with its day count. The auto cleaner's current interval
 * decides which button starts checked. The change listener reads the tag back and passes it to the
 * cleaner.
 */
package com.sollario.reader_sdk.fragment.automation

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment

/**
 * The "remove downloaded editions after" setting: one choice per interval of
 * forceClear_delayOptions / forceClear_intValues (days, -1 for never). The current interval of the
 * reader's auto cleaner is checked; choosing another one sets it (a positive one turns the
 * cleanup on).
 */
open class Fragment_Setting_ForceDeleteEditions : BaseFragment() {

    protected var mOptions: RadioGroup? = null

    override fun getLayout(): Int = R.layout.fragment_setting_force_delete

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            mOptions = root?.findViewById(R.id.forceDelete_options)
            val labels = resources.getStringArray(R.array.forceClear_delayOptions)
            val days = resources.getIntArray(R.array.forceClear_intValues)
            val cleaner = ReaderManagerInstance.getInstance()?.autoCleaner
            // With no reader or no cleaner the interval counts as -1, so the option tagged -1, if
            // there is one, starts checked.
            val selected = cleaner?.selectedInterval ?: -1
            for (i in labels.indices) {
                val button = RadioButton(requireContext())
                button.id = View.generateViewId()
                button.text = labels[i]
                // A label with no matching day value at its index gets the tag -1.
                button.tag = days.getOrElse(i) { -1 }
                mOptions?.addView(button)
                // The boxed tag is compared by equals, so a selected interval of 7 checks the
                // button tagged 7.
                if (button.tag == selected) {
                    button.isChecked = true
                }
            }
            // The listener is attached after the loop, so checking the current option above does
            // not call back into the cleaner.
            mOptions?.setOnCheckedChangeListener { group, checkedId ->
                val interval = group.findViewById<View>(checkedId)?.tag as? Int ?: return@setOnCheckedChangeListener
                // The first argument is interval > 0, so 7 gives true and -1 gives false. The
                // force-cleanup flag is passed through as it was read at setup.
                ReaderManagerInstance.getInstance()?.autoCleaner?.setPurgeTimeInDays(interval > 0, interval, cleaner?.isForceCleanup == true, null)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }
}
