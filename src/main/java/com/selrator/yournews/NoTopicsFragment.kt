/*
 * Shows the empty state for a user with no topics selected. A continue button asks the host
 * activity to open topic customisation with onboarding. The host is taken as the listener in
 * onAttach and released in onDetach.
 */
package com.selrator.yournews

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.selrator.BaseMainActivity
import com.selrator.maincontroller.R

class NoTopicsFragment : Fragment(), View.OnClickListener {

    private var interactionListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a BaseMainActivity host becomes the listener, and the cast assumes it implements
        // the interface. With any other host, the button does nothing.
        if (context is BaseMainActivity) {
            interactionListener = context as OnFragmentInteractionListener
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_continue -> interactionListener?.onCustomizeTopics(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.no_topics_selection_fragment, container, false)
        // The continue control is a LinearLayout, with the fragment as its click listener, and
        // onClick dispatches on the view id.
        view.findViewById<LinearLayout>(R.id.btn_continue).setOnClickListener(this)
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps a detached activity from being held or called.
        interactionListener = null
    }


    interface OnFragmentInteractionListener {
        fun onCustomizeTopics(launchOnBoard: Boolean)
    }

    companion object {
        @JvmStatic
        fun newInstance() = NoTopicsFragment()
    }
}
