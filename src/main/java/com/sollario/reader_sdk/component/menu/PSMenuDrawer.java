package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The reader's settings drawer: a drawer layout whose menu slides in from the end edge.
 */
public class PSMenuDrawer extends DrawerLayout {

    public PSMenuDrawer(Context context) {
        super(context);
    }

    public PSMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openDrawer() {
        openDrawer(GravityCompat.END);
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.END);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(GravityCompat.END);
    }
}
