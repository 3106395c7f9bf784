package com.lorvalor.android.wapocontent

import android.graphics.Bitmap
import rx.Observable

/** Loads what the live modules show: images of the given size. */
interface ILoader {
    fun loadImage(request: ImageRequestData): Observable<Bitmap>
}
