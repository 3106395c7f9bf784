/*
 * Binds a PullQuoteItem into two selectable text views. The quote content is styled with the
 * helper's pull quote style. The attribution line uses the caption style and is hidden when blank.
 * Each view gets a key that the helper builds from the adapter position and the plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class PullQuoteHolder extends ArticleContentViewHolder {

    private final SelectableTextView pullQuoteView;
    private final SelectableTextView relatedTextView;

    public PullQuoteHolder(final View itemView) {
        super(itemView);
        pullQuoteView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_text);
        relatedTextView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_caption_text);
    }

    @Override
    public void bind(Object obj, final int position, final RecyclerAdapterHelper helper) {
        super.bind(obj, position, helper);
        // Precondition: obj must be a PullQuoteItem; any other type throws ClassCastException
        // here.
        final PullQuoteItem pullQuoteItem = (PullQuoteItem) obj;
        final Context context = itemView.getContext();
        int pullQuoteStyle = helper.getPullQuoteStyle();
        int pullQuoteCaptionStyle = helper.getPullQuoteCaptionStyle();
        // If the content is already a SpannableString, valueOf returns that same object, so the
        // style span is added to the item's own text.
        SpannableString quote = SpannableString.valueOf(pullQuoteItem.getContent());
        quote.setSpan(new WpTextAppearanceSpan(context, pullQuoteStyle), 0, quote.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pullQuoteView.setText(quote);
        // The span does not change the characters, so the key is built from the raw quote text.
        pullQuoteView.setKey(helper.createKey(position, quote.toString()));
        String caption = pullQuoteItem.getAttribution();
        // A null, empty or whitespace-only attribution hides the caption view; a shown attribution
        // keeps its surrounding spaces.
        if (caption != null && caption.trim().length() > 0) {
            SpannableString captionText = SpannableString.valueOf(caption);
            captionText.setSpan(new WpTextAppearanceSpan(context, pullQuoteCaptionStyle), 0,
                    captionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            relatedTextView.setText(captionText);
            relatedTextView.setKey(helper.createKey(position, captionText.toString()));
            relatedTextView.setVisibility(View.VISIBLE);
        } else {
            relatedTextView.setVisibility(View.GONE);
        }
    }
}
