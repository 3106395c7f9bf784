/*
 * Holds selection state for an interest list shown by InterestAdapter, which gets this view model
 * at construction. Clicks and new item lists drive two LiveData values: a count of selected
 * entries and whether the Continue button is enabled. Both values are recomputed from the
 * adapter's items after each change, not updated step by step.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorbeza.R
import com.dorbeza.adapter.InterestAdapter
import com.dorbeza.model.Topic

class SubscriptionViewModel : ViewModel() {
    var adapter: InterestAdapter = InterestAdapter(R.layout.interest_list_item,this)
    var countLiveData = MutableLiveData<Int>()

    //LiveData to check whether to enable Continue button or not!
    var isContinueBtnEnabled = MutableLiveData<Boolean>()

    init {
        countLiveData.value = 0
        isContinueBtnEnabled.value = false
    }

    fun clickListener(interest: Topic, position: Int) {
        interest.isSelected = !interest.isSelected
        // The item is flipped before the adapter update, so the recomputed count and button state
        // include this click.
        adapter.updateItem(interest, position)
        countLiveData.value = getCount()
        continueBtnEnablement()
    }

    //Checks whether Continue button should be enabled or not
    fun continueBtnEnablement(){
        val topics = adapter.getItems()
        // The button is enabled as soon as any topic or any of its subtopics is selected. The
        // outer break stops at the first such topic.
        isContinueBtnEnabled.value = false
        for (topic in topics){
            for (child in topic.child!!){
                if (child.isSelected){
                    isContinueBtnEnabled.value = true
                    // This break only leaves the child loop. The check below then leaves the outer
                    // loop.
                    break
                }
            }
            if(topic.isSelected || isContinueBtnEnabled.value!!){
                isContinueBtnEnabled.value = true
                break
            }
        }
    }

    fun getInterestAdapter(): InterestAdapter{
        return adapter
    }

    fun getCount(): Int {
        var count = 0
        var index = 0
        for (item in adapter.getItems()) {
            for (child in item.child!!){
                if (child.isSelected) {
                    ++count
                }
            }
            // A topic's own selection counts only from index 6 on, while every selected subtopic
            // counts at any position. For example, selected topics at index 2 and 7 plus one
            // selected subtopic give a count of 2.
            if (item.isSelected && index > 5) ++ count
            ++index
        }
        return count
    }

    fun setItems(adapterList: ArrayList<Topic>?) {
        adapter.setItems(adapterList)
        countLiveData.value = getCount()
        continueBtnEnablement()
        // Count and button state are refreshed before the redraw, so observers and rows reflect
        // the same list.
        adapter.notifyDataSetChanged()
    }
}
