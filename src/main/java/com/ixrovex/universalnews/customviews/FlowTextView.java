/*
 * Splits spanned text into one TextView per paragraph, stacked vertically. It also keeps one extra
 * view, which it puts back after a chosen paragraph each time the text is rebuilt.
 * setTextWithAttributes rebuilds the paragraph list and then calls placeTrailView, while
 * setParagraphInjectView stores the view before placing it. Either order of the two calls
 * therefore ends with the view in place.
 */
package com.ixrovex.universalnews.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The article body: the text in paragraphs, with a view (an ad) injected after a given paragraph. Links are drawn in
 * the link colour and reported to the link listener instead of being opened.
 */
public class FlowTextView extends LinearLayout {
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private OnLinkClickListener linkClickListener;
    private final List<TextView> paragraphs = new ArrayList<>();
    private View trailView;
    /**
     * Child index at which the trail view goes. A value past the last paragraph puts it at the
     * end.
     */
    private int trailParagraph = -1;
    private boolean trailFullWidth;
    private int trailWidth;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    /**
     * Lays the text out in paragraphs (split at blank lines) of the given size in pixels, colours and typeface, with
     * lineSpacingExtra pixels between lines times the multiplier.
     */
    public void setTextWithAttributes(Spanned text, int textSizePx, int textColor, int linkColor, Typeface typeface,
                                      int lineSpacingExtra, float lineSpacingMultiplier) {
        // Clearing all children also detaches the trail view, so placeTrailView can add it again
        // at the end.
        removeAllViews();
        paragraphs.clear();
        int start = 0;
        String plain = text.toString();
        while (start < plain.length()) {
            // Example: "A\n\nB\n\n\nC" splits into "A", "B" and "\nC", and the last is trimmed to
            // "C". Empty pieces between runs of blank lines produce no view.
            int end = plain.indexOf("\n\n", start);
            if (end < 0) {
                end = plain.length();
            }
            CharSequence paragraph = trim(text.subSequence(start, end));
            if (paragraph.length() > 0) {
                TextView view = new TextView(getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                view.setTextColor(textColor);
                view.setLinkTextColor(linkColor);
                view.setTypeface(typeface);
                view.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                view.setText(linked(paragraph));
                view.setMovementMethod(LinkMovementMethod.getInstance());
                // Bottom padding of twice the extra line spacing separates the paragraphs.
                view.setPadding(0, 0, 0, lineSpacingExtra * 2);
                paragraphs.add(view);
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Skips the two newlines. When end is the text length, this moves past it and ends the
            // loop.
            start = end + 2;
        }
        placeTrailView();
    }

    /**
     * Trims whitespace at both ends and keeps the spans, which String.trim on the plain text would
     * drop.
     */
    private static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /**
     * Replaces each URL span with a clickable span over the same range. LinkMovementMethod then
     * calls the listener with the original URL instead of opening it, and with no listener a click
     * does nothing.
     */
    private CharSequence linked(CharSequence paragraph) {
        SpannableStringBuilder builder = new SpannableStringBuilder(paragraph);
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int spanStart = builder.getSpanStart(span);
            int spanEnd = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkClickListener != null) {
                        linkClickListener.onLinkClick(span.getURL());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Puts the view after the given paragraph (1-based), across the whole width or at its own width. */
    public void setParagraphInjectView(View view, int paragraph, boolean fullWidth) {
        setParagraphInjectView(view, paragraph, fullWidth, 0);
    }

    /**
     * Any earlier trail view is taken out first. width counts only when fullWidth is false and
     * width is positive; otherwise the view fills the parent's width.
     */
    public void setParagraphInjectView(View view, int paragraph, boolean fullWidth, int width) {
        removeParagraphTrailView();
        trailView = view;
        trailParagraph = paragraph;
        trailFullWidth = fullWidth;
        trailWidth = width;
        placeTrailView();
    }

    private void placeTrailView() {
        // A view that already has a parent is skipped, because adding it would throw. One still in
        // this layout stays where it is.
        if (trailView == null || trailView.getParent() != null) {
            return;
        }
        // Example: paragraph 3 with five paragraphs gives index 3, right after the third. With
        // only two paragraphs it gives 2, the end.
        int index = Math.min(trailParagraph, paragraphs.size());
        int width = trailFullWidth || trailWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : trailWidth;
        addView(trailView, index, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void removeParagraphTrailView() {
        // Detaches the view only when this layout is its parent, but forgets it either way.
        if (trailView != null && trailView.getParent() == this) {
            removeView(trailView);
        }
        trailView = null;
        trailParagraph = -1;
    }

    /** The text is laid out on the main thread here, so there is no background work to stop. */
    public void clearBackgroundThread() {
    }
}
