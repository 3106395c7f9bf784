/*
 * Shows a label inflated from cell_label_view: a primary text and an optional secondary text in a
 * container whose horizontal gravity the caller supplies. setLabel resets the view when the label
 * has no text; otherwise it sets both texts with night-aware colours and, when the label has a
 * link and the context is a SectionActivity, makes a tap pass the link's URL to that activity's
 * openWeb.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.Link;
import com.lorvalor.android.sections.R;

/**
 * The label above a cell: its text and second text side by side in {@code label_text_container}. A label with a
 * link opens it when tapped.
 */
public class CellLabelView extends FrameLayout {

    private final LinearLayout container;
    private final TextView primary;
    private final TextView secondary;

    public CellLabelView(Context context) {
        this(context, null);
    }

    public CellLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view first, so the findViewById calls below can resolve
        // its children.
        inflate(context, R.layout.cell_label_view, this);
        container = findViewById(R.id.label_text_container);
        primary = findViewById(R.id.label_primary_text);
        secondary = findViewById(R.id.label_secondary_text);
    }

    public void setLabel(Label label, int gravity, boolean nightMode) {
        // Emptiness is judged on getText while the rows show getPrimaryText and getSecondaryText.
        if (label == null || TextUtils.isEmpty(label.getText())) {
            primary.setText(null);
            secondary.setVisibility(GONE);
            setOnClickListener(null);
            return;
        }
        // CENTER_VERTICAL is OR-ed in so both texts stay vertically centred whatever horizontal
        // gravity is passed.
        container.setGravity(gravity | Gravity.CENTER_VERTICAL);
        primary.setText(label.getPrimaryText());
        primary.setTextColor(ContextCompat.getColor(getContext(),
                nightMode ? R.color.sf_label_night : R.color.sf_label));
        if (TextUtils.isEmpty(label.getSecondaryText())) {
            secondary.setVisibility(GONE);
        } else {
            secondary.setVisibility(VISIBLE);
            secondary.setText(label.getSecondaryText());
            secondary.setTextColor(ContextCompat.getColor(getContext(),
                    nightMode ? R.color.sf_module_byline_night : R.color.sf_module_byline));
        }
        final Link link = label.getLink();
        // The instanceof check keeps the cast inside onClick from failing under any other context.
        if (link != null && getContext() instanceof SectionActivity) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SectionActivity) getContext()).openWeb(link.getUrl());
                }
            });
        } else {
            // An earlier setOnClickListener left the view clickable, so clickable is reset to stop
            // it consuming taps.
            setOnClickListener(null);
            setClickable(false);
        }
    }
}
