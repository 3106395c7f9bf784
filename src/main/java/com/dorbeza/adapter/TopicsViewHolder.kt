/*
 * Holds one data-bound Interest row, setting the item and position as binding variables by numeric
 * id and flushing them immediately so a recycled row shows current data.
 */
package com.dorbeza.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.model.Interest
import com.dorbeza.viewmodel.TopicCustomizationViewModel

class TopicsViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(obj: Interest, viewModel: TopicCustomizationViewModel, position: Int?) {
        binding.setVariable(5, obj)
        binding.setVariable(7, position)
        binding.executePendingBindings()
    }
}
