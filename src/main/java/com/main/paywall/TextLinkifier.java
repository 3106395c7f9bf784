/*
 * Builds one piece of text from string resources joined by single spaces and paints the chosen
 * parts in the link colour. parts must be called before linkify; for example, parts(a, b,
 * c).linkify(1) gives "A B C" with only B coloured.
 */
package com.main.paywall;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.selrator.maincontroller.R;

public class TextLinkifier {

    private final Context context;
    private final int linkColor;
    /**
     * Resource ids in display order; they are set by parts and read by linkify.
     */
    private int[] parts;

    public TextLinkifier(Context context) {
        this.context = context;
        linkColor = ContextCompat.getColor(context, R.color.link);
    }

    /**
     * Linear scan of the chosen indices; with no indices, nothing is coloured.
     */
    private boolean shouldLinkify(int index, int... linkArr) {
        if (linkArr == null)
            return false;

        for (int link : linkArr) {
            if (link == index)
                return true;
        }
        return false;
    }

    public CharSequence linkify(int... keywords) {
        SpannableStringBuilder linkified = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = context.getString(parts[i]);
            if (shouldLinkify(i, keywords)) {
                Spannable linkedWord = new SpannableString(part);
                // Only a foreground colour is applied, and no click handling is attached.
                linkedWord.setSpan(new ForegroundColorSpan(linkColor), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkified.append(linkedWord);
            } else {
                linkified.append(part);
            }
            // A space goes between parts but not after the last one.
            if(i != parts.length - 1){
                linkified.append(' ');
            }
        }
        return linkified;
    }

    /**
     * Returns this, so the call can be chained straight into linkify.
     */
    public TextLinkifier parts(int... parts) {
        this.parts = parts;
        return this;
    }
}
