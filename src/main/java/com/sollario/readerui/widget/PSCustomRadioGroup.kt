/*
 * A radio group that, when a child radio button becomes checked, switches that button to a bold
 * typeface, puts the previously checked button back to the regular one, and then passes the
 * checked id to one external callback. The fonts are loaded once in the constructor, and the
 * constructor also installs the internal check-change listener. Between changes, the group
 * remembers the last bolded button in `previousCheckedItem`. Any exception, whether it comes from
 * setup or from a change, is wrapped in a `ContentException` and reported through
 * `NewsstandManager.reportError` rather than rethrown.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.res.ResourcesCompat
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

open class PSCustomRadioGroup : RadioGroup {

    /**
     * Holds a single callback, so each call to `addChangeListener` replaces the previous one.
     */
    protected var changeListener: ((i: Int) -> Unit)? = null
    /**
     * Set only when bolding is on and the checked id resolves to a `RadioButton`, so the next
     * change can restore this button to regular.
     */
    protected var previousCheckedItem: RadioButton? = null
    protected var regularTypeface: Typeface? = null
    protected var boldTypeface: Typeface? = null

    protected var shouldBoldCheckedItem: Boolean = true

    companion object {
        val TAG : String = "PSCustomRadioGroup"
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        try {
            if(context != null) {
                regularTypeface = ResourcesCompat.getFont(context, R.font.ps_fonts_default)
                boldTypeface = ResourcesCompat.getFont(context, R.font.ps_fonts_default_bold)
            }

            setOnCheckedChangeListener({ group, i ->
                try {
                    if (shouldBoldCheckedItem) {
                        val view = findViewById<View>(i)
                        if (view != null && view is RadioButton) {

                            // When both fonts loaded, they are used directly. Otherwise the new
                            // button's current typeface is stored as the regular one before the
                            // button is bolded, so the next change restores this button to the
                            // face it had.
                            if (regularTypeface != null && boldTypeface != null) {
                                previousCheckedItem?.setTypeface(regularTypeface)
                                view.setTypeface(boldTypeface, Typeface.BOLD)
                            } else {
                                previousCheckedItem?.setTypeface(regularTypeface)
                                regularTypeface = view.getTypeface()

                                view.setTypeface(view.getTypeface(), Typeface.BOLD)
                            }
                            previousCheckedItem = view
                        }
                    }
                    // Runs whether or not bolding is on and whether or not the id matched a
                    // `RadioButton`.
                    changeListener?.let { it1 -> it1(i) }
                }catch (e: Throwable){
                    val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    cEx.internalException = e
                    NewsstandManager.reportError(cEx)
                }

            })
        }catch (e: Throwable){
            val cEx = ContentException(ContentException.Reason.EXCEPTION, TAG)
            cEx.internalException = e
            NewsstandManager.reportError(cEx)
        }
    }

    fun addChangeListener(externalListener: ((i: Int) -> Unit)) {
        changeListener = externalListener
    }

    /**
     * Affects only later check changes; buttons already bolded keep their typeface.
     */
    fun shouldBoldChecked(setBold: Boolean) {
        shouldBoldCheckedItem = setBold
    }
}
