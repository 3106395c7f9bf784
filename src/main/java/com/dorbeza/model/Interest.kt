/*
 * Holds one interest label and a mutable selected flag for data binding.
 */
package com.dorbeza.model

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

data class Interest(@Bindable val interest:String, var selected:Boolean) : BaseObservable()
