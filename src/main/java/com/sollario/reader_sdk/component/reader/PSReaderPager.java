/*
 * ViewPager for reader pages with the two constructors used in code and in XML layout inflation;
 * it adds no behaviour of its own.
 */
package com.sollario.reader_sdk.component.reader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The reader's pager of pages.
 */
public class PSReaderPager extends ViewPager {

    public PSReaderPager(Context context) {
        super(context);
    }

    public PSReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
