package com.lorvalor.android.wapocontent

/** Implemented by the activities that give their live modules a loader. */
interface LoaderProvider {
    fun getLoader(): ILoader?
}
