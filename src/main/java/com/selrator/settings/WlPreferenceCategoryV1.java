/*
 * Styles the header title of a framework android.preference category with the appearance from the
 * app's PreferenceStyle style. The title is upper-cased when that appearance sets textAllCaps.
 * Only the two-argument constructor reads categoryStyle. onBindView checks isAllCaps and then sets
 * a spanned title.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WlPreferenceCategoryV1 extends PreferenceCategory {

    // Style id for the title; filled only by the two-argument constructor.
    int categoryStyle;

    public WlPreferenceCategoryV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Reads the category attribute from the PreferenceStyle resource, falling back to that
    // resource, and recycles the array afterwards.
    public WlPreferenceCategoryV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            categoryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_category_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }
    }

    public WlPreferenceCategoryV1(Context context) {
        super(context);
    }

    // Returns the style's textAllCaps flag, false if absent; the array is recycled in finally.
    public boolean isAllCaps(Context context, int attributeSet) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attributeSet,
                    new int[] { android.R.attr.textAllCaps });
            return a.getBoolean(0, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The superclass has already put the title in the view; null checks cover layouts without
        // it.
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            CharSequence titleText = title.getText();
            if(titleText != null) {
                // Upper-cases via toString, dropping earlier spans, before one span covers the
                // full length.
                if (isAllCaps(title.getContext(), categoryStyle)) {
                    titleText = titleText.toString().toUpperCase();
                }
                final Spannable spannable = new SpannableStringBuilder(titleText);
                spannable.setSpan(new WpTextAppearanceSpan(view.getContext(), categoryStyle), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(spannable);
            }
        }
    }
}
