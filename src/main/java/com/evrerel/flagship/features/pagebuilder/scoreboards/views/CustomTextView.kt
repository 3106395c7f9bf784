/*
 * A TextView that also serves as a Picasso Target, so an image request can be aimed at it and the
 * loaded bitmap shows as a drawable to the left of the text. No placeholder is shown while
 * loading, and a failure only writes a debug log, leaving any earlier drawable in place.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.evrerel.flagship.features.pagebuilder.scoreboards.misc.Utils

class CustomTextView : TextView, Target {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // ignored
    }

    override fun onBitmapFailed(errorDrawable: Drawable?) {
        Log.d(TAG, "Failed to load bitmap")
    }

    /**
     * Wrapping the bitmap with this view's resources ties its density to this view's display. The
     * drawable keeps its intrinsic size in the left slot, and the top, right and bottom slots are
     * cleared.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        setCompoundDrawablesWithIntrinsicBounds(
            BitmapDrawable(resources, bitmap),
            null,
            null,
            null
        )
        compoundDrawablePadding = Utils.getDp(context, 6)
    }

    companion object {

        private val TAG = CustomTextView::class.java.simpleName
    }
}
