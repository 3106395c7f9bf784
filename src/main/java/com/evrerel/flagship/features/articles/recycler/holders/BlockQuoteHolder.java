/*
 * Renders one block-quote item as styled, selectable text. bind casts the content to QuoteItem,
 * wraps its text in a SpannableString, covers the whole string with one appearance span built from
 * the helper's block-quote style, then shows it and tags the view with a key the helper derives
 * from the adapter position and the plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class BlockQuoteHolder extends ArticleContentViewHolder {

    private final SelectableTextView blockQuoteView;

    public BlockQuoteHolder(View itemView) {
        super(itemView);
        blockQuoteView = (SelectableTextView) itemView.findViewById(R.id.block_quote_text);
    }

    @Override
    public void bind(Object content, int position, RecyclerAdapterHelper helper) {
        super.bind(content, position, helper);

        // The cast throws ClassCastException if the adapter routes any other model type to this
        // holder.
        QuoteItem quoteItem = (QuoteItem) content;
        Context ctx = itemView.getContext();
        SpannableString spanString = SpannableString.valueOf(quoteItem.getContent());
        spanString.setSpan(new WpTextAppearanceSpan(ctx, helper.getBlockQuoteStyle()), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        blockQuoteView.setText(spanString);
        blockQuoteView.setKey(helper.createKey(position, spanString.toString()));
    }
}
