package com.dorbeza.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

class TopicsCount : BaseObservable(){
    /**
     * Setting count1 directly skips notifyPropertyChanged, so bound views only refresh when set
     * through i.
     */
    var count1 = 0

    @get:Bindable
    var i: Int
        get() = count1
        set(count) {
            this.count1 = count
            // data binding id of the "i" property
            notifyPropertyChanged(2)
        }
}
