/*
 * Renders a card that lists a Feature's entries. An optional header comes from the feature label.
 * The first entry fills the lead image, primary headline, transparency label and access icon. Each
 * later entry fills a headline row in baseLinearLayout, where entry i > 0 maps to child i - 1 +
 * defaultItemsSize. Rows are pre-inflated in the constructor, and more are appended when needed.
 * After the rows are filled, hideUnusedTextItems hides and blanks the leftover ones. unbind drops
 * the click listeners on the rows.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HeadlinesIcon;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.flagship.features.sections.model.TransparencyLabel;
import com.evrerel.text.WpTextAppearanceSpan;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.List;

public class ListCardViewHolder extends SectionLayoutView.VH {
  /**
   * Passed straight to setPadding, so these values are pixels, not dp.
   */
  private static final int DEFAULT_PADDING_LEFT = 20;
  private static final int DEFAULT_PADDING_TOP = 16;

  private final TextView primaryTextView;
  private final TextView headerTextView;
  private final CellLabelView primaryLabelView;
  private final LayoutInflater inflater;
  private final NetworkAnimatedImageView image;
  private final ViewGroup baseLinearLayout;
  private final HeadlinesIcon headlinesIcon;

  /**
   * The card layout's child count before any rows are added; rows for entries after the first
   * start at this child index.
   */
  private final int defaultItemsSize;

  public ListCardViewHolder(View itemView, HeadlinesIcon headlinesIcon) {
    super(itemView);
    baseLinearLayout = itemView.findViewById(R.id.card_parent_view);
    defaultItemsSize = baseLinearLayout.getChildCount();
    image = itemView.findViewById(R.id.image);
    inflater = LayoutInflater.from(itemView.getContext());

    primaryTextView = itemView.findViewById(R.id.sf_card_primary);
    headerTextView = itemView.findViewById(R.id.header_text);
    primaryLabelView = itemView.findViewById(R.id.label);

    // Pre-inflates one blank row per original child, so the first few later entries reuse existing
    // rows instead of inflating during bind.
    for (int i = 0; i < defaultItemsSize; i++) {
      addTextItem("", null, false);
    }
    this.headlinesIcon = headlinesIcon;
  }

  /**
   * Inflates without attaching, appends the row at the end of the card, fills it, and returns it.
   */
  private View addTextItem(CharSequence sequence, TransparencyLabel label, boolean nightMode) {
    View v = inflater.inflate(R.layout.sf_card_item, baseLinearLayout, false);
    baseLinearLayout.addView(v);
    setTextForTextItemView(sequence, label, v, nightMode);
    return v;
  }

  /**
   * Example: with defaultItemsSize 3 and 4 items, items 1 to 3 use children 3 to 5, and children
   * from 6 on are hidden and blanked. An empty list hides every child from defaultItemsSize on.
   */
  private void hideUnusedTextItems(List<BaseFeatureItem> items, boolean nightMode) {
    // The first entry uses the lead views, so only items.size() - 1 entries need rows; Math.max
    // keeps an empty list at zero.
    int itemsSize = Math.max(items.size() - 1, 0);
    if (itemsSize >= 0) {
      int childCount = baseLinearLayout.getChildCount();
      // Item i (i > 0) is shown in child i - 1 + defaultItemsSize; hide the children after the last one.
      for (int i = itemsSize + defaultItemsSize; i < childCount; i++) {
        View v = baseLinearLayout.getChildAt(i);
        v.setVisibility(View.GONE);
        setTextForTextItemView("", null, v, nightMode);
      }
    }
  }

  /**
   * Appends two spaces and places the icon as an ImageSpan over the last one, so the icon follows
   * the headline without covering any text. If getIcon returns null, the text is left unchanged.
   */
  private void postfixIcon(final FeatureItem item, TextView v) {
    Drawable icon = headlinesIcon.getIcon(
      v.getContext(), item.getLink() != null ? item.getLink().getAccessLevel() : null, 1f
    );
    if (icon != null) {
      v.append("  ");
      final SpannableString content = new SpannableString(v.getText());
      ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
      content.setSpan(
        imageSpan, content.length() - 1, content.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      );
      v.setText(content);
    }
  }

  /**
   * Styles the whole text with sf_card_header and a black or night-mode colour. setHeadlineText
   * does the same with sf_card_entry.
   */
  private void setHeaderText(TextView tv, CharSequence text, boolean nightMode) {
    int textColor = ContextCompat.getColor(itemView.getContext(),
        nightMode ? R.color.articles_text_color_night_mode : android.R.color.black);
    CharSequence textWithStyles;
    SpannableStringBuilder headline = new SpannableStringBuilder(text);
    WpTextAppearanceSpan textAppearanceSpan = new WpTextAppearanceSpan(tv.getContext(),
        R.style.sf_card_header);
    textAppearanceSpan.setTextColor(ColorStateList.valueOf(textColor));
    headline.setSpan(
        textAppearanceSpan, 0, headline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    textWithStyles = headline;
    tv.setText(textWithStyles);
  }

  private void setHeadlineText(TextView tv, CharSequence text, boolean nightMode) {
    int textColor = ContextCompat.getColor(itemView.getContext(),
        nightMode ? R.color.articles_text_color_night_mode : android.R.color.black);
    CharSequence textWithStyles;
    SpannableStringBuilder headline = new SpannableStringBuilder(text);
    WpTextAppearanceSpan textAppearanceSpan = new WpTextAppearanceSpan(tv.getContext(),
        R.style.sf_card_entry);
    textAppearanceSpan.setTextColor(ColorStateList.valueOf(textColor));
    headline.setSpan(
        textAppearanceSpan, 0, headline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    textWithStyles = headline;
    tv.setText(textWithStyles);
  }

  private void setTextForTextItemView(CharSequence text, TransparencyLabel label, View v,
      boolean nightMode) {
    final TextView headline = v.findViewById(R.id.sf_card_headline);
    final CellLabelView tLabel = v.findViewById(R.id.label);

    setTransparencyLabel(tLabel, label, nightMode);
    setHeadlineText(headline, text, nightMode);

  }

  /**
   * Builds a Label from the transparency label's texts, link URL and alignment. The label view is
   * shown only when that Label's text is non-empty, and is hidden otherwise, including for a null
   * label.
   */
  private void setTransparencyLabel(CellLabelView tLabel, TransparencyLabel label,
      boolean nightMode) {
    Label local = null;
    if (label != null) {
      String labelUrl = label.getLink() != null ? label.getLink().getUrl() : null;
      local = new Label(label.getPrimaryText(),
          label.getSecondaryText(), labelUrl, label.getAlignment());
    }
    if (local != null && !TextUtils.isEmpty(local.getText())) {
      tLabel.setVisibility(View.VISIBLE);
      Alignment align = label.getAlignment();
      // A missing alignment falls back to INHERIT before it is turned into a gravity.
      if (align == null) {
        align = Alignment.INHERIT;
      }
      tLabel.setLabel(local, ModelHelper.getGravity(align), nightMode);
      // A label whose parent is card_parent_view gets no top padding; any other label gets
      // DEFAULT_PADDING_TOP.
      boolean isRootParent = ((View) tLabel.getParent()).getId() == R.id.card_parent_view;

      LinearLayout innerLayout = tLabel.findViewById(R.id.label_text_container);
      tLabel.setPadding(DEFAULT_PADDING_LEFT, isRootParent ? 0 : DEFAULT_PADDING_TOP, 0, 0);
      // This cast requires label_text_container to sit in a FrameLayout; its size is reset to full
      // width and wrap height.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
      lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
      lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
      innerLayout.setPadding(DEFAULT_PADDING_LEFT, DEFAULT_PADDING_TOP, 0, 0);
      innerLayout.setLayoutParams(lp);
    } else {
      tLabel.setVisibility(View.GONE);
    }

  }

  /**
   * Reads the online and offline link data before the listener is made, so a click uses the values
   * from bind time. A missing link gives a null URL and LinkType.NONE.
   */
  private void setupOnClick(final FeatureItem featureItem, View v) {
    final String articleUrl =
        featureItem.getLink() == null ? null : featureItem.getLink().getUrl();
    final LinkType articleType =
        featureItem.getLink() == null ? LinkType.NONE : featureItem.getLink().getType();
    final String offlineArticleUrl =
        featureItem.getOfflineLink() == null ? null : featureItem.getOfflineLink().getUrl();
    final LinkType offlineArticleType = featureItem.getOfflineLink() == null ? LinkType.NONE
        : featureItem.getOfflineLink().getType();
    final String accessLevel = featureItem.getLink() != null ? featureItem.getLink().getAccessLevel()
        : null;
    // A null or empty URL clears the listener, so a reused view cannot open a previous item's
    // article.
    if (!TextUtils.isEmpty(articleUrl)) {
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SectionLayoutView.Environment env = getEnvironment();
          // A null environment at click time makes the click do nothing.
          if (env != null) {
            env.onArticleClicked(articleUrl, articleType, offlineArticleUrl, offlineArticleType, accessLevel, false);
          }
        }
      });
    } else {
      v.setOnClickListener(null);
    }
  }

  @Override
  protected void bind(Item item, int position) {
    super.bind(item, position);

    SectionLayoutView.Environment environment = getEnvironment();
    boolean nightMode = environment.isNightModeEnabled();

    // Unchecked cast: an item that is not a Feature throws ClassCastException here.
    Feature feature = (Feature) item;

    Label label = feature.getLabel();
    if (label != null && !TextUtils.isEmpty(label.getText())) {
      headerTextView.setVisibility(View.VISIBLE);
      setHeaderText(headerTextView, label.getText(), nightMode);
    } else {
      headerTextView.setVisibility(View.GONE);
    }

    baseLinearLayout.setBackgroundResource(
        nightMode ? R.drawable.sf_card_border_night : R.drawable.sf_card_border
    );

    List<BaseFeatureItem> items = feature.getItems();
    for (int i = 0; i < items.size(); i++) {
      BaseFeatureItem featureItem = items.get(i);
      if (featureItem instanceof FeatureItem) {
        FeatureItem fItem = (FeatureItem) featureItem;
        TransparencyLabel transparencyLabel = fItem.getTransparencyLabel();
        // Replaces INHERIT with the feature's text alignment. This writes into the model object
        // itself, so later binds of the same item see the resolved value.
        if (transparencyLabel != null
            && transparencyLabel.getAlignment() != null
            && transparencyLabel.getAlignment() == Alignment.INHERIT) {
          transparencyLabel.setAlignment(feature.getTextAlignment());
        }
        // The first entry fills the lead image and primary headline; a missing image URL or
        // headline text hides that view.
        if (i == 0) {
          Media media = fItem.getMedia();
          if (media != null && !TextUtils.isEmpty(media.getUrl())) {
            image.setVisibility(View.VISIBLE);
            image.setImageUrl(media.getUrl(), getEnvironment().getImageLoader());
            setupOnClick(fItem, image);
          } else {
            image.setVisibility(View.GONE);
          }
          if (fItem.getHeadline() != null && !TextUtils.isEmpty(fItem.getHeadline().getText())) {
            primaryTextView.setVisibility(View.VISIBLE);
            setHeadlineText(primaryTextView, Html.fromHtml(fItem.getHeadline().getText(), 0),
                nightMode);
            setTransparencyLabel(primaryLabelView, transparencyLabel, nightMode);
            // Called after setHeadlineText because it appends to the text that call has just set.
            postfixIcon(fItem, primaryTextView);
            setupOnClick(fItem, primaryTextView);
          } else {
            primaryTextView.setVisibility(View.GONE);
          }
        } else {
          // Example: with defaultItemsSize 2, entry 1 uses child 2 and entry 3 uses child 4.
          final int j = i - 1;
          CharSequence text = fItem.getHeadline() == null ? null : fItem.getHeadline().getText();
          if (!TextUtils.isEmpty(text)) {
            CharSequence fText = Html.fromHtml(text.toString(), 0);
            View v = baseLinearLayout.getChildAt(j + defaultItemsSize);
            // There is no row at this index yet, so a new one is inflated and appended.
            if (v == null) {
              v = addTextItem(fText, transparencyLabel, nightMode);
            } else {
              setTextForTextItemView(fText, transparencyLabel, v, nightMode);
            }
            v.setVisibility(View.VISIBLE);
            setupOnClick(fItem, v);
          } else {
            View v = baseLinearLayout.getChildAt(j + defaultItemsSize);
            if (v != null) {
              v.setVisibility(View.GONE);
              setTextForTextItemView("", null, v, nightMode);
              v.setOnClickListener(null);
            }
          }
        }

      }
    }
    // Runs after the loop, so rows left over from a longer previous list are hidden.
    hideUnusedTextItems(items, nightMode);
  }

  @Override
  protected void unbind() {
    // Clears listeners only on children from defaultItemsSize on. Listeners on the image and
    // primary headline stay as bind set them.
    int childCount = baseLinearLayout.getChildCount();
    for (int i = defaultItemsSize; i < childCount; i++) {
      View v = baseLinearLayout.getChildAt(i);
      v.setOnClickListener(null);
    }
    super.unbind();
  }
}
