/*
 * Builds a list preference whose title, summary, list entries, dialog texts and dialog buttons are
 * drawn with text appearances from the app's PreferenceStyle style. Both constructors read two
 * style ids into itemStyle and itemSummaryStyle. The Setting-based constructor also copies the
 * key, default value, flags, title and summary from a Setting. Each bind wraps those texts in a
 * WpTextAppearanceSpan through applyStyle: itemStyle for the title, itemSummaryStyle for the rest.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings("unused")
public class WlListPreference extends ListPreference {

    /**
     * Style id for the title; when PreferenceStyle lacks the attribute, R.style.PreferenceStyle
     * itself is used.
     */
    int itemStyle;
    /**
     * Style id for the summary, the entries, the dialog title and message, and both buttons.
     */
    int itemSummaryStyle;

    public WlListPreference(Context context, Setting setting) {
        super(context);

        // Reads the Preference styleable from the PreferenceStyle style resource rather than from
        // XML attributes; recycle must follow both reads.
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            itemStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }

        setKey(setting.getKey());
        setDefaultValue(setting.getDefaultValue());

        // Enabled, selectable and persistent are applied only when the Setting gives a value, so
        // otherwise the ListPreference defaults hold.
        if (setting.getEnabled() != null) {
            setEnabled(setting.getEnabled());
        }

        if (setting.getSelectable() != null) {
            setSelectable(setting.getSelectable());
        }

        if (setting.getPersistent() != null) {
            setPersistent(setting.getPersistent());
        }

        if (setting.getTitle() != null) {
            setTitle(getValueFromResource(setting.getTitle(), context));
        }

        if (setting.getSummary() != null) {
            setSummary(getValueFromResource(setting.getSummary(), context));
        }

        // A null icon-space flag counts as false.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    public WlListPreference(@NonNull Context context, AttributeSet attrs) {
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

    /**
     * Copies the text, keeping any spans it has, and covers all of it with one span; "Mode" gets a
     * span from 0 to 4. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
     */
    private Spanned applyStyle(Context context, CharSequence text, int style) {
        final Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new WpTextAppearanceSpan(context, style), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (Spanned) spannable;
    }

    private String getValueFromResource(String value, Context context) {
        return value.startsWith("@string")
                ? context.getString(context.getResources().getIdentifier(value, "string", context.getPackageName()))
                : value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass fills the title and summary first, so the text read back below is the
        // freshly bound text.
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            final CharSequence titleText = title.getText();
            if(titleText != null) {
               title.setText(applyStyle(getContext(), titleText, itemStyle));
            }
        }

        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            final CharSequence summaryText = summary.getText();
            if(summaryText != null) {
                summary.setText(applyStyle(getContext(), summaryText, itemSummaryStyle));
            }
        }

        // Entries are restyled in place and written back so the choice dialog shows them styled.
        final CharSequence[] entries = getEntries();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                entries[i] = applyStyle(getContext(), entries[i], itemSummaryStyle);
            }
            setEntries(entries);
        }

        // Dialog texts and button labels are only styled when set.
        final CharSequence dialogTitle = getDialogTitle();
        if (dialogTitle != null) {
            setDialogTitle(applyStyle(getContext(), dialogTitle, itemSummaryStyle));
        }

        final CharSequence dialogMessage = getDialogMessage();
        if (dialogMessage != null) {
            setDialogMessage(applyStyle(getContext(), dialogMessage, itemSummaryStyle));
        }

        final CharSequence addButtonText = getPositiveButtonText();
        if (addButtonText != null) {
            setPositiveButtonText(applyStyle(getContext(), addButtonText, itemSummaryStyle));
        }

        final CharSequence cancelButtonText = getNegativeButtonText();
        if (cancelButtonText != null) {
            setNegativeButtonText(applyStyle(getContext(), cancelButtonText, itemSummaryStyle));
        }
    }
}
