/*
 * Binds an embedded Instagram post: a preview image, a caption, the author's name, and for video
 * posts a play overlay and a tap handler. bind first chooses the image or video fields depending
 * on whether the item has video. It then loads the preview into the image view with Picasso and
 * shows the overlay only after a video preview loads. The caption, user name and photo slot each
 * hide when their text is missing or blank. unbind removes the item-wide click listener that bind
 * installs for videos.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.lorvalor.android.articles.R;

public class InstagramHolder extends ArticleContentHolder {

    private final TextView captionView;
    private final ImageView imageView;
    private final FrameLayout photoSlot;
    private final TextView userNameView;
    private final ImageView playOverLay;

    public InstagramHolder(View itemView) {
        super(itemView);
        playOverLay = (ImageView) itemView.findViewById(R.id.video_overlay);
        captionView = (TextView) itemView.findViewById(R.id.article_media_caption);
        userNameView = (TextView) itemView.findViewById(R.id.username);
        photoSlot = (FrameLayout) itemView.findViewById(R.id.photo_slot);
        imageView = (ImageView) itemView.findViewById(R.id.article_media_image);
    }

    @Override
    public void bind(final Object content, int pos, final AdapterHelper helper) {
        super.bind(content, pos, helper);

        final boolean isVideo;
        String imgUrl;
        CharSequence imgCaption;
        final InstagramPlayableItem contentItem = (InstagramPlayableItem) content;

        if (!contentItem.hasVideo()) {
            imgUrl = contentItem.getSurfaceUrl();
            imgCaption = helper.getCaption(contentItem.getImageCaption(), null);
            isVideo = false;
        } else {
            imgUrl = contentItem.getVideoImage();
            imgCaption = helper.getCaption(contentItem.getVideoCaption(), null);
            isVideo = true;
        }

        String userName = contentItem.getAuthorName();

        // Resetting the overlay before loading means a recycled view bound earlier to a video
        // never shows a stale overlay on an image post, or before the new preview arrives.
        playOverLay.setVisibility(View.GONE);

        // A whitespace-only URL such as "  " trims to length 0 and hides the whole photo slot
        // instead of starting a load.
        if (imgUrl != null && imgUrl.trim().length() > 0) {
            photoSlot.setVisibility(View.VISIBLE);
            Picasso.with(imageView.getContext()).load(imgUrl).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (isVideo) {
                        playOverLay.setVisibility(View.VISIBLE);
                    }
                }

                // A failed load leaves the overlay hidden, so a video without a preview shows no
                // play button, though the item still accepts the tap.
                @Override
                public void onError() {
                }
            });
        } else {
            photoSlot.setVisibility(View.GONE);
        }

        if (imgCaption != null && imgCaption.toString().trim().length() > 0) {
            captionView.setText(imgCaption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setVisibility(View.GONE);
        }

        // The name gets only the font-adjustment span and no appearance span, so its style comes
        // from the text view's own attributes.
        if (userName != null && userName.trim().length() > 0) {
            SpannableString spanString = SpannableString.valueOf(userName);
            spanString.setSpan(
                    new GlobalFontAdjustmentSpan(),
                    0,
                    spanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            userNameView.setText(spanString);
            userNameView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setVisibility(View.GONE);
        }

        if (isVideo) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler is looked up on each tap rather than at bind time, and
                    // index 0 is always passed along with the item.
                    if (helper.getArticleItemsClickProvider().getArticleItemsClick() != null) {
                        helper.getArticleItemsClickProvider().getArticleItemsClick().onVideoClicked(contentItem, 0);
                    }
                }
            });
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        itemView.setOnClickListener(null);
    }
}
