/*
 * Models a topic whose title and SubTopic children become an expandable list group, plus its
 * selection state.
 */
package com.dorbeza.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

data class Topic(
    var topicId: String, var topicTitle: String, var isSelected: Boolean,
    var isExpanded: Boolean, val child: List<SubTopic>?, var selectedTopicList: ArrayList<String>,
) : ExpandableGroup<SubTopic>(topicTitle, child)
