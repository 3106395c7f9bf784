/*
 * Displays a gallery's title as styled, selectable text. bind extracts the title only from a
 * GalleryTitleModel; null content, another type or an empty title hides the view. Otherwise one
 * appearance span from the helper's gallery-title style covers the whole text before it is shown.
 * No key is set on the view here, unlike the quote and byline holders in this package.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class GalleryTitleHolder extends ArticleContentViewHolder {

    private final SelectableTextView galleryTitleView;

    public GalleryTitleHolder(View itemView) {
        super(itemView);
        galleryTitleView = (SelectableTextView) itemView.findViewById(R.id.article_gallery_title);
    }

    @Override
    public void bind(Object content, int position, RecyclerAdapterHelper helper) {
        String galleryTitle = (content instanceof GalleryTitleModel) ? ((GalleryTitleModel) content).getContent() : null;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // The else branch matters for recycled views: without it, a view last bound to a titled
        // gallery would keep showing that old title.
        if(galleryTitle != null && galleryTitle.length() > 0) {
            stringBuilder.append(galleryTitle);
            stringBuilder.setSpan(
                    new WpTextAppearanceSpan(galleryTitleView.getContext(), helper.getGalleryTitleStyle()),
                    0, galleryTitle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            galleryTitleView.setText(stringBuilder);
            galleryTitleView.setVisibility(View.VISIBLE);
        } else {
            galleryTitleView.setVisibility(View.GONE);
        }
    }

}
