/*
 * Builds a one-line byline from a Signature: its HTML-parsed byline text, then the relative time
 * from SignatureTime, joined by a middle dot. setSignature and setIsDotAtFirst each store their
 * value and rebuild the text, so they may be called in either order.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrerel.flagship.features.sections.model.Signature;

/**
 * A story's byline: the authors, then the time since publication ("5 min ago"), joined by a dot; with the dot
 * first when it follows another element on its line.
 */
public class CellBylineView extends AppCompatTextView {

    private static final String DOT = " \u00b7 ";

    private Signature signature;
    private boolean dotAtFirst;

    public CellBylineView(Context context) {
        super(context);
    }

    public CellBylineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellBylineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
        update();
    }

    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    public void setIsDotAtFirst(boolean dotAtFirst) {
        this.dotAtFirst = dotAtFirst;
        update();
    }

    private void update() {
        if (signature == null) {
            setText(null);
            return;
        }
        StringBuilder text = new StringBuilder();
        // Appending the parsed Spanned to a StringBuilder keeps only its characters, so any markup
        // styling is dropped.
        if (!TextUtils.isEmpty(signature.getByLine())) {
            text.append(Html.fromHtml(signature.getByLine(), Html.FROM_HTML_MODE_LEGACY));
        }
        String time = SignatureTime.ago(signature.getTimestamp(), System.currentTimeMillis());
        if (time != null) {
            // The dot goes in only after byline text, so a timestamp-only signature shows just "5
            // min ago".
            if (text.length() > 0) {
                text.append(DOT);
            }
            text.append(time);
        }
        if (dotAtFirst && text.length() > 0) {
            // substring(1) drops the leading space: "By Staff · 5 min ago" becomes "· By Staff · 5
            // min ago".
            text.insert(0, DOT.substring(1));
        }
        setText(text);
    }
}
