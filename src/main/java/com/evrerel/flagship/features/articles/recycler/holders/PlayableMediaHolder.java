/*
 * Binds a PlayableMediaItem as a video preview row. It shows a video type label, a network preview
 * image sized to the item's preview dimensions, a play overlay that appears only after the image
 * loads, and a caption. Tapping the row passes the item and 0L to the article click handler's
 * onVideoClicked. unbind only clears the row click listener.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

public class PlayableMediaHolder extends ArticleContentViewHolder {

    private final View typePanel;
    private final ProportionalLayout mediaSlotView;
    private final NetworkAnimatedImageView imageView;
    private final TextView captionView;
    private final TextView titleView;
    private final ImageView playOverLay;

    public PlayableMediaHolder(final View itemView) {
        super(itemView);
        typePanel = itemView.findViewById(R.id.article_media_type_panel);
        mediaSlotView = (ProportionalLayout) itemView.findViewById(R.id.article_media_slot);
        imageView = (NetworkAnimatedImageView) itemView.findViewById(R.id.article_media_image);
        captionView = (TextView) itemView.findViewById(R.id.article_media_caption);
        titleView = (TextView) itemView.findViewById(R.id.article_media_type_title);
        playOverLay = (ImageView) itemView.findViewById(R.id.video_overlay);
        // The logo is hidden once here, and bind does not touch it.
        final ImageView videologo = (ImageView) itemView.findViewById(R.id.logo);
        videologo.setVisibility(View.GONE);
    }

    @Override
    public void bind(Object obj, final int position, final RecyclerAdapterHelper helper) {
        super.bind(obj, position, helper);
        // Precondition: obj must be a PlayableMediaItem; any other type throws ClassCastException
        // here.
        final PlayableMediaItem playableMediaContentItem = (PlayableMediaItem) obj;
        final Context context = itemView.getContext();

        String imagePrefix = null;
        String title = null;
        String videoImage = playableMediaContentItem.getVideoImage();

        CharSequence videoCaption = playableMediaContentItem.getVideoCaption();

        // The title is always the video label. With a type panel it is shown there; without one,
        // it becomes a prefix of the title plus a colon and space, which is passed to getCaption.
        title = context.getString(R.string.article_inline_title_video);
        if (typePanel != null) {
            typePanel.setVisibility(View.VISIBLE);
            titleView.setText(helper.getInlineTitle(title));
        } else if (title != null) {
            imagePrefix = title + ": ";
        }

        // The overlay is hidden before each bind and shown from the load callback, so it appears
        // only once a preview image has loaded.
        playOverLay.setVisibility(View.GONE);
        imageView.setImageLoadListener(new NetworkAnimatedImageView.ImageLoadListener() {
            @Override
            public void onImageLoad() {
                playOverLay.setVisibility(View.VISIBLE);
                // After loading, the slot width is switched to WRAP_CONTENT, as in the full-width
                // media row.
                mediaSlotView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
        });

        // Only a non-null, non-empty preview URL loads an image and sizes the slot by previewWidth
        // and previewHeight; otherwise the slot is hidden.
        if (videoImage != null && videoImage.length() > 0) {
            imageView.setImageUrl(videoImage, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
            helper.setMediaSlotAspectRatio(playableMediaContentItem.getPreviewWidth(),
                    playableMediaContentItem.getPreviewHeight(), mediaSlotView);

        } else {
            mediaSlotView.setVisibility(View.GONE);
        }
        // The prefix is null when a type panel shows the title, so only the caption itself is
        // passed. A null result hides the caption view.
        final CharSequence finalCaption = helper.getCaption(videoCaption, imagePrefix);
        if (finalCaption != null) {
            captionView.setText(finalCaption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.getArticleItemsClickProvider().getArticleItemsClick().onVideoClicked(playableMediaContentItem, 0L);
            }
        });
    }

    @Override
    public void unbind() {
        itemView.setOnClickListener(null);
    }
}
