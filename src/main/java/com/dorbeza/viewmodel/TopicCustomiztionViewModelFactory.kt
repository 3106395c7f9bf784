/*
 * Builds TopicCustomizationViewModel for a ViewModelProvider and passes it the topics list given
 * when the factory was constructed.
 */
package com.dorbeza.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.model.Topic

/**
 * Makes the topics screen's view model on the topics given.
 */
class TopicCustomiztionViewModelFactory(private val topics: ArrayList<Topic>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This also matches when a supertype such as ViewModel itself is requested, so those
        // requests get this model too.
        if (modelClass.isAssignableFrom(TopicCustomizationViewModel::class.java)) {
            return TopicCustomizationViewModel(topics) as T
        }
        throw IllegalArgumentException("Unknown view model " + modelClass.name)
    }
}
