/*
 * Renders an article byline as styled text in a selectable text view, hiding the view when there
 * is nothing to show. getByline turns the model's HTML content into a Spanned, upper-casing it
 * first when the byline style is all caps. bind then wraps that result in the byline text
 * appearance and the global font adjustment span before setting it and a selection key on the
 * view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

import java.util.Locale;

public class BylineViewHolder extends ArticleContentViewHolder {
    private final SelectableTextView byLineView;

    public BylineViewHolder(View itemView) {
        super(itemView);
        byLineView = (SelectableTextView) itemView.findViewById(R.id.article_heading_byline_dateline);
    }

    /**
     * Returns null for a null model or empty content. Upper-casing runs on the raw HTML in the
     * default locale, before parsing.
     */
    private Spanned getByline(BylineModel byLineModel, RecyclerAdapterHelper helper) {
        boolean allCaps = helper.isAllCaps(helper.getTextBylineStyle());
        String byLineContent = null;

        if (byLineModel != null) {
            byLineContent = byLineModel.getContent();
        }

        Spanned content = null;
        if (!TextUtils.isEmpty(byLineContent)) {
            if (allCaps) {
                byLineContent = byLineContent.toUpperCase(Locale.getDefault());
            }
            content = Html.fromHtml(byLineContent, Html.FROM_HTML_MODE_LEGACY);
        }
        return content;
    }

    public void bind(Object dataRow, int position, RecyclerAdapterHelper helper) {
        super.bind(dataRow, position, helper);
        final Context context = itemView.getContext();

        CharSequence dateTimeText = getByline((BylineModel) dataRow, helper);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Both spans cover the whole text with exclusive bounds; the font adjustment is added
        // last, over the style span.
        if (!TextUtils.isEmpty(dateTimeText)) {
            builder.append(dateTimeText);
            builder.setSpan(new WpTextAppearanceSpan(context, helper.getTextBylineStyle()), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (builder.length() > 0) {
            builder.setSpan(new GlobalFontAdjustmentSpan(), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            byLineView.setText(builder);
            byLineView.setVisibility(View.VISIBLE);
            byLineView.setKey(helper.createKey(position, builder.toString()));
        } else {
            byLineView.setVisibility(View.GONE);
        }
    }
}
