/*
 * Lets the user pick the article text size with a seek bar, or use the system size through a check
 * box, and saves each choice to the default shared preferences as soon as it is made. newInstance
 * stores the context, listener and preferences and derives the ratio between size and progress.
 * onCreateDialog then reads the starting values, wires up the controls and builds the alert
 * dialog. Seek bar positions and text sizes are converted in both directions through that one
 * ratio. Because every change is saved at once, OK only notifies the listener, while Cancel first
 * writes the starting values back.
 */
package com.ixrovex.universalnews.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvarix.next.ct.R;

public class TextSizeDialog extends DialogFragment {

    /**
     * Bounds of the text size range and of the seek bar progress, read from integer resources; the
     * range is max minus min.
     */
    private int mMinTextSize, mMaxTextSize, mSeekBarMax, mTextSizeRange;

    /**
     * Seek bar steps per text-size unit. For example, min 12, max 32 and bar max 100 give a range
     * of 20 and a ratio of 5.
     */
    private float mTextSizeToSeekProgressConversionRatio;

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * Read when the dialog is created and kept so that Cancel can restore them after the controls
     * have already stored new values.
     */
    private int initialFontSize;

    private boolean initialSelection;

    /*
     * The listener passed to newInstance receives the dialog's button events.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    private NoticeDialogListener mListener;

    private void initializeConversionValues() {
        mMinTextSize = mContext.getResources().getInteger(R.integer.min_text_Size);
        mMaxTextSize = mContext.getResources().getInteger(R.integer.max_text_Size);
        mSeekBarMax = mContext.getResources().getInteger(R.integer.seekbar_max);
        mTextSizeRange = mMaxTextSize - mMinTextSize;
        // Both operands are ints, so the quotient is a whole number before it is widened to float;
        // max equal to min would divide by zero and throw ArithmeticException.
        mTextSizeToSeekProgressConversionRatio = mSeekBarMax / mTextSizeRange;
    }

    /**
     * Fields are set directly rather than through arguments, so they are lost if the framework
     * recreates the fragment with its empty constructor; onCreateDialog then rebuilds the context,
     * preferences and ratio, but the listener stays null.
     */
    public static TextSizeDialog newInstance(Context context, NoticeDialogListener noticeDialogListener){

        TextSizeDialog fragment = new TextSizeDialog();
        fragment.mContext = context;
        fragment.mListener = noticeDialogListener;
        fragment.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        fragment.initializeConversionValues();
        return fragment;
    }

    /**
     * Both store helpers commit on a new thread so the disk write stays off the caller's thread;
     * each returns before its value is saved.
     */
    private void storeBoolean(final String key, final boolean value){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor spe = mSharedPreferences.edit();
                spe.putBoolean(key, value);
                spe.commit();
            }
        }).start();
    }

    private void storeInteger(final String key, final int value){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor spe = mSharedPreferences.edit();
                spe.putInt(key, value);
                spe.commit();
            }
        }).start();
    }

    /**
     * Inverse of translateTextSizeToSeekBarPosition: with ratio 5 and min 12, position 40 gives 40
     * / 5 + 12 = 20, and the cast drops any fraction.
     */
    private int translateBarPositionToTextSize(int position){

        return (int) (position/mTextSizeToSeekProgressConversionRatio + mMinTextSize);

    }

    /**
     * With ratio 5 and min 12, size 20 gives (20 - 12) * 5 = 40; sizes below min give negative
     * positions.
     */
    private int translateTextSizeToSeekBarPosition(int fontSize){
        float position = (fontSize - mMinTextSize) * mTextSizeToSeekProgressConversionRatio;
        return (int) position;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // mContext is null when the fragment was not built through newInstance, for example after
        // framework recreation, so the activity takes its place.
        if (mContext == null) {
            mContext = getActivity();
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            initializeConversionValues();
        }

        // The default converts the body text dimension from pixels to sp by dividing by
        // scaledDensity, which matches the unit the preview uses.
        initialFontSize = mSharedPreferences.getInt("prefernece_article_text_size",
                (int) (mContext.getResources().getDimension(R.dimen.body_text_size)
                        / mContext.getResources().getDisplayMetrics().scaledDensity));
        // When nothing is stored, the system size option starts selected.
        initialSelection = mSharedPreferences.getBoolean(mContext.getResources().getString(R.string.pref_key_text_size), true);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View customView = inflater.inflate(R.layout.fragment_text_size_dialog, null);
        final TextView manualFontTextView = (TextView) customView.findViewById(R.id.tvManualFontSummary);
        final TextView tvSmallA = (TextView)customView.findViewById(R.id.tvSmallA);
        final TextView tvLargeA = (TextView)customView.findViewById(R.id.tvLargeA);
        final SeekBar seekBar = (SeekBar)customView.findViewById(R.id.sbTextSizeSelector);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Also runs for programmatic setProgress calls, so the preview follows both
                // dragging and restored values; nothing is saved here.
                int progressFontSize = translateBarPositionToTextSize(seekBar.getProgress());
                manualFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, progressFontSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The size is saved only when a drag ends, not on every step.
                int selectedFontSize = translateBarPositionToTextSize(seekBar.getProgress());
                storeInteger("prefernece_article_text_size", selectedFontSize);

            }
        });


        // The stored value is a text size, so translate it to the seek bar's position unit
        int progress = translateTextSizeToSeekBarPosition(initialFontSize);
        // Triggers onProgressChanged, which sizes the preview text to the starting value.
        seekBar.setProgress(progress);

        final CheckBox checkBox = (CheckBox) customView.findViewById(R.id.systemTextOptionCheck);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved at once, and the manual controls are disabled while the
                // system size is chosen.
                storeBoolean(mContext.getResources().getString(R.string.pref_key_text_size), isChecked);
                seekBar.setEnabled(!isChecked);
                manualFontTextView.setEnabled(!isChecked);
                tvSmallA.setEnabled(!isChecked);
                tvLargeA.setEnabled(!isChecked);
                // On re-enabling, the stored manual size is reloaded so that the bar and the
                // preview show it again.
                if (seekBar.isEnabled()) {
                    int fontSize = mSharedPreferences
                            .getInt(
                                    "prefernece_article_text_size",
                                    (int) (mContext.getResources()
                                            .getDimension(R.dimen.body_text_size)
                                            / mContext.getResources().getDisplayMetrics().scaledDensity));
                    int seekBarPosition = translateTextSizeToSeekBarPosition(fontSize);

                    seekBar.setProgress(seekBarPosition);
                }

            }
        });

        // The listener fires only if this changes the box from its inflated state; in that case it
        // stores the same value again and applies the enabled states.
        checkBox.setChecked(initialSelection);

        // Inflate and set the layout for the dialog
        builder.setView(customView)
                // Add action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // There is nothing to save here because every change was stored when it
                        // was made.
                        if (mListener != null) mListener.onDialogPositiveClick(TextSizeDialog.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes the starting values back, undoing anything the controls stored
                        // while the dialog was open.
                        storeBoolean(mContext.getResources().getString(R.string.pref_key_text_size), initialSelection);
                        storeInteger("prefernece_article_text_size", initialFontSize);
                        if (mListener != null) mListener.onDialogNegativeClick(TextSizeDialog.this);
                        TextSizeDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

}
