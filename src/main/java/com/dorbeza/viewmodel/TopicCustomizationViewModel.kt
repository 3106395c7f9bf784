/*
 * Keeps the topic list for a customization screen in LiveData and passes that same list to
 * TopicsListAdapter, which also gets this view model. The expansion and selection calls change
 * Topic objects in place and then ask the adapter to redraw a row. setItems replaces the contents
 * of the list but keeps the list object itself.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorbeza.adapter.TopicsListAdapter
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TopicCustomizationViewModel(topicList: ArrayList<Topic>) : ViewModel() {
    var topicsList = MutableLiveData<ArrayList<Topic>>()
    var adapter: TopicsListAdapter

    init {
        topicsList.value = topicList
        adapter = TopicsListAdapter(topicsList.value, this)
    }

    fun getTopicsAdapter(): TopicsListAdapter {
        return adapter
    }

    fun expandCollapseListener(group: ExpandableGroup<*>?, isExpanded: Boolean) {
        // The adapter maps the library group to an index into topicsList. The stored isExpanded
        // value then sets the arrow and summary visibility when TopicViewHolder binds that row.
        val index = adapter.calculateRealGroupPosition(group, 0)
        val topicItem = topicsList.value?.get(index)
        topicItem?.isExpanded = isExpanded
        adapter.notifyItemChanged(index) //update adapter item on the particular position
    }

    fun topicSelection(index: Int, isChecked: Boolean) {
        topicsList.value?.get(index)?.isSelected = isChecked
        adapter.notifyItemChanged(index)
    }

    fun subTopicSelection(
        topicPosition: Int,
        childPosition: Int,
        isChecked: Boolean,
        subTopicName: String
    ) {
        // There is no adapter notification here. The group row's summary of selected names is
        // rebuilt from selectedTopicList the next time that row binds.
        topicsList.value?.get(topicPosition)?.child?.get(childPosition)?.isSelected = isChecked
        if (isChecked)
            topicsList.value?.get(topicPosition)?.selectedTopicList?.add(subTopicName)
        else {
            // remove takes out only the first matching name.
            if (topicsList.value?.get(topicPosition)?.selectedTopicList!!.contains(subTopicName)) {
                topicsList.value?.get(topicPosition)?.selectedTopicList?.remove(subTopicName)
            }
        }
    }

    fun setItems(localTopicList: ArrayList<Topic>?) {
        // The adapter keeps the list given at construction, so that list takes the new topics.
        topicsList.value = topicsList.value?.apply { clear(); localTopicList?.let { addAll(it) } }
        // A null localTopicList leaves the list empty before this redraw.
        adapter.notifyDataSetChanged()
    }
}
