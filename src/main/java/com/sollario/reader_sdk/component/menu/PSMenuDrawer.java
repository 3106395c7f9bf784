package com.sollario.reader_sdk.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The reader's settings drawer: a drawer layout whose menu slides in from the end edge. It counts
 * as open from openDrawer on (while it slides in too) until it is closed.
 */
public class PSMenuDrawer extends DrawerLayout {

    private boolean mOpened;

    public PSMenuDrawer(Context context) {
        this(context, null);
    }

    public PSMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                mOpened = false;
            }
        });
    }

    public void openDrawer() {
        mOpened = true;
        openDrawer(GravityCompat.END);
    }

    public void closeDrawer() {
        mOpened = false;
        closeDrawer(GravityCompat.END);
    }

    public boolean isDrawerOpen() {
        return mOpened || isDrawerOpen(GravityCompat.END);
    }
}
