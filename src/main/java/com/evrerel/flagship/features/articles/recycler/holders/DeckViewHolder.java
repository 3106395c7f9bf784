/*
 * Shows an article deck line in its own styled text view. bind reads the text only when the
 * content is a DeckModel, so any other type, null content or empty text hides the view. Otherwise
 * it applies one appearance span from the helper's deck style across the text and makes the view
 * visible.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class DeckViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView deckView;

    public DeckViewHolder(View itemView) {
        super(itemView);
        deckView = (SelectableTextView) itemView.findViewById(R.id.article_heading_deck);
    }

    @Override
    public void bind(Object content, int position, RecyclerAdapterHelper helper) {
        String deck = (content instanceof DeckModel) ? ((DeckModel) content).getContent() : null;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        if (deck != null && deck.length() > 0) {
            stringBuilder.append(deck);
            // The builder starts empty, so deck.length() equals the builder length and the span
            // covers the whole text.
            stringBuilder.setSpan(
                    new WpTextAppearanceSpan(deckView.getContext(), helper.getDeckTextStyle()),
                    0, deck.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            deckView.setText(stringBuilder);
            deckView.setVisibility(View.VISIBLE);
        } else {
            deckView.setVisibility(View.GONE);
        }
    }
}
