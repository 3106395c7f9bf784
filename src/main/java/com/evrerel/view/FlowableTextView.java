/*
 * A view that lays out its text as two StaticLayouts: a narrow one for the lines whose tops start
 * above the bottom of a box at one side, and a full-width one for the rest. The layouts are built
 * from the content width in onMeasure, or in onDraw if they are missing. relayout drops them when
 * the text, size, spacing, gravity, line limit or box changes. onDraw draws the narrow layout,
 * shifted past the box when the box floats left, then moves down by besideHeight and draws the
 * full-width layout. The two layouts share maxLines.
 */
package com.evrerel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * Text that flows around a box at its top corner (an image beside it): the lines next to the box are shortened,
 * the lines below it take the whole width.
 */
public class FlowableTextView extends View {

    /** Floating types of the obstruction: on the left or on the right of the text; 0 for none. */
    public static final int FLOAT_LEFT = -1;
    public static final int FLOAT_RIGHT = 1;

    /**
     * The constructor reads these attributes by index (0 for size, 1 for colour), so their order
     * must stay as it is.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    protected final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private int gravity = Gravity.START;
    private int obstructionWidth;
    private int obstructionHeight;
    private int floatingType;
    private float spacingAdd = 0f;
    private float spacingMult = 1f;
    private int maxLines = Integer.MAX_VALUE;
    private ColorStateList textColor = ColorStateList.valueOf(Color.BLACK);

    private Layout besideLayout;
    private Layout belowLayout;
    private int besideLeft;

    public FlowableTextView(Context context) {
        this(context, null);
    }

    public FlowableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.density = getResources().getDisplayMetrics().density;
        // 16sp is the size used when the attribute is not set.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            size = a.getDimension(0, size);
            ColorStateList color = a.getColorStateList(1);
            if (color != null) {
                textColor = color;
            }
        } finally {
            a.recycle();
        }
        paint.setTextSize(size);
        // This sets only the default colour; onDraw picks the colour of the current state.
        paint.setColor(textColor.getDefaultColor());
    }

    public void setText(CharSequence text) {
        // null becomes empty text, so later length checks never see null.
        this.text = text == null ? "" : text;
        relayout();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextGravity(int gravity) {
        // Layouts are rebuilt only when the gravity actually changes.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            relayout();
        }
    }

    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        paint.setColor(color);
        // A colour change doesn't move any lines, so a redraw is enough and no relayout is needed.
        invalidate();
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        relayout();
    }

    public TextPaint getPaint() {
        return paint;
    }

    public void setLineSpacing(float add, float mult) {
        spacingAdd = add;
        spacingMult = mult;
        relayout();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        relayout();
    }

    /**
     * The box the text flows around: its width and height, and on which side it floats (FLOAT_LEFT, FLOAT_RIGHT;
     * 0 or a zero size for none).
     */
    public void setFlowObstruction(int width, int height, int floatingType) {
        // Unchanged values skip the relayout.
        if (obstructionWidth != width || obstructionHeight != height || this.floatingType != floatingType) {
            obstructionWidth = width;
            obstructionHeight = height;
            this.floatingType = floatingType;
            relayout();
        }
    }

    /** Whether the text goes on below the box. */
    public boolean hasTextBelowBox() {
        // belowLayout is null, or holds no text, when all the text fits beside the box or the line
        // limit is used up there.
        return belowLayout != null && belowLayout.getText().length() > 0;
    }

    /**
     * Clearing both layouts makes the next measure or draw rebuild them; requestLayout is called
     * because the height may change.
     */
    private void relayout() {
        besideLayout = null;
        belowLayout = null;
        requestLayout();
        invalidate();
    }

    private Layout.Alignment alignment() {
        // Absolute gravity turns START and END into LEFT or RIGHT for the layout direction. RIGHT
        // maps to ALIGN_OPPOSITE, and LEFT or anything unmatched maps to ALIGN_NORMAL.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        if (horizontal == Gravity.RIGHT) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    private StaticLayout layout(CharSequence source, int start, int end, int width, int lines) {
        // The width is clamped to 0 or more, and an ellipsis is added only when a line limit is
        // set.
        return StaticLayout.Builder.obtain(source, start, end, paint, Math.max(0, width))
                .setAlignment(alignment())
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(false)
                .setMaxLines(lines)
                .setEllipsize(lines == Integer.MAX_VALUE ? null : TextUtils.TruncateAt.END)
                .build();
    }

    private void makeLayouts(int width) {
        // The text flows around the box only when a side is set, both sides of the box are
        // positive and the box is narrower than the content. A box 300 wide in 280 pixels of
        // content leaves the text at full width.
        boolean obstructed = floatingType != 0 && obstructionWidth > 0 && obstructionHeight > 0
                && obstructionWidth < width;
        if (!obstructed) {
            besideLeft = 0;
            besideLayout = null;
            belowLayout = layout(text, 0, text.length(), width, maxLines);
            return;
        }
        // All the text is laid out at the narrow width first, only to count how many lines start
        // above the box's bottom.
        StaticLayout beside = layout(text, 0, text.length(), width - obstructionWidth, maxLines);
        int lines = 0;
        // With 40-pixel lines and a box 100 high, lines start at 0, 40 and 80, all under 100, so 3
        // lines go beside the box.
        while (lines < beside.getLineCount() && beside.getLineTop(lines) < obstructionHeight) {
            lines++;
        }
        // end is the character offset just past the last line beside the box, and the full-width
        // layout starts there.
        int end = lines == 0 ? 0 : beside.getLineEnd(lines - 1);
        besideLeft = floatingType == FLOAT_LEFT ? obstructionWidth : 0;
        // The narrow layout is built again with only those characters and at most that many lines.
        besideLayout = lines == 0 ? null : layout(text, 0, end, width - obstructionWidth, lines);
        // The line limit is split between the layouts: with maxLines 5 and 3 lines beside, 2 are
        // left below. No limit stays no limit.
        int remaining = maxLines == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(0, maxLines - lines);
        // There is no layout below when no text is left or no lines are left.
        belowLayout = end >= text.length() || remaining == 0 ? null : layout(text, end, text.length(), width, remaining);
    }

    /**
     * When text continues below, it starts at the larger of the narrow layout's height and the box
     * height. A 120-pixel narrow layout next to a 100-pixel box gives 120, and an 80-pixel one
     * gives 100. With nothing below, the view can end above the box's bottom.
     */
    private int besideHeight() {
        if (besideLayout == null) {
            return 0;
        }
        // the text below starts under the box
        return belowLayout == null ? besideLayout.getHeight() : Math.max(besideLayout.getHeight(), obstructionHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the width is the text's single-line width plus padding.
            width = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + getPaddingLeft() + getPaddingRight();
        }
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        makeLayouts(contentWidth);
        int height = getPaddingTop() + getPaddingBottom() + besideHeight()
                + (belowLayout == null ? 0 : belowLayout.getHeight());
        // Empty text measures as padding only.
        if (text.length() == 0) {
            height = getPaddingTop() + getPaddingBottom();
        }
        // resolveSize keeps the height within what the parent allows.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layouts cleared by relayout without a new measure are rebuilt here from the current
        // width.
        if (besideLayout == null && belowLayout == null) {
            makeLayouts(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()));
        }
        // The colour of the current drawable state is applied on each draw, and the state is
        // passed to the paint for any spans that read it.
        paint.setColor(textColor.getColorForState(getDrawableState(), textColor.getDefaultColor()));
        paint.drawableState = getDrawableState();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (besideLayout != null) {
            canvas.save();
            canvas.translate(besideLeft, 0);
            besideLayout.draw(canvas);
            canvas.restore();
            // Moves down past the box, or past the narrow text if it is taller, so the full-width
            // text never overlaps the box.
            canvas.translate(0, besideHeight());
        }
        if (belowLayout != null) {
            belowLayout.draw(canvas);
        }
        canvas.restore();
    }
}
