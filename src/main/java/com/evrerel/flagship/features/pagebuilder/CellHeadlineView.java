/*
 * Formats a headline into this flowable text view. setHeadline picks the text size and serif
 * typeface from the headline's size and font style, chooses a colour, optionally prefixes an icon,
 * then sets the HTML-parsed text. The colour is the read colour when the read-status preferences
 * report the URL as read for its last-modified value, otherwise it follows the night-mode flag.
 * setNightMode only stores that flag, so it takes effect at the next setHeadline.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.evrerel.android.commons.config.Constants;
import com.evrerel.flagship.features.sections.model.FontStyle;
import com.evrerel.flagship.features.sections.model.Headline;
import com.evrerel.flagship.features.sections.model.Size;
import com.evrerel.view.FlowableTextView;
import com.lorvalor.android.sections.R;

/**
 * A story's headline, sized and styled as the page asks, with an icon before it (e.g. subscribers only). A
 * headline whose article was read since its last change shows in the read colour.
 */
public class CellHeadlineView extends FlowableTextView {

    private boolean nightMode;

    public CellHeadlineView(Context context) {
        this(context, null);
    }

    public CellHeadlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellHeadlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setHeadline(Headline headline, Drawable icon, String linkUrl, String lastModified) {
        // The early return keeps the size, typeface and colour from the previous headline.
        if (headline == null || TextUtils.isEmpty(headline.getText())) {
            setText("");
            return;
        }
        // textSizeSp gives sp, converted here to pixels: MEDIUM is 22sp, 66px at a scale of 3.
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp(headline.getSize()),
                getResources().getDisplayMetrics()));
        getPaint().setTypeface(Typeface.create(Typeface.SERIF, typefaceStyle(headline.getFontStyle())));
        boolean read = isRead(linkUrl, lastModified);
        int color = read ? R.color.sf_headline_read : (nightMode ? R.color.sf_module_headline_night : R.color.sf_module_headline);
        setTextColor(ContextCompat.getColor(getContext(), color));

        SpannableStringBuilder text = new SpannableStringBuilder();
        if (icon != null) {
            // The non-breaking space is the one character the ImageSpan draws over (index 0 to 1);
            // the space after it separates icon from text.
            text.append("\u00a0");
            text.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(' ');
        }
        text.append(Html.fromHtml(headline.getText(), Html.FROM_HTML_MODE_LEGACY));
        setText(text);
    }

    private boolean isRead(String url, String lastModified) {
        // Without both a URL and a last-modified value the headline counts as unread and
        // preferences are never read.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(lastModified)) {
            return false;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(Constants.READ_STATUS_PREFERENCES, Context.MODE_PRIVATE);
        try {
            // Any exception from the lookup yields unread, so binding carries on.
            return ArticleReadStatusUtilsKt.getAllReadArticles(prefs, url, lastModified);
        } catch (Exception e) {
            // a last-modified date of another format
            return false;
        }
    }

    /**
     * Null falls back to 20sp, the same as SMALL; any constant not listed gets 34sp.
     */
    static float textSizeSp(Size size) {
        if (size == null) {
            return 20;
        }
        switch (size) {
            case XXSMALL:
                return 16;
            case XSMALL:
                return 18;
            case SMALL:
                return 20;
            case MEDIUM:
                return 22;
            case LARGE:
                return 26;
            case XLARGE:
                return 30;
            default:
                return 34;
        }
    }

    /**
     * Null and unlisted styles are bold; ITALIC becomes bold italic, and LIGHT and NORMAL both map
     * to the regular weight.
     */
    private static int typefaceStyle(FontStyle style) {
        if (style == null) {
            return Typeface.BOLD;
        }
        switch (style) {
            case ITALIC:
                return Typeface.BOLD_ITALIC;
            case LIGHT:
            case NORMAL:
                return Typeface.NORMAL;
            default:
                return Typeface.BOLD;
        }
    }
}
