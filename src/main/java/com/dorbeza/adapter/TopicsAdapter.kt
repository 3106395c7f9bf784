/*
 * Feeds a RecyclerView from a list of Interest objects through one data-bound layout, passed in as
 * both layout id and view type. Unlike the Topic adapter, every item is shown with no cap; a null
 * list counts as empty, but binding or updateItem before setItems throws on the !! dereference.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.model.Interest
import com.dorbeza.viewmodel.TopicCustomizationViewModel

class TopicsAdapter(val layout: Int, val viewModel: TopicCustomizationViewModel) : RecyclerView.Adapter<TopicsViewHolder>() {

    private var items: ArrayList<Interest>? = null

    private fun getObjForPosition(position: Int): Interest {
        return items!![position]
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    override fun onBindViewHolder(holder: TopicsViewHolder, position: Int) {
        holder.bind(getObjForPosition(position), viewModel, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicsViewHolder {
        val bindingUtil = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context),
                viewType, parent, false)
        return TopicsViewHolder(bindingUtil)
    }

    fun setItems(items: ArrayList<Interest>) {
        this.items = items
    }

    /**
     * Replaces the entry in place, so position must lie within the list, then redraws all rows
     * rather than just the changed one.
     */
    fun updateItem(item: Interest, position: Int) {
        items!![position] = item
        notifyDataSetChanged()
    }
}
