/*
 * A View that sizes itself as a border line. Horizontal, it fills the offered width, and its
 * height is the style's thickness plus a bottom space. Vertical, it has a fixed width and fills
 * the offered height. All sizes come from styled attributes read once in the constructor, and
 * setup picks the orientation and style and asks for a new measure. Until setup is called,
 * horizontal is false and the view measures as vertical.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.lorvalor.android.sections.R;

public class CellBorderView extends View {

    private final int borderSizeNone;
    private final int borderSizeHairline;
    private final int borderSizeHairlineTopTable;
    private final int borderSizeHairlineThick;
    private final int borderSizeOpposite;
    private final int borderBottomSpace;

    private BorderStyle borderStyle;
    private boolean horizontal;

    public CellBorderView(Context context) {
        this(context, null);
    }

    public CellBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default style attribute and resource are passed as 0, so values come from attrs and the
        // theme. Absent attributes fall back to the getter defaults: 0 for the thicknesses, 1 px
        // for the vertical width and 50 px for the bottom space.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CellBorderView, 0, 0);

        try {
            borderSizeNone = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_none, 0);
            borderSizeHairline = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_hairline, 0);
            borderSizeHairlineTopTable = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_hairline_top_table, 0);
            borderSizeHairlineThick = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_border_size_thick, 0);
            borderSizeOpposite = a.getDimensionPixelSize(R.styleable.CellBorderView_vertical_size, 1);
            borderBottomSpace = a.getDimensionPixelSize(R.styleable.CellBorderView_bottom_space, 50);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }
    }

    /**
     * A null style or an unlisted constant gives 0, but NONE has its own attribute, so its
     * thickness can be non-zero.
     */
    private int getHeight(BorderStyle borderStyle) {
        if (borderStyle == null) {
            return 0;
        }
        switch (borderStyle) {
            case BORDER_BOTTOM_STYLE_NONE:
                return borderSizeNone;
            case BORDER_BOTTOM_STYLE_HAIRLINE:
                return borderSizeHairline;
            case BORDER_BOTTOM_STYLE_HAIRLINE_TOP_TABLE:
                return borderSizeHairlineTopTable;
            case BORDER_BOTTOM_STYLE_THICK:
                return borderSizeHairlineThick;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs, but setMeasuredDimension then replaces its result. Only the size
        // of each MeasureSpec is used and its mode is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        if (horizontal) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: HAIRLINE sized at 1 px with the default 50 px space measures 51 px tall.
            height = getHeight(borderStyle) + borderBottomSpace;
        } else {
            width = borderSizeOpposite;
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public void setup(BorderStyle borderStyle, boolean horizontal) {
        this.horizontal = horizontal;
        this.borderStyle = borderStyle;
        // The measured size depends on both fields, so a layout pass is requested as well as a
        // redraw.
        invalidate();
        requestLayout();
    }
}
