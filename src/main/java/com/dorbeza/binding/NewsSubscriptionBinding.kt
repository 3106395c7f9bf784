/*
 * Data-binding adapters that let layout XML drive the look of selection controls and set up
 * RecyclerViews. Two adapters restyle a TextView from a Boolean, one swapping between the selected
 * and default background drawables and the other changing text colour and typeface. A third gives
 * a Button the selected background once a count reaches three. The last two attach an adapter
 * together with either a vertical list or a two-column grid layout manager. Each adapter sets the
 * property in both branches, so a recycled or rebound view never keeps the previous state.
 */
package com.dorbeza.binding

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbeza.R
import com.dorbeza.adapter.TopicsViewHolder
import com.dorbeza.adapter.ViewHolder
import com.evrerel.text.TypefaceCache

@BindingAdapter("changebg")
fun changeSelectionBackground(view: TextView, isselected: Boolean) {
    if (isselected)
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.selected_btn_state)
    else view.background = AppCompatResources.getDrawable(view.context, R.drawable.default_btn_state)
}

@BindingAdapter("changetxtcolor")
fun changeTxtColor(view: TextView, isselected: Boolean) {
    if (isselected){
        view.setTextColor(view.context.resources.getColor(com.evrerel.view.R.color.white))
        view.typeface = TypefaceCache.getTypeface(view.context, "OpenSans-SemiBold.ttf")
    }
    else {
        view.setTextColor(view.context.resources.getColor(R.color.btn_txt_selector))
        view.typeface = TypefaceCache.getTypeface(view.context, "OpenSans-Regular.ttf")
    }
}

@BindingAdapter("changebtnbg12")
fun setBg(view: Button, count: Int) {
    // Example: a count of 2 keeps the default drawable, while 3 or any higher count switches to
    // the selected one.
    if (count >= 3)
        view.background = AppCompatResources.getDrawable(view.context, R.drawable.selected_btn_state)
    else view.background = AppCompatResources.getDrawable(view.context, R.drawable.default_btn_state)
}

@BindingAdapter("setcustomizeadapter")
fun setCustomizeAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<TopicsViewHolder>) {
    // A new layout manager is created on every call and overrides any manager set elsewhere.
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = adapter
}

@BindingAdapter("setadapter")
fun setInterestAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<ViewHolder>) {
    // The grid has two columns, so items fill each row in pairs.
    recyclerView.layoutManager = GridLayoutManager(recyclerView.context,2)
    recyclerView.adapter = adapter
}
