package com.ixrovex.authentication.subscription.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrovex.authentication.R;

/**
 * Utility class for Views-handling (e.g. making part of TextView clickable).
 * <p/>
 */
public class UserInterfaceUtilities {

    /**
     * Clickify a part of the input text.
     *
     * @param textView   - containing the text that will contain the clickable part
     * @param pattern    - part of text that will be made clickable
     * @param listener   - click listener
     * @param textColor  - color of the clickable part text
     */
    public static void clickify(TextView textView, final String pattern, int textColor,
                                final View.OnClickListener listener) {
        CharSequence text = textView.getText();
        String string = text.toString();
        ClickableString span = new ClickableString(listener, textColor);

        int start = string.indexOf(pattern);
        int end = start + pattern.length();

        if (start == -1)
            return;

        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(s);
        }

        MovementMethod m = textView.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns if current instance is running on tablet.
     *
     * @param context - context used to read the resources
     * @return whether the device is a tablet
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Class which wraps clickable part of string, and displays it with underline in provided color.
     */
    private static class ClickableString extends ClickableSpan {

        private View.OnClickListener mListener;
        private int mColorResource;

        /**
         * Constructor.
         *
         * @param onClickListener - click listener
         * @param colorRes        - color of the clickable part of text
         */
        public ClickableString(View.OnClickListener onClickListener, int colorRes) {
            mListener = onClickListener;
            mColorResource = colorRes;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(mColorResource);
            textPaint.setUnderlineText(true);
        }
    }
}
