/*
 * Shows an author's bio by converting its HTML into text with the byline style and clickable
 * links, and hides the view when nothing remains.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class AuthorInfoHolder extends ArticleContentViewHolder {

    private final SelectableTextView authorBioView;

    public AuthorInfoHolder(View itemView) {
        super(itemView);
        authorBioView = (SelectableTextView) itemView.findViewById(R.id.article_author_bio_text);
    }

    @Override public void bind(Object contentItem, int pos, RecyclerAdapterHelper adapterHelper) {
        super.bind(contentItem, pos, adapterHelper);

        Context context = itemView.getContext();

        AuthorInfoModel authorInfoModel = (AuthorInfoModel) contentItem;
        // A null model or null bio becomes an empty string, which leaves the view hidden below.
        String bio = authorInfoModel != null ? authorInfoModel.getBio() : null;

        Spanned spanned = Html.fromHtml(bio == null ? "" : bio);

        SpannableStringBuilder authorDescSpan = SpannableStringBuilder.valueOf(spanned);
        WpTextAppearanceSpan authorSpan = new WpTextAppearanceSpan(context, adapterHelper.getTextBylineStyle());
        // The span covers the whole text, so every character gets the byline appearance.
        authorDescSpan.setSpan(authorSpan, 0, authorDescSpan.length(), (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
        adapterHelper.makeLinkClickable(authorDescSpan);

        if (authorBioView != null) {
            // Link spans respond to taps only with LinkMovementMethod set.
            authorBioView.setMovementMethod(LinkMovementMethod.getInstance());
            authorBioView.setText(authorDescSpan);
            int visibility = authorDescSpan.length() > 0 ?
                    View.VISIBLE : View.GONE;
            authorBioView.setVisibility(visibility);
            // The key combines position and plain text to identify this block for selection.
            authorBioView.setKey(adapterHelper.createKey(pos, authorDescSpan.toString()));
        }
    }
}
