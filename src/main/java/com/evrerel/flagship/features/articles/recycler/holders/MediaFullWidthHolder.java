/*
 * Binds a media item into a full-width article row: an optional type title, a link button, a
 * network image sized to the item's aspect ratio, a photo credit, and a caption that collapses to
 * one line with a More/Less toggle. bind hides every part and returns early when the object is not
 * a MediaItem. The caption flow spans several calls. bind sets the full text, and a one-shot
 * layout listener measures it. truncateCaption cuts it and stores the hidden rest in
 * remainingCaption. The caption click listener rebuilds the full or cut text from captionText and
 * remainingCaption. unbind clears the row and link button click listeners.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

public class MediaFullWidthHolder extends ArticleContentViewHolder {

    private final View typePanel;
    private final View graphicButton;
    private final TextView titleView;
    private final ProportionalLayout mediaSlotView;
    private final NetworkAnimatedImageView imageView;
    private final TextView captionView;
    private final TextView photoCreditView;
    /**
     * Text hidden by the latest cut; empty until a caption is cut, and null if truncateCaption ran
     * before the caption had a layout.
     */
    private String remainingCaption = "";
    /**
     * Visible head kept by truncateCaption, without the ellipsis or marker; the Show More branch
     * joins it with remainingCaption.
     */
    private String captionText = "";
    private SpannableStringBuilder photoCreditString;

    public MediaFullWidthHolder(final View itemView) {
        super(itemView);
        typePanel = itemView.findViewById(R.id.article_media_type_panel);
        graphicButton = itemView.findViewById(R.id.article_media_graphic_btn);
        titleView = (TextView) itemView.findViewById(R.id.article_media_type_title);
        mediaSlotView = (ProportionalLayout) itemView.findViewById(R.id.article_media_slot);
        imageView = (NetworkAnimatedImageView) itemView.findViewById(R.id.article_media_image);
        captionView = (TextView) itemView.findViewById(R.id.article_media_caption);
        photoCreditView = (TextView) itemView.findViewById(R.id.article_photo_credit_text);
        // The overlay and logo are hidden once here; bind does not touch them again.
        ImageView videoOverlay = (ImageView) itemView.findViewById(R.id.video_overlay);
        final ImageView videologo = (ImageView) itemView.findViewById(R.id.logo);
        videoOverlay.setVisibility(View.GONE);
        videologo.setVisibility(View.GONE);
    }

    /**
     * Both spans cover the whole given text with SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later,
     * such as the More or Less marker, gets neither span.
     */
    private SpannableStringBuilder setCaptionSyle(final String captionText, final int style) {
        SpannableStringBuilder holder = new SpannableStringBuilder(captionText);
        holder.setSpan(new WpTextAppearanceSpan(captionView.getContext(), style), 0,
                holder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setSpan(new GlobalFontAdjustmentSpan(), 0, holder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return holder;
    }

    // Cuts the caption to its visible lines, appends a "More" marker and returns the hidden rest.
    private String truncateCaption(TextView captionTextview, final RecyclerAdapterHelper helper) {
        // Without a layout the view has not been measured, so nothing is cut and null is returned.
        if(captionTextview.getLayout() != null) {
            // Offset just past the last allowed line; callers set max lines to 1 first, so this is
            // the end of the first line.
            int lineEnd = captionTextview.getLayout().getLineEnd(captionTextview.getMaxLines() - 1);
            // The cut point backs off ten characters from the line end, or to the start when the
            // line is shorter. A line end of 35 cuts at 25; a line end of 6 sets toIndex to 6 and
            // cuts at 0.
            int toIndex = 10;
            if(lineEnd - toIndex < 0){
                toIndex = lineEnd;
            }
            // The rest runs from the cut point to the end of the current text, so it also holds
            // the characters backed off from the visible line.
            CharSequence remainingCaption = captionTextview.getText().subSequence(lineEnd - toIndex, captionTextview.getText().toString().length());
            captionText = captionTextview.getText().subSequence(0, lineEnd - toIndex).toString();

            // The head plus an ellipsis is parsed as HTML and flattened with toString before the
            // caption style is applied.
            SpannableStringBuilder holder = setCaptionSyle(
                    Html.fromHtml(captionText + "<font color='#787878'>...</font>").toString(),
                    helper.getImageCaptionStyle());
            int lessColor = captionTextview.getResources().getColor(R.color.list_label_bg);
            // The More marker is appended after the styled head, so the whole-text spans from
            // setCaptionSyle do not reach it.
            SpannableStringBuilder spannedText = holder.append(Html.fromHtml("<font color=" + lessColor + "> More</font>"));
            captionTextview.setText(spannedText);
            return remainingCaption.toString();
        }
        return null;
    }

    @Override
    public void bind(Object obj, final int position, final RecyclerAdapterHelper helper) {
        super.bind(obj, position, helper);
        // For any other object type, the button, panel, media slot, caption and credit are hidden,
        // and only the title text is cleared.
        if (!(obj instanceof MediaItem)) {
            if (graphicButton != null) {
                graphicButton.setVisibility(View.GONE);
            }
            if (typePanel != null) {
                typePanel.setVisibility(View.GONE);
            }
            titleView.setText(null);
            mediaSlotView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            photoCreditView.setVisibility(View.GONE);
            return;
        }
        final MediaItem mediaItem = (MediaItem) obj;
        final Context context = itemView.getContext();
        String title = null;
        String caption = null;
        String url = mediaItem.getSurfaceUrl();
        String linkUrl = mediaItem.getLinkUrl();

        // A title is picked only when the item asks for one. Type "video" gets the video label and
        // any other type gets the graphic label; otherwise title stays null.
        if (mediaItem.shouldShowTitle()) {
            if ("video".equals(mediaItem.getType())) {
                title = context.getString(R.string.article_inline_title_video);
            } else {
                title = context.getString(R.string.article_inline_title_graphic);
            }
        }

        // Cleared first so that, in a layout without a type panel, only a gallery title set below
        // can show.
        titleView.setText("");
        if (graphicButton != null) {
            // The button shows only with a link URL; the listener is set either way and hands
            // linkUrl to the article click handler.
            graphicButton.setVisibility(linkUrl == null ? View.GONE : View.VISIBLE);
            graphicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.getArticleItemsClickProvider().getArticleItemsClick().onLinkClick(linkUrl);
                }
            });
        }

        // With a type panel, the chosen title goes in it and the panel hides when title is null.
        // Without one, only a GalleryParentItem's own title is used, and the title view hides when
        // its text stays empty.
        if (typePanel != null) {
            typePanel.setVisibility(title != null ? View.VISIBLE : View.GONE);

            if (title != null) {
                titleView.setText(helper.getInlineTitle(title));
            }
        } else {
            if(mediaItem instanceof GalleryParentItem) {
                titleView.setText(helper.getInlineTitle(((GalleryParentItem) mediaItem).getTitle()));
            }
            titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        }

        // A null or empty credit hides the credit view; otherwise the credit gets the photo credit
        // style.
        if (!TextUtils.isEmpty(mediaItem.getPhotographercredit())) {
            SpannableStringBuilder photoCredit = setCaptionSyle(mediaItem.getPhotographercredit(), helper.getPhotoCreditStyle());
            photoCreditView.setVisibility(View.VISIBLE);
            photoCreditView.setText(photoCredit);
        } else{
            photoCreditView.setVisibility(View.GONE);
        }

        // A null result from the helper hides the caption view below.
        final CharSequence finalCaption = helper.getCaption(mediaItem.getImageCaption(), caption);
        // A null, empty or whitespace-only URL hides the media slot. Otherwise the image loads
        // through the helper's loader, and the slot takes the item's width and height as its
        // ratio.
        if (url != null && url.trim().length() > 0) {
            imageView.setImageLoadListener(new NetworkAnimatedImageView.ImageLoadListener() {
                @Override
                public void onImageLoad() {
                    // After the image loads, the slot's width is switched to WRAP_CONTENT.
                    mediaSlotView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                }
            });
            imageView.setImageUrl(url, helper.getImageLoader());
            mediaSlotView.setVisibility(View.VISIBLE);
            helper.setMediaSlotAspectRatio(mediaItem.getImageWidth(), mediaItem.getImageHeight(), mediaSlotView);
        } else {
            mediaSlotView.setVisibility(View.GONE);
        }

       if (finalCaption != null) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(finalCaption);
            // Line count is known only after layout, so measuring waits for the next global layout
            // pass. The listener removes itself first so it runs once.
            captionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    captionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // With one line allowed, a caption laid out over more than one line is cut and
                    // made clickable. A one-line caption is reset to its full text and made not
                    // clickable.
                    captionView.setMaxLines(1);
                    if(captionView.getLineCount() > 1){
                        remainingCaption = truncateCaption(captionView, helper);
                        captionView.setClickable(true);
                    } else {
                        captionView.setText(finalCaption);
                        captionView.setClickable(false);
                    }
                }
            });
        } else {
            captionView.setVisibility(View.GONE);
        }

        // Set a "clicked" listener on the item view for interactivity
        if (!TextUtils.isEmpty(url)) {
            MediaOnClickListener listener;
            if (mediaItem instanceof GalleryParentItem) {
                listener = new MediaOnClickListener(mediaItem,
                        helper.getArticleItemsClickProvider());
            } else {
                listener = new MediaOnClickListener(mediaItem,
                        helper.getArticleItemsClickProvider());
            }
            itemView.setOnClickListener(listener);
        } else {
            itemView.setOnClickListener(null);
        }

        // A new listener is made on each bind, so the toggle starts collapsed for every bound
        // item.
        captionView.setOnClickListener(new View.OnClickListener() {
            int toggleState = 0; // 0 - Show More 1 - Show Less

            @Override
            public void onClick(View v) {
                if(toggleState == 0) { //Show More
                    // Expanding lifts the line limit and rebuilds the text from the stored head
                    // and rest, which brings back the characters cut before the ellipsis. A Less
                    // marker follows outside the styled spans.
                    captionView.setMaxLines(Integer.MAX_VALUE);
                    String text = captionText + remainingCaption;
                    SpannableStringBuilder holder = setCaptionSyle(text, helper.getImageCaptionStyle());
                    final int lessColor = context.getResources().getColor(R.color.list_label_bg);
                    SpannableStringBuilder spannedText = holder.append(Html.fromHtml("<font color=" + lessColor + "> Less</font>"));
                    captionView.setText(spannedText);
                    toggleState++;
                } else {  //Show Less
                    // Collapsing restores the full caption and the one-line limit, then cuts
                    // again. The return value is dropped, so remainingCaption keeps the rest from
                    // the earlier cut.
                    captionView.setText(finalCaption);
                    captionView.setMaxLines(1);
                    truncateCaption(captionView, helper);
                    toggleState = 0;
                }
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();
        itemView.setOnClickListener(null);
        if (graphicButton != null) {
            graphicButton.setOnClickListener(null);
        }
    }
}
