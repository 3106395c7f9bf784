/*
 * Binds a CharSequence as an article paragraph. The helper makes its links clickable, then the
 * text gets the text item style and a global font adjustment span across its whole length. It also
 * gets the helper's spacing and a key built from position and plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ITextView;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class TextHolder extends ArticleContentViewHolder {

    private final ITextView textView;

    public TextHolder(View itemView) {
        super(itemView);
        // When no ITextView with the article_text id is found, a new SelectableTextView is created
        // that is not attached to the item view, so bind still has a target. Only a found view
        // gets LinkMovementMethod.
        if(itemView.findViewById(R.id.article_text) instanceof ITextView) {
            textView = (ITextView) itemView.findViewById(R.id.article_text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView = new SelectableTextView(itemView.getContext());
        }
    }

    @Override
    public void bind(Object obj, int position, RecyclerAdapterHelper helper) {
        super.bind(obj, position, helper);
        // obj must be a CharSequence; the cast throws ClassCastException otherwise.
        SpannableStringBuilder text = helper.makeLinkClickable((CharSequence) obj);
        text.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getTextItemStyle()), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setLineSpacing(helper.getTextSpacingExtra(), helper.getTextSpacingMult());
        textView.setText(text);
        textView.setKey(helper.createKey(position, text.toString()));
    }

}
