/*
 * Shows the topic-subscription landing screen and passes the user's choices to the onboarding
 * activity. onCreate must run first: it fetches the activity-scoped SubscriptionViewModel and the
 * topics config. onCreateView then loads the topic list into the view model and observes two
 * LiveData values, which toggle the Continue button and the "N more selected" label. Clicks on
 * skip, continue and view-topics go to the host through OnFragmentInteractionListener, which is
 * set in onAttach and cleared in onDetach.
 */
package com.dorbeza.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorbeza.R
import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentNewsSubscriptionBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.selrator.IMainApp
import com.selrator.config.YourNewsTopicsConfig
import java.util.ArrayList

class NewsSubscriptionLandingFragment : Fragment(), View.OnClickListener {

    private lateinit var binding: FragmentNewsSubscriptionBinding
    lateinit var viewModel: SubscriptionViewModel
    lateinit var yourNewsTopicConfig: YourNewsTopicsConfig


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the onboarding activity receives the interaction callbacks
        if (context is YourNewsOnBoardingActivity) {
            interactionListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself handles all three clicks and tells them apart by view id in onClick.
        binding.tvSkip.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.lrViewTopics.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSkip -> {
                interactionListener?.onSkipClicked()
            }
            R.id.btnContinue -> {
                // This passes whatever list the view model's adapter holds at the moment of the
                // click.
                interactionListener?.onTopicsSubmitted(viewModel.adapter.getItems())
            }
            R.id.lr_view_topics -> {
                interactionListener?.onViewTopicsClicked(viewModel.adapter.getItems())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so the same instance is returned for every call made
        // through that activity.
        viewModel =
            activity?.let { ViewModelProviders.of(it).get(SubscriptionViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
        // The final non-null cast throws if the application is not an IMainApp or has no topics
        // config.
        yourNewsTopicConfig = (context?.applicationContext as? IMainApp)?.configManager?.yourNewsTopicsConfig
                as YourNewsTopicsConfig

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_news_subscription,
            container,
            false
        )
        val root = binding.root
        binding.viewModel = viewModel
        // Uses viewLifecycleOwner so the observer stops when the view is destroyed, even if the
        // fragment lives on.
        viewModel.isContinueBtnEnabled.observe(viewLifecycleOwner, Observer {
            binding.btnContinue.isEnabled = it
        })
        viewModel.setItems(TopicUtil.getTopicList(requireContext(), yourNewsTopicConfig))

        viewModel.countLiveData.observe(viewLifecycleOwner, Observer {
            // For example, a count of 3 shows "3 more selected", while 0 hides the label;
            // INVISIBLE still keeps its layout space.
            if (it > 0) {
                binding.topicSelectionCount.visibility = View.VISIBLE
                binding.topicSelectionCount.text = "$it more selected"
            } else {
                binding.topicSelectionCount.visibility = View.INVISIBLE
            }
        })
        // This is needed for the binding's own LiveData expressions to update.
        binding.lifecycleOwner = this
        return root
    }

    /**
     * Reloads the topic list only when refresh is true; the context!! throws if the fragment is
     * not attached.
     */
    fun refreshList(refresh: Boolean) {
        if (refresh) {
            viewModel.setItems(TopicUtil.getTopicList(this.context!!, yourNewsTopicConfig))
        }
    }


    interface OnFragmentInteractionListener {
        fun onSkipClicked()
        fun onTopicsSubmitted(item: ArrayList<Topic>)
        fun onViewTopicsClicked(item: ArrayList<Topic>)
    }

    /**
     * Stays null when the host is not YourNewsOnBoardingActivity, so every click is then silently
     * ignored.
     */
    private var interactionListener: OnFragmentInteractionListener? = null

}
