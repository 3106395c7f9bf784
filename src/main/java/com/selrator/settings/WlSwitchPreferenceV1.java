/*
 * Styles the title and summary of a framework android.preference switch row and mirrors its
 * checked state onto a SwitchCompat in the row layout. Only the two-argument constructor reads the
 * style ids from the app's PreferenceStyle style. onBindView wraps the bound texts in appearance
 * spans, then syncs the switch_compat view with isChecked.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings("unused")
public class WlSwitchPreferenceV1 extends SwitchPreference {

    /**
     * Title style id, read only in the two-argument constructor.
     */
    int itemStyle;
    /**
     * Style id for the summary text.
     */
    int itemSummaryStyle;

    public WlSwitchPreferenceV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads both ids from the PreferenceStyle resource; recycle follows the reads.
     */
    public WlSwitchPreferenceV1(Context context, AttributeSet attrs) {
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

    public WlSwitchPreferenceV1(Context context) {
        super(context);
    }

    /**
     * Returns a copy of the text with one span over its whole length.
     */
    private Spanned applyStyle(Context context, CharSequence text, int style) {
        final Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new WpTextAppearanceSpan(context, style), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (Spanned) spannable;
    }

    @Override
    protected void onBindView(View view) {
        // The superclass binds the texts before they are read back and styled.
        super.onBindView(view);

        final TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            final CharSequence titleText = title.getText();
            if(titleText != null) {
                title.setText(applyStyle(view.getContext(), titleText, itemStyle));
            }
        }

        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            final CharSequence summaryText = summary.getText();
            if(summaryText != null) {
                summary.setText(applyStyle(view.getContext(), summaryText, itemSummaryStyle));
            }
        }

        // Sets the SwitchCompat to isChecked on every bind; a missing or non-SwitchCompat view is
        // skipped.
        final View switchCompat = view.findViewById(R.id.switch_compat);
        if(switchCompat instanceof SwitchCompat) {
            ((SwitchCompat) switchCompat).setChecked(isChecked());
        }

    }
}
