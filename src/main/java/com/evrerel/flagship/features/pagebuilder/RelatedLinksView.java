/*
 * Builds a vertical list of TextViews from RelatedLinks, one row per item with non-empty text.
 * setRelatedLinks removes earlier rows, styles each new one and, when the item has a link and the
 * context is a SectionActivity, handles taps: ARTICLE, BLOG, GALLERY and VIDEO go to openArticle,
 * any other type to openWeb. The stored gravity is applied to rows built later and setTextGravity
 * updates existing rows, so either call order works.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.RelatedLinkItem;
import com.evrerel.flagship.features.sections.model.RelatedLinks;
import com.lorvalor.android.sections.R;

/** The related links under a story, one line each; a tap opens the link (an article in the reader). */
public class RelatedLinksView extends LinearLayout {

    /**
     * Stays 0 until setTextGravity is called, and rows built before then get 0.
     */
    private int gravity;

    public RelatedLinksView(Context context) {
        this(context, null);
    }

    public RelatedLinksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedLinksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        // The cast holds because setRelatedLinks adds nothing but TextViews.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setGravity(gravity);
        }
    }

    public void setRelatedLinks(RelatedLinks links) {
        // Rows are removed before the null check, so null links leave the view empty.
        removeAllViews();
        if (links == null || links.getItems() == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (final RelatedLinkItem item : links.getItems()) {
            if (TextUtils.isEmpty(item.getText())) {
                continue;
            }
            TextView view = new TextView(getContext());
            view.setText(item.getText());
            view.setGravity(gravity);
            view.setPadding(0, padding, 0, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.sf_related_link));
            if (!TextUtils.isEmpty(item.getLink()) && getContext() instanceof SectionActivity) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SectionActivity activity = (SectionActivity) getContext();
                        // A missing type counts as ARTICLE, so an untyped link opens through
                        // openArticle.
                        LinkType type = item.getType() == null ? LinkType.ARTICLE : item.getType();
                        if (type == LinkType.ARTICLE || type == LinkType.BLOG || type == LinkType.GALLERY
                                || type == LinkType.VIDEO) {
                            activity.openArticle(item.getLink(), type, null, LinkType.NONE, null, null, null, null, true);
                        } else {
                            activity.openWeb(item.getLink());
                        }
                    }
                });
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
