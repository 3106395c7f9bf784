/*
 * Feeds a RecyclerView from a list of Topic objects, showing at most the first six, each through
 * one data-bound layout whose resource id also serves as the view type. A null list counts as
 * empty, but binding, getItems or updateItem before setItems throws on the !! dereference.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel

class InterestAdapter(val layout: Int, val viewModel: SubscriptionViewModel) :
    RecyclerView.Adapter<ViewHolder>() {

    private var items: ArrayList<Topic>? = null


    private fun getObjForPosition(position: Int): Topic {
        return items!![position]
    }

    override fun getItemViewType(position: Int): Int {
        return layout
    }

    override fun getItemCount(): Int {
        return getSize(if (items == null) 0 else items!!.size)
    }

    /**
     * Caps the row count at six: 0 stays 0, 3 gives 3 and 9 gives 6, so only positions 0 to 5 are
     * ever bound.
     */
    private fun getSize(size:Int):Int {
        /*size is number of actual objects; at most 6 are shown*/
        return if (0 == size) {
            0
        } else if (size in 1..6) {
            size
        } else{
            6
        }

    }

    fun getItems(): ArrayList<Topic> = items!!

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getObjForPosition(position), viewModel, position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val bindingUtil = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            viewType, parent, false
        )
        return ViewHolder(bindingUtil)
    }

    fun setItems(items: ArrayList<Topic>?) {
        this.items = items
    }

    fun updateItem(item: Topic, position: Int) {
        items!![position] = item
        notifyDataSetChanged()
    }
}
