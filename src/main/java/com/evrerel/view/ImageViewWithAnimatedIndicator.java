/*
 * Draws a turning grey arc over a network image until that image has loaded. setImageUrl decides
 * whether the arc is wanted and clears loaded. onDraw draws the arc and schedules the next frame
 * while the arc is still needed. The listener set in the constructor sets loaded and redraws,
 * which ends that loop.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

/** A network image that, when asked, shows a turning arc while its image loads. */
public class ImageViewWithAnimatedIndicator extends NetworkAnimatedImageView {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private boolean showIndicator;
    private boolean loaded;

    public ImageViewWithAnimatedIndicator(Context context) {
        this(context, null);
    }

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewWithAnimatedIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setImageLoadListener(() -> {
            loaded = true;
            invalidate();
        });
    }

    /** Loads the image of url (none for null); while it loads, the indicator turns if showIndicator. */
    public void setImageUrl(String url, AnimatedImageLoader imageLoader, boolean showIndicator) {
        this.showIndicator = showIndicator && url != null && !url.isEmpty();
        // Cleared for each new url, so a row reused for another image shows the indicator again.
        loaded = false;
        setImageUrl(url, imageLoader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showIndicator || loaded) {
            return;
        }
        // The arc's radius is a quarter of the shorter side: a 200 by 100 view gets a 50 by 50 px
        // box around its centre.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arc.set(cx - size, cy - size, cx + size, cy + size);
        // The arc makes one full turn each second: at uptime 1250 ms it starts at 250 × 0.36 = 90
        // degrees and spans 270.
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(arc, start, 270, false, indicatorPaint);
        // Asks for another frame, so the arc keeps turning until loaded or showIndicator stops it.
        postInvalidateOnAnimation();
    }
}
