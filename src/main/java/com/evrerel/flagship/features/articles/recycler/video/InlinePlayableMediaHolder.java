/*
 * Binds an inline video entry of an article list. It pads the row from the item's optional dip
 * values, shows a preview image and a styled caption, and on tap hands the video to the shared
 * player kept by the application's VideoManager. That one player frame moves between holders:
 * displayVideo detaches it from its current parent, tags it with this holder's item id and adds it
 * here. A later bind reattaches the frame when its tag matches this item id, so a recycled row
 * keeps its playing video.
 */
package com.evrerel.flagship.features.articles.recycler.video;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.VideoData;
import com.evrerel.flagship.features.articles.recycler.AdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentHolder;
import com.evrerel.flagship.features.posttv.VideoManager;
import com.evrerel.flagship.features.posttv.listeners.PostTvApplication;
import com.evrerel.flagship.features.posttv.model.Video;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class InlinePlayableMediaHolder extends ArticleContentHolder {

    private final FrameLayout mVideoContainer;
    private final TextView mVideoCaption;
    /**
     * Not final, unlike the other views; getImageView returns it.
     */
    private CenterDrawableNetworkAnimatedImageView mImageView;

    public InlinePlayableMediaHolder(final View itemView) {
        super(itemView);

        mVideoContainer = itemView.findViewById(R.id.video_container);
        mVideoCaption = itemView.findViewById(R.id.video_caption);
        mImageView = itemView.findViewById(R.id.video_media_image);
    }

    /**
     * Tapping does nothing unless the application context is a PostTvApplication. Otherwise the
     * item's VideoData is copied into a Video with no headline and no category, handed to the
     * manager, and the player frame is pulled into this row under getItemId().
     */
    private void playVideo(final VideoData videoItem) {
        Context context = itemView.getContext().getApplicationContext(); // get application context
        if (context instanceof PostTvApplication) {

            final VideoManager videoManager = ((PostTvApplication) context).getVideoManager();
            videoManager.initMedia(new Video.Builder()
                    .setId(videoItem.videoUrl)
                    .setShareUrl(videoItem.videoShareUrl).setHeadline(null) // showing no text
                    .setDuration(videoItem.duration).setIsLive(videoItem.isLive)
                    .setPageName(videoItem.pageName).setVideoName(videoItem.videoTitle)
                    .setVideoSection(videoItem.contentSubSection)
                    .setVideoSource(videoItem.contentSource)
                    .setVideoCategory(null).setShouldPlayAds(videoItem.isPlayAds)
                    .setContentId(videoItem.contentId)
                    .setSubtitleUrl(videoItem.subtitlesUrl) // closed captioning subtitle url
                    .setAdTagUrl(videoItem.adTagUrl)
                    .setFallbackUrl(videoItem.fallbackURL).setSource(videoItem.getSource()).build());

            displayVideo(videoManager, getItemId());
        }
    }

    /**
     * Sets the container height to 30% of the display height in portrait and of the display width
     * otherwise. For example, a 1920 px tall portrait display gives 576 px. Nothing changes when
     * the context is not an AppCompatActivity or the container has no layout params yet.
     */
    private void setFixedHeight() {
        DisplayMetrics display = new DisplayMetrics();
        if (itemView.getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(display);
            ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();

            if (params != null) {
                int orientation = itemView.getContext().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.height = (int) (display.heightPixels * 0.3);
                } else {
                    params.height = (int) (display.widthPixels * 0.3);
                }
            }
        }
    }

    private void setImagePreviewForVideo(final VideoData videoData, final AnimatedImageLoader imageLoader) {
        // Clears any load listener left from an earlier bind before the new URL is set on the
        // reused view.
        mImageView.setImageLoadListener(null);
        // A preview width of zero or less means the image width is not capped.
        mImageView.setMaxWidth(videoData.getPreviewWidth() > 0 ? videoData.getPreviewWidth() : Integer.MAX_VALUE);
        mImageView.setImageUrl(videoData.getVideoImage(), imageLoader);
        // The listener captures this bind's VideoData, so each rebind replaces the video that a
        // tap will play.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playVideo(videoData);
            }
        });
        mImageView.setShowCenterDrawable(true);
    }

    private void setVideoCaption(final InlinePlayableMediaContentItem contentItem, final AdapterHelper adapterHelper) {
        // The caption view may be absent from the layout, in which case no caption is shown.
        if (mVideoCaption != null) {
            final CharSequence videoCaption = contentItem.getVideoItem().getVideoCaption();
            // A null caption hides the view with GONE, so a recycled row never shows an earlier
            // item's text.
            if (videoCaption != null) {
                mVideoCaption.setVisibility(View.VISIBLE);

                // Both spans cover the whole caption, from 0 to its length, and are exclusive at
                // both ends.
                final SpannableStringBuilder captionTextForDisplay = new SpannableStringBuilder(videoCaption);
                // Apply font family and font style
                captionTextForDisplay
                        .setSpan(new WpTextAppearanceSpan(itemView.getContext(), adapterHelper
                                .getVideoCaptionStyle()), 0, videoCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // apply GlobalFontAdjustmentSpan
                captionTextForDisplay.setSpan(new GlobalFontAdjustmentSpan(), 0, videoCaption.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // apply font color for a night/regular mode
                mVideoCaption.setTextColor(ContextCompat.getColor(itemView.getContext(),
                        adapterHelper.isNightMode() ? R.color.articles_main_text_color_night_mode
                                : R.color.articles_main_text_color));

                mVideoCaption.setText(captionTextForDisplay);
            } else {
                mVideoCaption.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(final Object object, int position, final AdapterHelper adapterHelper) {
        final InlinePlayableMediaContentItem contentItem = (InlinePlayableMediaContentItem) object;
        if (contentItem != null) {

            if (contentItem.getVideoItem() != null && contentItem.getVideoItem().videoUrl != null) {
                // Set top/bottom padding
                final Context context = itemView.getContext();
                final Resources resources = context.getResources();
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                // A null top padding falls back to the dimension resource. Otherwise the value is
                // taken as dip and converted, so 16 dip at density 2.0 gives 32 px. Bottom padding
                // follows the same rule with its own resource.
                int topPadding =
                        contentItem.getTopPadding() == null ? resources
                                .getDimensionPixelSize(R.dimen.article_media_top_padding) : (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentItem.getTopPadding(), displayMetrics);

                int bottomPadding =
                        contentItem.getBottomPadding() == null ? resources
                                .getDimensionPixelSize(R.dimen.article_media_padding) : (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, contentItem.getBottomPadding(), displayMetrics);

                itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), bottomPadding);

                setImagePreviewForVideo(contentItem.getVideoItem(), adapterHelper.getImageLoader());
                setVideoCaption(contentItem, adapterHelper);

                // Reattach the player if it was last shown for this item
                final Context videoContext = context.getApplicationContext(); // get application context
                if (videoContext instanceof PostTvApplication) {
                    final VideoManager videoManager = ((PostTvApplication) videoContext).getVideoManager();
                    final FrameLayout playerFrame = videoManager.getPlayerFrame();
                    final Object videoTag = playerFrame.getTag();
                    // The frame's tag is written only by displayVideo as a Long item id. A tag
                    // that is missing or of another type never matches, so no reattach happens.
                    if (videoTag instanceof Long) {
                        if ((long) videoTag == getItemId()) {
                            displayVideo(videoManager, getItemId());
                        }
                    }
                }

                // Runs last, after the content is set, and only on the path where the video has a
                // URL.
                setFixedHeight();
            }
        }
    }

    /**
     * The tag identifies the row that owns the frame, and bind compares it with getItemId().
     * Sticky mode is turned off and the frame removed from its old parent before it is added here,
     * since a view can have only one parent.
     */
    public void displayVideo(final VideoManager videoManager, long tag) {
        final FrameLayout playerFrame = videoManager.getPlayerFrame();
        if (playerFrame.getParent() != mVideoContainer) { // Only attach the player frame if it isn't already here
            videoManager.setIsStickyPlayer(false);
            videoManager.removePlayerFrame();
            playerFrame.setTag(Long.valueOf(tag));
            mVideoContainer.addView(playerFrame);
        }
    }

    public CenterDrawableNetworkAnimatedImageView getImageView() {
        return mImageView;
    }

    /**
     * Releases the application's VideoManager when this row is unbound. This is skipped when the
     * application is not a PostTvApplication.
     */
    @Override
    public void unbind() {
        final Context context = itemView.getContext().getApplicationContext(); // get application context
        if (context instanceof PostTvApplication) {
            ((PostTvApplication) context).releaseVideoManager();
        }
    }
}
