package com.evrerel.flagship.features.pagebuilder;

import android.view.Gravity;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Dimensions;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.Signature;

/** Grid and alignment helpers of the page builder. */
public final class ModelHelper {

    /** The grid's width in units: an item's widths say how many of them it takes. */
    public static final int MAX_WIDTH_IN_UNITS = 12;

    private ModelHelper() {
    }

    /**
     * The item's width in units for the screen size, at most the whole grid. An item without widths takes the whole
     * grid; a width given as 0 hides the item on that screen size.
     */
    public static int getItemWidthInUnits(Item item, ScreenSize screenSize) {
        Dimensions widths = item == null ? null : item.getWidths();
        if (widths == null) {
            return MAX_WIDTH_IN_UNITS;
        }
        Integer width = null;
        switch (screenSize == null ? ScreenSize.XSMALL : screenSize) {
            case XSMALL:
                width = widths.getXSmall();
                break;
            case SMALL:
                width = widths.getSmall();
                break;
            case MEDIUM:
                width = widths.getMedium();
                break;
            case LARGE:
                width = widths.getLarge();
                break;
            case XLARGE:
                width = widths.getXLarge();
                break;
        }
        if (width == null) {
            return MAX_WIDTH_IN_UNITS;
        }
        return Math.max(0, Math.min(MAX_WIDTH_IN_UNITS, width));
    }

    /** The pixel offsets of the unit borders of a grid width pixels wide: units + 1 values from 0 to width. */
    public static int[] getGridBorders(int width, int units) {
        int[] borders = new int[units + 1];
        for (int i = 0; i <= units; i++) {
            borders[i] = Math.round((float) width * i / units);
        }
        return borders;
    }

    public static int getGravity(Alignment alignment) {
        if (alignment == null) {
            return Gravity.START;
        }
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.END;
            case LEFT:
            case INHERIT:
            default:
                return Gravity.START;
        }
    }

    /** The gravity of the item's label: the label's alignment, else the feature's text alignment. */
    public static int getItemAlignment(Item item) {
        Label label = item.getLabel();
        if (label != null && label.getAlignment() != null && label.getAlignment() != Alignment.INHERIT) {
            return getGravity(label.getAlignment());
        }
        if (item instanceof Feature) {
            return getGravity(((Feature) item).getTextAlignment());
        }
        return Gravity.START;
    }

    /** A signature with neither byline nor timestamp shows nothing. */
    public static boolean isEmpty(Signature signature) {
        return signature == null
                || (isBlank(signature.getByLine()) && isBlank(signature.getTimestamp()));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
