/*
 * Lays out a story row as a vertical column of three texts that takes the width left beside any
 * views a subclass adds. Each setter except setHeadline stores its value and calls update. update
 * rebuilds the label and time lines from the stored values, hides a line that comes out empty and
 * gives every text the day or night colour. The headline is set and shown or hidden directly.
 */
package com.evrerel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A row of a story list: a label line (section type, label and byline), the headline, then the time followed by
 * the blurb. Night mode turns the texts light.
 */
public class StreamModuleView extends LinearLayout {

    protected final LinearLayout textColumn;
    private final TextView labelView;
    private final TextView headlineView;
    private final TextView timeAndBlurbView;
    private String sectionType;
    private String label;
    private String byline;
    private String time;
    private String blurb;
    private boolean nightMode;

    public StreamModuleView(Context context) {
        this(context, null);
    }

    public StreamModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        // Width 0 and weight 1 let the column take whatever width the row's other children leave,
        // such as a picture added by a subclass.
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        labelView = new TextView(context);
        labelView.setTextSize(12);
        headlineView = new TextView(context);
        headlineView.setTextSize(17);
        headlineView.setTypeface(headlineView.getTypeface(), android.graphics.Typeface.BOLD);
        timeAndBlurbView = new TextView(context);
        timeAndBlurbView.setTextSize(14);
        textColumn.addView(labelView);
        textColumn.addView(headlineView);
        textColumn.addView(timeAndBlurbView);
        // Runs once with all values null, so the label and time lines start hidden and the colours
        // are set.
        update();
    }

    public void setHeadline(String headline) {
        headlineView.setText(headline);
        // Hidden for a null or empty headline so the row keeps no blank line.
        headlineView.setVisibility(TextUtils.isEmpty(headline) ? GONE : VISIBLE);
    }

    public void setBlurb(String blurb) {
        this.blurb = blurb;
        update();
    }

    public void setTime(String time) {
        this.time = time;
        update();
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
        update();
    }

    public void setLabelAndByline(String label, String byline) {
        this.label = label;
        this.byline = byline;
        update();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        update();
    }

    /** The text of the time and blurb, for its line count and ellipsis. */
    public TextView getTimeAndBlurbView() {
        return timeAndBlurbView;
    }

    /**
     * Joins the non-empty parts with separator, skipping null and empty ones so no separator
     * doubles up; with none left it returns an empty string.
     */
    private static String join(String separator, String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (out.length() > 0) {
                    out.append(separator);
                }
                out.append(part);
            }
        }
        return out.toString();
    }

    private void update() {
        // Only the section type is uppercased: section type "opinion", no label and byline "Staff"
        // give "OPINION | Staff".
        String labelLine = join(" | ", sectionType == null ? null : sectionType.toUpperCase(), label, byline);
        labelView.setText(labelLine);
        labelView.setVisibility(labelLine.isEmpty() ? GONE : VISIBLE);
        String timeAndBlurb = join(" ", time, blurb);
        timeAndBlurbView.setText(timeAndBlurb);
        timeAndBlurbView.setVisibility(timeAndBlurb.isEmpty() ? GONE : VISIBLE);
        // The colour is read from the night or day resource on every update, so a later
        // setNightMode repaints all three texts.
        int color = ContextCompat.getColor(getContext(), nightMode
                ? com.evrerel.view.R.color.sf_module_headline_night : com.evrerel.view.R.color.sf_module_headline);
        headlineView.setTextColor(color);
        labelView.setTextColor(color);
        timeAndBlurbView.setTextColor(color);
    }
}
