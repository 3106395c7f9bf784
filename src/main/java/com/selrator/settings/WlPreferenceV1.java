/*
 * Gives a framework android.preference row a styled title and summary using ids from the app's
 * PreferenceStyle style. Only the two-argument constructor reads itemStyle and itemSummaryStyle.
 * onBindView reads back the bound texts and wraps each through applyStyle.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings("unused")
public class WlPreferenceV1 extends Preference {

    /**
     * Title style id, set only by the two-argument constructor; the fallback is
     * R.style.PreferenceStyle.
     */
    int itemStyle;
    /**
     * Style id for the summary text.
     */
    int itemSummaryStyle;

    public WlPreferenceV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the styleable from the PreferenceStyle resource and recycles it after both reads.
     */
    public WlPreferenceV1(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            itemStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }
    }

    public WlPreferenceV1(Context context) {
        super(context);
    }

    /**
     * Covers the whole copied text with one span, EXCLUSIVE_EXCLUSIVE at both ends.
     */
    private Spanned applyStyle(Context context, CharSequence text, int style) {
        // SpannedString input is returned unchanged and gets no extra span.
        if(text instanceof SpannedString) {
            return (SpannedString) text;
        }
        final Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new WpTextAppearanceSpan(context, style), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (Spanned) spannable;
    }

    @Override
    protected void onBindView(View view) {
        // The superclass fills the title and summary before they are read back here.
        super.onBindView(view);

        final TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            final CharSequence titleText = title.getText();
            if(titleText != null) {
                title.setText(applyStyle(view.getContext(), titleText, itemStyle));
            }
        }

        // The summary is styled only when the layout has a summary view with text.
        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            final CharSequence summaryText = summary.getText();
            if(summaryText != null) {
                summary.setText(applyStyle(view.getContext(), summaryText, itemSummaryStyle));
            }
        }
    }
}
