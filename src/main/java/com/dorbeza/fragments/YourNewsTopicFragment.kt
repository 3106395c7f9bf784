/*
 * Shows the topics in an expandable RecyclerView whose adapter belongs to an activity-scoped
 * TopicCustomizationViewModel. onCreate builds a factory from the config's topic list and gets the
 * view model through it. Because the view model is shared with the activity, the factory is only
 * used if the activity has no instance yet. onCreateView attaches the adapter on each topicsList
 * emission and forwards group expand/collapse events to the view model. onDestroyView undoes this
 * wiring before it drops the binding.
 */
package com.dorbeza.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentYourNewsTopicBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.dorbeza.viewmodel.TopicCustomiztionViewModelFactory
import com.selrator.IMainApp
import com.selrator.config.YourNewsTopicsConfig
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import java.util.ArrayList

class YourNewsTopicFragment : Fragment() {
    private var _binding: FragmentYourNewsTopicBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    lateinit var viewModel: TopicCustomizationViewModel
    private lateinit var viewModelFactory: TopicCustomiztionViewModelFactory
    val topicsList: ArrayList<Topic> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the application is not an IMainApp, or if the config or the topic list is
        // null.
        viewModelFactory = (context?.applicationContext as? IMainApp)?.configManager?.yourNewsTopicsConfig?.let {
            TopicCustomiztionViewModelFactory(
                TopicUtil.getTopicList(requireContext(),
                    it as YourNewsTopicsConfig
                )!!
            )
        }!!
        viewModel =
            activity?.let {
                ViewModelProviders.of(it, viewModelFactory)
                    .get(TopicCustomizationViewModel::class.java)
            }
                ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentYourNewsTopicBinding.inflate(inflater, container, false)
        val root = binding.root
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // Each emission sets a fresh layout manager and sets the adapter again, so the list is
        // rebuilt from the view model's adapter.
        viewModel.topicsList.observe(viewLifecycleOwner, Observer {
            binding.rvInterestList.apply {
                layoutManager = LinearLayoutManager(binding.rvInterestList.context)
                adapter = viewModel.getTopicsAdapter()

            }
        })
        // Expanded sends true and collapsed sends false to the same view model method.
        viewModel.adapter.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener {
            override fun onGroupExpanded(group: ExpandableGroup<*>) {
                viewModel.expandCollapseListener(group, true)
            }

            override fun onGroupCollapsed(group: ExpandableGroup<*>) {
                viewModel.expandCollapseListener(group, false)
            }
        })
        return root
    }

    override fun onDestroyView() {
        // The adapter outlives this view, so the listener and the RecyclerView link are cleared
        // first. This must happen before _binding is nulled, because binding throws afterwards.
        viewModel.adapter.setOnGroupExpandCollapseListener(null)
        binding.rvInterestList.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
