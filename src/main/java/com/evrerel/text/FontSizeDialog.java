/*
 * A dialog that lets the reader pick a text-size step of GlobalFontAdjustmentSpan, either from a
 * list of radio rows or with a seek bar. A list position and the bar progress are both the step
 * minus MIN_ADJUSTMENT. Every choice goes through choose, which clamps the step, brings both
 * controls to it and tells the listener.
 */
package com.evrerel.text;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The text size chooser: the four sizes as a list, and a bar from smaller to larger. The size chosen goes to the
 * listener at once.
 */
public class FontSizeDialog extends Dialog {

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int adjustment);
    }

    /**
     * Labels are indexed by position, from 0 for the smallest step. The four labels match the four
     * steps from -1 to 2.
     */
    private static final int[] LABELS = {R.string.font_size_multiplier_1, R.string.font_size_multiplier_2,
            R.string.font_size_multiplier_3, R.string.font_size_multiplier_4};

    private final OnFontSizeChangedListener listener;
    private final boolean cancelableOutside;
    /**
     * Holds a step (from MIN_ADJUSTMENT to MAX_ADJUSTMENT), not a list position.
     */
    private int adjustment;
    private ListView list;
    private SeekBar bar;

    public FontSizeDialog(Context context, int themeResId, boolean cancelableOutside, OnFontSizeChangedListener listener,
                          int adjustment) {
        super(context, themeResId);
        this.listener = listener;
        this.cancelableOutside = cancelableOutside;
        this.adjustment = adjustment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_size);
        setCanceledOnTouchOutside(cancelableOutside);
        list = findViewById(R.id.list);
        bar = findViewById(R.id.font_size_bar);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getContext().getString(LABELS[i]);
        }
        list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.font_size_row_item, R.id.text, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when the list offers one. The radio is on only for the row of
                // the current step, so step 1 lights position 2.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.font_size_row_item, parent, false);
                ((TextView) row.findViewById(R.id.text)).setText(getItem(position));
                ((ImageView) row.findViewById(R.id.selector_icon)).setImageResource(
                        position == adjustment - GlobalFontAdjustmentSpan.MIN_ADJUSTMENT
                                ? R.drawable.radio_button_on : R.drawable.radio_button_off);
                return row;
            }
        });
        // Position 0 becomes step -1, position 3 becomes step 2.
        list.setOnItemClickListener((parent, view, position, id) -> choose(position + GlobalFontAdjustmentSpan.MIN_ADJUSTMENT));
        // With steps -1 to 2, the bar runs from 0 to 3.
        bar.setMax(GlobalFontAdjustmentSpan.MAX_ADJUSTMENT - GlobalFontAdjustmentSpan.MIN_ADJUSTMENT);
        bar.setProgress(adjustment - GlobalFontAdjustmentSpan.MIN_ADJUSTMENT);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // choose sets the progress itself, which calls back here with fromUser false. The
                // check keeps that call from choosing again and telling the listener twice.
                if (fromUser) {
                    choose(progress + GlobalFontAdjustmentSpan.MIN_ADJUSTMENT);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** The size now chosen. */
    public int getAdjustment() {
        return adjustment;
    }

    /**
     * The method can run before onCreate, when bar and list are still null, hence the checks. The
     * step is clamped, so 5 becomes 2 and -3 becomes -1.
     */
    void choose(int newAdjustment) {
        adjustment = Math.max(GlobalFontAdjustmentSpan.MIN_ADJUSTMENT,
                Math.min(GlobalFontAdjustmentSpan.MAX_ADJUSTMENT, newAdjustment));
        if (bar != null) {
            bar.setProgress(adjustment - GlobalFontAdjustmentSpan.MIN_ADJUSTMENT);
        }
        // Redraws the rows so the radio moves to the new step.
        if (list != null && list.getAdapter() instanceof ArrayAdapter) {
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        }
        // The listener is told on each choice, even when the step has not changed.
        if (listener != null) {
            listener.onFontSizeChanged(adjustment);
        }
    }
}
