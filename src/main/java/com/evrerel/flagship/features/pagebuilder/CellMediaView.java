/*
 * A ViewGroup stacking an image, a play icon centred over it and an optional caption beneath.
 * update sets the art width, aspect ratio, URL and play-icon visibility, and the other setters
 * adjust ratio and caption. onMeasure sizes the image as width by width/ratio, narrowing the width
 * by the art width's image fraction under an AT_MOST spec, and adds the caption's height when it
 * is shown.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.model.ArtWidth;
import com.evrerel.flagship.features.sections.model.Media;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * A story's art: the image at its aspect ratio (a play sign over a video's still), and its caption below when
 * captions are shown. Its width is the art width's share of the width it is given.
 */
public class CellMediaView extends ViewGroup {

    /**
     * Used as width/height whenever no positive ratio is set, giving a 3:2 image.
     */
    private static final float DEFAULT_ASPECT_RATIO = 1.5f;

    private final NetworkAnimatedImageView image;
    private final ImageView playIcon;
    private final TextView caption;
    private float aspectRatio;
    private boolean showCaption;
    private ArtWidth artWidth;

    public CellMediaView(Context context) {
        this(context, null);
    }

    public CellMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cell_media_view, this);
        image = findViewById(R.id.cell_media_image);
        playIcon = findViewById(R.id.cell_media_play);
        caption = findViewById(R.id.cell_media_caption);
    }

    /** Shows the media's image, loaded by the loader; the timestamp tells a new version of the same URL. */
    public void update(Media media, AnimatedImageLoader imageLoader, long timeStamp) {
        artWidth = media.getArtWidth();
        // Both branches do the same: only a positive media ratio replaces the stored one, so a
        // media with 0 keeps the previous ratio.
        if (aspectRatio <= 0 && media.getAspectRatio() > 0) {
            aspectRatio = media.getAspectRatio();
        } else if (media.getAspectRatio() > 0) {
            aspectRatio = media.getAspectRatio();
        }
        image.setImageUrl(media.getUrl(), imageLoader);
        playIcon.setVisibility(media.getVideo() != null ? VISIBLE : GONE);
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setCaption(String text) {
        caption.setText(text);
        // Both caption setters apply the same visibility rule, so they may be called in either
        // order.
        caption.setVisibility(showCaption && !TextUtils.isEmpty(text) ? VISIBLE : GONE);
    }

    public void setShowCaption(boolean show) {
        showCaption = show;
        caption.setVisibility(show && !TextUtils.isEmpty(caption.getText()) ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec);
        int width = available;
        // The share applies only under AT_MOST; an EXACTLY spec keeps the full width. With 1000px
        // available and a fraction of 0.5 the width is 500px.
        if (artWidth != null && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = Math.round(available * artWidth.getImageFraction());
        }
        float ratio = aspectRatio > 0 ? aspectRatio : DEFAULT_ASPECT_RATIO;
        // Width 500 at the default ratio 1.5 gives an image height of 333.
        int imageHeight = Math.round(width / ratio);
        image.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        // AT_MOST bounds keep the icon within the image's size.
        playIcon.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
        int height = imageHeight;
        if (caption.getVisibility() != GONE) {
            caption.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += caption.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int imageHeight = image.getMeasuredHeight();
        image.layout(0, 0, width, imageHeight);
        int pw = playIcon.getMeasuredWidth();
        int ph = playIcon.getMeasuredHeight();
        // Centres the icon over the image: width 500 and an icon 100 wide give left 200 and right
        // 300.
        playIcon.layout((width - pw) / 2, (imageHeight - ph) / 2, (width + pw) / 2, (imageHeight + ph) / 2);
        if (caption.getVisibility() != GONE) {
            caption.layout(0, imageHeight, width, imageHeight + caption.getMeasuredHeight());
        }
    }

    View getImageView() {
        return image;
    }
}
