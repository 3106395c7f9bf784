package com.lorvalor.android.androidlive.countdowntimer.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Counts down the seconds to the next update: "message 0:59", then the message again from the start when it
 * repeats.
 */
public class CountDownTimerTextView extends AppCompatTextView {

    private CountDownTimer timer;

    public CountDownTimerTextView(Context context) {
        super(context);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts counting down seconds from the given number: each tick shows the message and the time left; at the
     * end it shows the finish message, and starts again when repeating.
     */
    public void startTimer(final String message, final String finishMessage, final int seconds, final boolean repeat) {
        cancelTimer();
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long left = (millisUntilFinished + 999) / 1000;
                setText(String.format(java.util.Locale.US, "%s%d:%02d", message, left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                setText(finishMessage);
                if (repeat) {
                    start();
                }
            }
        };
        timer.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
