/*
 * Builds a plain preference row whose title and summary get text appearances from the app's
 * PreferenceStyle style. The Setting, two-argument and one-argument constructors read the two
 * style ids. The Setting-based one also copies the key, default value, flags, title and summary
 * from a Setting. onBindViewHolder reads back the bound title and summary and wraps each through
 * applyStyle, which leaves SpannedString text untouched.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings({"unused", "WeakerAccess"})
public class WlPreference extends Preference {

    // Style id for the title; R.style.PreferenceStyle is the fallback when the attribute is
    // missing.
    int itemStyle;
    // Style id for the summary text.
    int itemSummaryStyle;

    // Style ids are read before the Setting values are copied. The enabled, selectable and
    // persistent flags are set only when the Setting has them.
    public WlPreference(Context context, Setting setting) {
        super(context);

        // Pulls the Preference styleable out of the PreferenceStyle resource; recycle returns the
        // array to the pool after both reads.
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

        // A missing icon-space flag is treated as false.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    // Passes straight to the superclass without reading the style ids.
    public WlPreference(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlPreference(@NonNull Context context, AttributeSet attrs) {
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

    public WlPreference(@NonNull Context context) {
        super(context);
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            itemStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }
    }

    // Wraps the whole text in one appearance span and returns the copy.
    private Spanned applyStyle(Context context, CharSequence text, int style) {
        // Text that is already a SpannedString comes back as is, with no new span, so text styled
        // elsewhere keeps its own look.
        if(text instanceof SpannedString) {
            return (SpannedString) text;
        }
        final Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new WpTextAppearanceSpan(context, style), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (Spanned) spannable;
    }

    // Resolves "@string..." values by resource name in the app package. Any other value is
    // returned unchanged. An unknown name resolves to id 0, and getString then throws.
    private String getValueFromResource(String value, Context context) {
        return value.startsWith("@string")
                ? context.getString(context.getResources().getIdentifier(value, "string", context.getPackageName()))
                : value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binds the texts first; the styling below reads those views.
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            final CharSequence titleText = title.getText();
            if(titleText != null) {
                title.setText(applyStyle(getContext(), titleText, itemStyle));
            }
        }

        // The summary view may be absent from the layout, hence the null check.
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            final CharSequence summaryText = summary.getText();
            if(summaryText != null) {
                summary.setText(applyStyle(getContext(), summaryText, itemSummaryStyle));
            }
        }
    }
}
