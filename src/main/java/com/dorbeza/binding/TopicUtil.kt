/*
 * Turns the remote topic configuration into Topic and SubTopic models marked with the user's
 * stored selections, and flattens those models back into a list of selected ids. getTopicList
 * reads the saved ids from PrefUtils and builds one Topic per configured topic, flagging the
 * entries whose id is stored. getSelectedTopicsList gathers the ids of the selected parents and
 * children for saving. resetExpandIcon collapses every topic in place.
 */
package com.dorbeza.binding

import android.content.Context

import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.settings.PrefUtils
import com.selrator.config.YourNewsTopicsConfig

class TopicUtil {
    companion object {
        fun getTopicList(context: Context, list: YourNewsTopicsConfig): ArrayList<Topic> {
            var selectedTopics = PrefUtils.getPrefSelectedTopics(context)
            var item = ArrayList<Topic>()
            for (topic in list.topics) {
                var subTopicList = ArrayList<SubTopic>()
                var selectedSubTopics = ArrayList<String>()
                // A topic whose subTopics is null gets an empty child list and no selected names.
                topic.subTopics?.forEach { subTopic ->

                    subTopicList.add(
                        SubTopic(
                            subTopicId = subTopic.id,
                            subTopic = subTopic.name,
                            isSelected = selectedTopics.contains(subTopic.id)
                        )
                    )

                    // Names rather than ids are collected here; the ids stay on the SubTopic
                    // entries.
                    if (selectedTopics.contains(subTopic.id)) {
                        selectedSubTopics.add(subTopic.name)
                    }
                }
                // Every topic starts collapsed, and a parent counts as selected only when its own
                // id is stored.
                item.add(
                    Topic(
                        topicId = topic.id,
                        topicTitle = topic.name,
                        isExpanded = false,
                        isSelected = selectedTopics.contains(topic.id),
                        child = subTopicList,
                        selectedTopicList = selectedSubTopics
                    )
                )
            }
            return item
        }

        fun getSelectedTopicsList(list: ArrayList<Topic>): ArrayList<String> {
            var currentSelectedTopics = ArrayList<String>()
            list.forEach { filterItem ->
                if (filterItem.isSelected) {
                    // A parent id and its child ids are added independently, so both can appear,
                    // with the parent coming first.
                    currentSelectedTopics.add(filterItem.topicId)
                }
                filterItem.child?.forEach { subItem ->
                    if (subItem.isSelected) {
                        currentSelectedTopics.add(subItem.subTopicId)
                    }
                }
            }
            return currentSelectedTopics
        }

        fun resetExpandIcon(item: ArrayList<Topic>) {
            // map is used only for its side effect and its result is discarded; the Topic objects
            // are changed in place.
            item.map {
                it.isExpanded = false
            }
        }
    }
}
