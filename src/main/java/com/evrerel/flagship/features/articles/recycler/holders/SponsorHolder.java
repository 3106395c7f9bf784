/*
 * Shows a sponsor headline from a SponsorModel in a selectable text view. The view is hidden when
 * the object is not a SponsorModel or its content is empty. With a target URL, the content is
 * wrapped in an HTML anchor, parsed, styled and passed through the helper's makeLinkClickable, and
 * the view gets LinkMovementMethod. In both cases the text gets the sponsor style, a global font
 * adjustment span, the headline line spacing and a key built from position and plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class SponsorHolder extends ArticleContentViewHolder {

    private final SelectableTextView sponsorView;

    public SponsorHolder(final View itemView) {
        super(itemView);
        sponsorView = (SelectableTextView) itemView.findViewById(R.id.article_sponsor_headline);
    }

    @Override
    public void bind(Object obj, final int position, final RecyclerAdapterHelper helper) {
        super.bind(obj, position, helper);
        // Non-sponsor objects yield null, which isEmpty treats like empty content and hides the
        // view.
        String source = obj instanceof SponsorModel ? ((SponsorModel) obj).getContent() : null;
        if (TextUtils.isEmpty(source)) {
            sponsorView.setVisibility(View.GONE);
            return;
        }

        boolean isLinkPresent = obj instanceof SponsorModel && !TextUtils.isEmpty(((SponsorModel) obj).getTargetUrl());
        // With content C and URL U, the string becomes <a href='U'>C</a>, which fromHtml turns
        // into C carrying a URL span.
        String linkText = isLinkPresent ? "<a href='" + ((SponsorModel) obj).getTargetUrl() + "'>" + source + "</a>" : source;
        // The parsed result is copied into a SpannableString so the style spans can be set across
        // its full length.
        SpannableString text = new SpannableString(Html.fromHtml(linkText));
        text.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getTextSponsorStyle()), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sponsorView.setLineSpacing(helper.getHeadLineSpacingExtra(), helper.getHeadLineSpacingMult());

        if(isLinkPresent) {
            SpannableStringBuilder linkifiedText = helper.makeLinkClickable(text);
            sponsorView.setText(linkifiedText);
            sponsorView.setKey(helper.createKey(position, linkifiedText.toString()));
            // LinkMovementMethod is needed for taps on the URL span to be handled by the view.
            sponsorView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            sponsorView.setText(text);
            sponsorView.setKey(helper.createKey(position, text.toString()));
        }

        // Visibility is set last because an earlier bind with empty content may have left the view
        // hidden.
        sponsorView.setVisibility(View.VISIBLE);
    }
}
