package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;

import java.util.ArrayList;
import java.util.List;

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

    private boolean mLoaded;

    /** Marks the bar as set up: a loaded bar shows, one that is still loading stays hidden. */
    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
        setVisibility(loaded ? VISIBLE : INVISIBLE);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Lays out a config's items, left, middle then right, each as its current state's label.
     */
    public void setup(IConfigNavigationBar config) {
        removeAllViews();
        PSConfigNavigationBarItems items = config != null ? config.getItems() : null;
        if (items != null) {
            List<IConfigItem> all = new ArrayList<>();
            if (items.left != null) all.addAll(items.left);
            if (items.middle != null) all.addAll(items.middle);
            if (items.right != null) all.addAll(items.right);
            for (IConfigItem item : all) {
                PSConfigItemState state = item != null ? item.getCurrentConfigItemState() : null;
                if (state == null || state.hidden) {
                    continue;
                }
                TextView label = new TextView(getContext());
                label.setText(state.label);
                label.setPadding(16, 16, 16, 16);
                addView(label);
            }
        }
        setLoaded(true);
    }
}
