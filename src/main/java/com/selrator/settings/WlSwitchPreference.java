/*
 * Builds a switch preference row with a styled title and summary. The switch widget is synced with
 * the stored checked state on each bind. Constructors, except the three-argument one, read
 * itemStyle and itemSummaryStyle from the app's PreferenceStyle style. The Setting-based
 * constructor also copies the key, default value, flags, title and summary. onBindViewHolder wraps
 * the bound texts through applyStyle, then finds the view with id switch_compat and sets its
 * checked state from isChecked.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings("unused")
public class WlSwitchPreference extends SwitchPreferenceCompat {

    /**
     * Title style id; R.style.PreferenceStyle is the fallback when the attribute is missing.
     */
    int itemStyle;
    /**
     * Summary style id.
     */
    int itemSummaryStyle;

    /**
     * Style ids are read first; flags from the Setting are applied only when non-null, leaving the
     * superclass defaults otherwise.
     */
    public WlSwitchPreference(Context context, Setting setting) {
        super(context);

        // Reads the Preference styleable from the PreferenceStyle resource, not XML attributes,
        // and recycles it after use.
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

        // A missing icon-space flag becomes false.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    /**
     * Passes straight to the superclass without reading the style ids.
     */
    public WlSwitchPreference(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlSwitchPreference(@NonNull Context context, AttributeSet attrs) {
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

    public WlSwitchPreference(@NonNull Context context) {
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

    /**
     * Copies the text and spans its full length; "Wi-Fi" gets a span from 0 to 5.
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
        // The superclass binds the texts and the checked state before the restyling below.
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

        // The instanceof test also covers a missing view. setChecked makes a SwitchCompat with id
        // switch_compat in the layout show the value of isChecked after each bind.
        final View switchCompat = holder.findViewById(R.id.switch_compat);
        if(switchCompat instanceof SwitchCompat) {
            ((SwitchCompat) switchCompat).setChecked(isChecked());
        }

    }
}
