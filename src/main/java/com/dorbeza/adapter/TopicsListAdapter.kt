/*
 * Drives an expandable two-level list where each Topic group row holds SubTopic child rows,
 * inflating fixed topic and subtopic layouts. The bind methods attach click listeners that report
 * selections to the shared TopicCustomizationViewModel, which identifies a group by its index in
 * the group list as computed by calculateRealGroupPosition. Checkbox clicks pass the box's state
 * after the click has toggled it, while clicks on the name text pass the inverted current state,
 * so both gestures request the same toggle.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.dorbeza.R
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.topicList.TopicItemHolderView
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicsListAdapter(groups: List<ExpandableGroup<*>>?, val viewModel: TopicCustomizationViewModel) :
    ExpandableRecyclerViewAdapter<TopicItemHolderView.TopicViewHolder, TopicItemHolderView.SubTopicViewHolder>(groups) {
    /**
     * Returns the index of the given group in the group list,
     * i.e. the number of groups above it.
     **/
    fun calculateRealGroupPosition(group: ExpandableGroup<*>?, flatPosition: Int): Int {
        // Groups are compared with ==, so the walk stops at the first equal group; for groups [A,
        // B, C] and group C it collects A and B and returns 2, and a group not in the list yields
        // the total group count.
        val groupsAboveItem = mutableListOf<ExpandableGroup<*>>()
        for (listedGroup in groups) {
            if (listedGroup == group) {
                break
            }
            groupsAboveItem.add(listedGroup)
        }

        for (listedGroup in groupsAboveItem) {
            if (isGroupExpanded(listedGroup)) {
                listedGroup.itemCount
            }
        }
        return groupsAboveItem.size
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): TopicItemHolderView.TopicViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.topic_layout, parent, false)
        return TopicItemHolderView.TopicViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): TopicItemHolderView.SubTopicViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.subtopic_layout, parent, false)
        return TopicItemHolderView.SubTopicViewHolder(view)
    }

    override fun onBindChildViewHolder(holder: TopicItemHolderView.SubTopicViewHolder?,
                                       flatPosition: Int,
                                       group: ExpandableGroup<*>?,
                                       childIndex: Int) {
        // The cast throws if the child at childIndex is not a SubTopic.
        val topic = group?.items?.get(childIndex) as SubTopic
        holder?.cbSubTopic?.setOnClickListener {

            viewModel.subTopicSelection(calculateRealGroupPosition(
                group, flatPosition),
                childIndex,
                holder.cbSubTopic.isChecked,
                topic.subTopic)

        }
        holder?.subTopicName?.setOnClickListener {
            viewModel.subTopicSelection(calculateRealGroupPosition(
                    group, flatPosition),
                    childIndex,
                    !holder.cbSubTopic.isChecked,
                    topic.subTopic)
            // Only the name path writes isSelected itself, and the full refresh that follows
            // rebinds the rows so the checkbox shows the new value.
            topic.isSelected = !holder.cbSubTopic.isChecked
            notifyDataSetChanged()
        }
        holder?.bind(topic)
    }

    override fun onBindGroupViewHolder(holder: TopicItemHolderView.TopicViewHolder?,
                                       flatPosition: Int,
                                       group: ExpandableGroup<*>?) {
        // The cast requires every group handed to this adapter to be a Topic.
        val topic = group as Topic
        holder?.topicName?.setOnClickListener {
            viewModel.topicSelection(calculateRealGroupPosition(
                group, flatPosition), !holder.cbTopic.isChecked)
            notifyDataSetChanged()

        }
        holder?.cbTopic?.setOnClickListener{
            viewModel.topicSelection(calculateRealGroupPosition(
                group, flatPosition), holder.cbTopic.isChecked)
        }
        holder?.bind(topic)
    }

}
