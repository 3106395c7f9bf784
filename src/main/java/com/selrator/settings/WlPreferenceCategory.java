/*
 * Builds a preference category whose header title is drawn with a text appearance from the app's
 * PreferenceStyle style and is upper-cased when that appearance sets textAllCaps. Constructors
 * read one style id into categoryStyle. The Setting-based constructor also copies the key, default
 * value, flags, title and summary from a Setting. On each bind, onBindViewHolder checks isAllCaps
 * for that style, then sets the title as a spanned copy.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

@SuppressWarnings("unused")
public class WlPreferenceCategory extends PreferenceCategory {

    /**
     * Style id for the header title; R.style.PreferenceStyle is used when the attribute is
     * missing.
     */
    int categoryStyle;

    /**
     * Reads the style id before copying Setting values; enabled, selectable and persistent are
     * only set when non-null.
     */
    public WlPreferenceCategory(Context context, Setting setting) {
        super(context);

        // Reads the category attribute from the PreferenceStyle resource, then recycles the array.
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            categoryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_category_style,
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

        // Null means no reserved icon space.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    /**
     * Passes straight to the superclass without reading categoryStyle.
     */
    public WlPreferenceCategory(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlPreferenceCategory(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            categoryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_category_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }
    }

    public WlPreferenceCategory(@NonNull Context context) {
        super(context);
        final TypedArray styledAttributes = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if(styledAttributes != null) {
            categoryStyle = styledAttributes.getResourceId(R.styleable.Preference_preference_category_style,
                    R.style.PreferenceStyle);
            styledAttributes.recycle();
        }
    }

    private String getValueFromResource(String value, Context context) {
        return value.startsWith("@string")
                ? context.getString(context.getResources().getIdentifier(value, "string", context.getPackageName()))
                : value;
    }

    /**
     * Reads textAllCaps from the style resource passed as attributeSet, defaulting to false. The
     * finally block recycles the array even if the read throws.
     */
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
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            CharSequence titleText = title.getText();
            if(titleText != null) {
                // The upper-casing is done here because the appearance span does not change the
                // letters. toString drops any spans already on the title, and toUpperCase uses the
                // default locale.
                if (isAllCaps(title.getContext(), categoryStyle)) {
                    titleText = titleText.toString().toUpperCase();
                }
                // The whole title, for example "General" upper-cased to "GENERAL", gets one span
                // from 0 to 7 with categoryStyle.
                final Spannable spannable = new SpannableStringBuilder(titleText);
                spannable.setSpan(new WpTextAppearanceSpan(getContext(), categoryStyle), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(spannable);
            }
        }
    }
}
