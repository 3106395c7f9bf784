/*
 * Binds an article's headline and its optional follow-topic chip. bind parses the TitleModel's
 * HTML headline, stacks the headline appearance span and a global font-adjustment span over it,
 * applies the helper's line spacing, and keys the view by position and text. The topic chip is
 * driven by the click handler from the helper's provider. That handler maps the model's directory
 * to a TopicToFollow, and a click on the chip flips its selected state and reports the follow
 * action.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TopicToFollow;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class HeaderHolder extends ArticleContentViewHolder {

    private final SelectableTextView headlineView;
    private final TextView tvTopic;

    public HeaderHolder(View itemView) {
        super(itemView);
        headlineView = (SelectableTextView) itemView.findViewById(R.id.article_heading_headline);
        tvTopic = (TextView) itemView.findViewById(R.id.tv_topic);
    }

    @Override
    public void bind(Object content, int position, RecyclerAdapterHelper helper) {
        super.bind(content, position, helper);

        // Both values come from the same model; when the content is not a TitleModel, both stay
        // null and the headline is hidden.
        String headline = (content instanceof TitleModel) ? ((TitleModel) content).getContent() : null;
        String topic = (content instanceof TitleModel) ? ((TitleModel) content).getDirectory() : null;

        if (TextUtils.isEmpty(headline)) {
            headlineView.setVisibility(View.GONE);
        } else {
            // Html.fromHtml removes tags and decodes entities, so the spans and the key are built
            // from the visible text, not from the raw markup.
            SpannableString spanStringHeadline = new SpannableString(Html.fromHtml(headline));
            spanStringHeadline.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getTextHeadlineStyle()), 0, spanStringHeadline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStringHeadline.setSpan(new GlobalFontAdjustmentSpan(), 0, spanStringHeadline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            headlineView.setLineSpacing(helper.getHeadLineSpacingExtra(), helper.getHeadLineSpacingMult());
            headlineView.setText(spanStringHeadline);
            headlineView.setKey(helper.createKey(position, spanStringHeadline.toString()));
            headlineView.setVisibility(View.VISIBLE);
        }

        ArticleItemsClick articleItemsClick = helper.getArticleItemsClickProvider().getArticleItemsClick();
        // When no click handler is available, the chip's visibility and listener are left
        // untouched, so it keeps whatever state the view last had.
        if (articleItemsClick != null) {
            final TopicToFollow topicToFollow = articleItemsClick.getTopicStatus(topic);
            if (topicToFollow == null) {
                tvTopic.setVisibility(View.GONE);
            } else {
                tvTopic.setVisibility(View.VISIBLE);
                tvTopic.setText(topicToFollow.getName());
                tvTopic.setSelected(topicToFollow.isSelected());
                tvTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chip's selected state is flipped in the view first; the callback
                        // then receives the topic id and name, not the new selected state.
                        tvTopic.setSelected(!tvTopic.isSelected());
                        articleItemsClick.onFollowTopic(topicToFollow.getId(), topicToFollow.getName());
                    }
                });
            }
        }
    }
}
