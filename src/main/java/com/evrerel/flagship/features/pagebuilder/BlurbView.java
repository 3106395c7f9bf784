/*
 * Renders a list of blurb items as one spanned text inside a single FlowableTextView child.
 * setBlurbs parses each item's HTML, joins the items with newlines and puts a BulletSpan on
 * bullet-type items before handing the result to the child. The gravity and flow-obstruction
 * setters pass straight through to the child, so text can wrap around a box of given size, and
 * hasTextBelowBox reports back from it.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.Blurbs;
import com.evrerel.flagship.features.sections.model.BulletType;
import com.evrerel.view.FlowableTextView;
import com.lorvalor.android.sections.R;

/** A story's blurbs: paragraphs, bulleted where the page says so, flowing around the story's art. */
public class BlurbView extends FrameLayout {

    private final FlowableTextView text;

    public BlurbView(Context context) {
        this(context, null);
    }

    public BlurbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = new FlowableTextView(context);
        // The size passed is 15sp already converted to pixels with the display metrics.
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        text.setTextColor(ContextCompat.getColor(context, R.color.sf_module_blurb));
        text.setLineSpacing(0f, 1.15f);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBlurbs(Blurbs blurbs) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (blurbs != null && blurbs.getItems() != null) {
            // The 8dp bullet gap is converted to pixels once and shared by every bullet span.
            int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            for (BlurbItem item : blurbs.getItems()) {
                // Items with null text are skipped entirely, adding neither a line break nor a
                // bullet.
                if (item.getText() == null) {
                    continue;
                }
                // A newline goes only between items, so the text never starts with an empty line.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // start marks where this item begins so the bullet covers only it: after "One\n"
                // start is 4 and the span runs from 4 to the new length.
                int start = sb.length();
                sb.append(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
                if (item.getType() == BulletType.BULLET) {
                    sb.setSpan(new BulletSpan(gap), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Null blurbs or a null item list leave the builder empty, which clears any earlier text.
        text.setText(sb);
    }

    public void setTextGravity(int gravity) {
        text.setTextGravity(gravity);
    }

    public void setFlowObstruction(int width, int height, int floatingType) {
        text.setFlowObstruction(width, height, floatingType);
    }

    public boolean hasTextBelowBox() {
        return text.hasTextBelowBox();
    }
}
