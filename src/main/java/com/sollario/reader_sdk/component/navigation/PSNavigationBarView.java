package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The reader's navigation bar: items in three areas.
 */
public class PSNavigationBarView extends LinearLayout {

    /**
     * The areas of the bar.
     */
    public enum NavBar_Area {
        LEFT,
        MIDDLE,
        RIGHT
    }

    public PSNavigationBarView(Context context) {
        super(context);
    }

    public PSNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
