/*
 * Binds a HalfWidthContentItem that pairs a nested media item with text flowed around it in an
 * ArticleFlowableView, which must be the item view itself. The media part goes to the holder given
 * to the constructor. The text goes to an internal TextHolder built on the same flowable view.
 * Items of other types, or items with a nested object that is not media, are only logged at debug
 * level.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.util.Log;
import android.view.View;

import com.evrerel.flagship.features.articles.models.HalfWidthContentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.view.ArticleFlowableView;

public class SideHolder extends ArticleContentHolder {

    private static final String TAG = SideHolder.class.getSimpleName();
    private final ArticleFlowableView flowableView;
    private final ArticleContentHolder sideHolder;
    private final TextHolder textHolder;

    public SideHolder(final View itemView, final ArticleContentHolder sideHolder) {
        super(itemView);
        flowableView = (ArticleFlowableView) itemView;
        // TextHolder looks for its text view under the flowable view and falls back to a new,
        // detached SelectableTextView when none matches.
        textHolder = new TextHolder(flowableView);
        this.sideHolder = sideHolder;
    }

    @Override
    public void bind(Object obj, int position, AdapterHelper helper) {
        super.bind(obj, position, helper);
        if (obj instanceof HalfWidthContentItem) {
            HalfWidthContentItem halfWidthContentItem = (HalfWidthContentItem) obj;
            Object nestedItem = halfWidthContentItem.getObj();
            if (nestedItem instanceof MediaItem) {
                // The media item's float position is set on the view before the nested holder and
                // text are bound.
                flowableView.setFloatPosition(((MediaItem)nestedItem).getFloatPosition());
                sideHolder.bind(nestedItem, position, helper);
                // TextHolder builds its key from this row's position, so the flowed text is keyed
                // by the half-width row.
                textHolder.bind(halfWidthContentItem.getText(), position, helper);
                // The text is also set directly on the flowable view, in addition to the
                // TextHolder bind.
                flowableView.setText(halfWidthContentItem.getText());
            } else {
                Log.d(TAG, "Nested item is not a media item");
            }

        } else {
            Log.d(TAG, "Item is not a half width content item");
        }
    }
}
