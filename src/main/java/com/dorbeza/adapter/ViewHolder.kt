/*
 * Holds one data-bound Topic row; bind sets the view model, item and position by numeric binding
 * ids, then executes pending bindings so the row updates immediately.
 */
package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel

class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(obj: Topic, viewModel: SubscriptionViewModel, position: Int?) {
        binding.setVariable(9, viewModel)
        binding.setVariable(4, obj)
        binding.setVariable(6, position)
        binding.executePendingBindings()
    }
}
