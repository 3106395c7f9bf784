/*
 * Provides the two view holders for an expandable topic list built on the thoughtbot expandable
 * RecyclerView library, nested in an otherwise empty class. TopicViewHolder draws a topic row with
 * its title, checkbox, an up or down arrow, and a summary of selected subtopic names.
 * SubTopicViewHolder draws one subtopic row. Both only read state from the Topic and SubTopic
 * objects; other code changes expansion and selection state.
 */
package com.dorbeza.topicList

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.dorbeza.R
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class TopicItemHolderView {

    class TopicViewHolder(itemView: View) : GroupViewHolder(itemView) {

        val expandCollapse: ImageView = itemView.findViewById(R.id.expand_collapse)
        val topicName: TextView = itemView.findViewById(R.id.topicName)
        val cbTopic: CheckBox = itemView.findViewById(R.id.topic_checkbox)
        val selectedTopicName: TextView = itemView.findViewById(R.id.selectedTopicName)

        /**
         * Sets every view on each bind because holders are reused for different rows, and old text
         * or visibility would otherwise stay on screen.
         */
        fun bind(topic: Topic) {
            topicName.text = topic.topicTitle
            //CheckBox
            cbTopic.isChecked = topic.isSelected
            val imageResource = getImageResource(topic)
            // Zero comes from getImageResource for a topic with an empty child list, and the arrow
            // is then removed from the layout instead of left blank.
            if (imageResource == 0) {
                expandCollapse.visibility = View.GONE
            } else {
                expandCollapse.visibility = View.VISIBLE
                expandCollapse.setImageResource(imageResource)
            }
            val context = itemView.context
            setSelectedTopicView(topic, context)
            //expand Collapse listener
            expandCollapse.setOnClickListener { super.onClick(itemView) }

        }

        private fun getImageResource(topic: Topic): Int {
            // A null child list makes this comparison false, so the arrow still shows. Only a
            // non-null empty list hides it.
            return if (topic.child?.size == 0) {
                0
            } else if (topic.isExpanded) {
                com.evrerel.view.R.drawable.icon_uparrow
            } else {
                com.evrerel.view.R.drawable.icon_downarrow
            }
        }

        /**
         * The summary is updated only while collapsed. When expanded, it is hidden.
         */
        private fun setSelectedTopicView(topic: Topic, context: Context) {
            if (!topic.isExpanded) {
                if (topic.selectedTopicList.size > 0) {
                    selectedTopicName.visibility = View.VISIBLE
                    // One name fills one placeholder and two names fill two. With three or more
                    // names, only the first two are passed: [A, B, C] shows A and B in the
                    // following_more_topic text.
                    if (topic.selectedTopicList.size == 1) {
                        selectedTopicName.text = context.getString(R.string.following_one_topic, topic.selectedTopicList[0])
                    } else if (topic.selectedTopicList.size == 2) {
                        selectedTopicName.text = context.getString(R.string.following_two_topic, topic.selectedTopicList[0], topic.selectedTopicList[1])
                    } else if (topic.selectedTopicList.size > 2) {
                        selectedTopicName.text = context.getString(R.string.following_more_topic, topic.selectedTopicList[0], topic.selectedTopicList[1])
                    }
                } else {
                    // Hidden when nothing is selected, so a summary bound earlier to this reused
                    // holder does not remain.
                    selectedTopicName.visibility = View.GONE
                }
            } else {
                selectedTopicName.visibility = View.GONE
            }
        }
    }

    /**
     * Binds one subtopic row, taking only the name and checked state from the model.
     */
    class SubTopicViewHolder(itemView: View) : ChildViewHolder(itemView) {

        val subTopicName: TextView = itemView.findViewById(R.id.subTopicName)
        val cbSubTopic: CheckBox = itemView.findViewById(R.id.cb_child)

        fun bind(subTopic: SubTopic) {
            subTopicName.text = subTopic.subTopic
            cbSubTopic.isChecked = subTopic.isSelected
        }
    }
}
