/*
 * Shows an article byline, or hides its view when there is none. getByline turns the model's HTML
 * content into Spanned text, upper-casing it first when the helper reports the byline style as
 * all-caps. bind then layers the byline appearance span and a global font-adjustment span over the
 * whole text, sets it, and stores a key built from the position and the plain text.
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
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

import java.util.Locale;

public class ByLineHolder extends ArticleContentHolder {

    private final SelectableTextView byLineView;

    public ByLineHolder(View itemView) {
        super(itemView);
        byLineView = (SelectableTextView) itemView.findViewById(R.id.article_heading_byline_dateline);
    }

    /**
     * Returns null for a null model or null/empty content, which bind treats the same as empty
     * text.
     */
    private Spanned getByline(BylineModel model, AdapterHelper helper) {
        Spanned byLine = null;
        boolean isAllCaps = helper.isAllCaps(helper.getTextBylineStyle());
        String bylineText = (model != null) ? model.getContent() : null;
        if (!TextUtils.isEmpty(bylineText)) {
            // Upper-casing is applied to the raw string, markup included, before HTML parsing, and
            // it uses the device default locale.
            byLine = Html.fromHtml(isAllCaps ? bylineText.toUpperCase(Locale.getDefault()) : bylineText);
        }
        return byLine;
    }

    @Override
    public void bind(Object content, int position, AdapterHelper helper) {
        super.bind(content, position, helper);

        Context ctx = itemView.getContext();
        Spanned byline = getByline((BylineModel) content, helper);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(byline)) {
            stringBuilder.append(byline);
            stringBuilder.setSpan(
                    new WpTextAppearanceSpan(ctx, helper.getTextBylineStyle()),
                    0, stringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // Length is zero only when no byline was appended, so this branch hides the view rather
        // than leaving visible whatever text a recycled view held from an earlier bind.
        if (stringBuilder.length() > 0) {
            stringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            byLineView.setText(stringBuilder);
            byLineView.setVisibility(View.VISIBLE);
            byLineView.setKey(helper.createKey(position, stringBuilder.toString()));
        } else {
            byLineView.setVisibility(View.GONE);
        }
    }
}
