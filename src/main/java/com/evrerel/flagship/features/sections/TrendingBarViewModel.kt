package com.evrerel.flagship.features.sections

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrendingBarViewModel : ViewModel() {
    private val _isBreakingBarDisplayed: MutableLiveData<Boolean> =
        MutableLiveData(false)
    val isBreakingBarDisplayed: LiveData<Boolean> = _isBreakingBarDisplayed

    private val _hideTrendingBarLD: MutableLiveData<Boolean> =
        MutableLiveData(false)
    val hideTrendingBarLD: LiveData<Boolean> = _hideTrendingBarLD

    fun hideTrendingBar(hideTrending: Boolean) {

        /**
         * Runs on the main dispatcher and updates the trending bar state after a 200 ms delay
         */
        viewModelScope.launch(Dispatchers.Main) {

            try {
                // If viewModelScope is cancelled during this delay, the cancellation exception is
                // caught here and the coroutine returns without posting.
                delay(200)
            }catch (e : Exception) {
                Log.e("hideTrendingBarException" , e.stackTraceToString())
                return@launch
            }

            try {
                // postValue applies the value on a later main-thread pass, so rapid calls may
                // collapse into the last value.
                this@TrendingBarViewModel._hideTrendingBarLD.postValue(hideTrending)
            }catch (e : Exception) {
                Log.e("hideTrendingBarException" , e.stackTraceToString())
            }

        }

    }

    fun modifyTrendingBarVisibility(method: () -> Unit,display: Boolean){
        /**
         * Runs on the main dispatcher within viewModelScope, so the coroutine is tied to the ViewModel's lifecycle
         */
        viewModelScope.launch(Dispatchers.Main) {
            try {

            /**
             * Displaying requested while the breaking bar is not displayed
             */

            if(display && this@TrendingBarViewModel._isBreakingBarDisplayed.value == false) {
               method()
            }

            /**
             * Hiding requested while the breaking bar is not displayed
             */

            else if(!display && this@TrendingBarViewModel._isBreakingBarDisplayed.value == false) {
               method()
            }


            /**
             * Hiding requested while the breaking bar is displayed
             */

            else if(!display && this@TrendingBarViewModel._isBreakingBarDisplayed.value == true) {
              method()
            }
            }catch (e : Exception) {
                Log.e("modifyTrendingBarVisibilityException" , e.stackTraceToString())
            }
        }
    }

    fun postBreakingBarVisibility(visibility: Boolean) {
        // Because the value is posted, a visibility check launched right after may still read the
        // previous value.
        viewModelScope.launch {
            try {
                this@TrendingBarViewModel._isBreakingBarDisplayed.postValue(visibility)
            }catch (e : Exception) {
                Log.e("postBreakingBarVisibilityException" , e.stackTraceToString())
            }
        }
    }


}
