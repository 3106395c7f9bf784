/*
 * Renders an in-article link as a bracketed, tappable line of text. bind wraps the model's text in
 * square brackets if they are absent, pads it with a newline on each side, and styles the whole
 * string with the helper's item style. A clickable span then covers just the text between the
 * brackets and forwards the model's URL to the click handler. The movement method set once in the
 * constructor is what lets the text view deliver taps to that span.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class InterstitialLinkHolder extends ArticleContentViewHolder {

    private final SelectableTextView interstitialLinkTextView;

    public InterstitialLinkHolder(View itemView) {
        super(itemView);
        interstitialLinkTextView = (SelectableTextView) itemView.findViewById(R.id.article_interstitial_link);
        // Without LinkMovementMethod, ClickableSpan.onClick would never fire on taps.
        interstitialLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bind(Object content, int position, final RecyclerAdapterHelper helper) {
        super.bind(content, position, helper);

        final InterstitialLinkModel item = (InterstitialLinkModel) content;
        // getContent must be non-null, because the StringBuilder constructor throws on null.
        String innerItem = item.getContent();
        StringBuilder stringBuilder = new StringBuilder(innerItem);

        if (!innerItem.startsWith("[")) {
            stringBuilder.insert(0, "[");
        }
        if (!innerItem.endsWith("]")) {
            stringBuilder.append("]");
        }

        stringBuilder.insert(0, "\n");
        stringBuilder.append("\n");
        final String url = item.getUrl();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ArticleItemsClick articleItemsClick = helper.getArticleItemsClickProvider().getArticleItemsClick();
                if (articleItemsClick != null) {
                    articleItemsClick.onLinkClick(url);
                }
            }
        };

        // Example: "Read more" becomes "\n[Read more]\n" (13 chars), begin is 1 + 1 = 2 and end is
        // 11, so the link covers exactly "Read more" without its brackets. The indexes use the
        // first "[" and the first "]", so brackets inside the content shift the range.
        int begin = stringBuilder.indexOf("[") + 1;
        int end = stringBuilder.indexOf("]");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
        spannableStringBuilder.setSpan(
                new WpTextAppearanceSpan(itemView.getContext(), helper.getTextItemStyle()), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(clickableSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        interstitialLinkTextView.setLineSpacing(helper.getTextSpacingExtra(), helper.getTextSpacingMult());
        interstitialLinkTextView.setText(spannableStringBuilder);
        interstitialLinkTextView.setKey(helper.createKey(position, spannableStringBuilder.toString()));
    }
}
