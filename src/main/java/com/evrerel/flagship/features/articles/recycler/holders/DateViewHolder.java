/*
 * Formats an article timestamp into a dateline and shows it, or hides the view when there is no
 * usable date. getDate turns the Long value into text with a shared static formatter, shortens the
 * zone name, and upper-cases the result if the helper's dateline style is all-caps. bind wraps the
 * result in the dateline appearance span and keys the view by position and text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateViewHolder extends ArticleContentViewHolder {

    private static final String TAG = DateViewHolder.class.getSimpleName();
    /**
     * The pattern yields text such as "March 05 at 3:07 PM EDT" in an English locale; month names
     * and AM/PM follow the default locale captured when the class is loaded.
     */
    private static final SimpleDateFormat MONTH_DAY_TIME_FORMAT_STRING = new SimpleDateFormat("MMMM dd 'at' h:mm a z", Locale.getDefault());

    private final SelectableTextView dateView;

    public DateViewHolder(View itemView) {
        super(itemView);
        dateView = (SelectableTextView) itemView.findViewById(R.id.article_heading_dateline);
    }

    private String getDate(Long dateline, RecyclerAdapterHelper helper) {
        String date = null;

        if (dateline != null) {
            try {
                // format(Object) treats the Long as milliseconds since the epoch; replaceAll swaps
                // the daylight Eastern abbreviation, so "3:07 PM EDT" becomes "3:07 PM ET", while
                // other zone names pass through unchanged.
                date = MONTH_DAY_TIME_FORMAT_STRING.format(dateline).replaceAll("EDT", "ET");
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "Date format error", ex);
            }
        }
        return (date != null && helper.isAllCaps(helper.getTextDatelineStyle())) ? date.toUpperCase(Locale.getDefault()) : date;
    }

    @Override
    public void bind(Object content, int position, RecyclerAdapterHelper helper) {
        super.bind(content, position, helper);

        DateModel dateModel = (DateModel) content;
        Context ctx = itemView.getContext();
        String date = getDate(dateModel.getContent(), helper);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        if (date != null) {
            stringBuilder.append(date);
            stringBuilder.setSpan(
                    new WpTextAppearanceSpan(ctx, helper.getTextDatelineStyle()),
                    0, stringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            dateView.setText(stringBuilder);
            dateView.setVisibility(View.VISIBLE);
            dateView.setKey(helper.createKey(position, stringBuilder.toString()));
        } else {
            dateView.setVisibility(View.GONE);
        }
    }
}
