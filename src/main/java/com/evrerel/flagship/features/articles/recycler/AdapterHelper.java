/*
 * Flattens an ArticleModel into the ordered entry list a recycler adapter renders, and supplies
 * the text styles its view holders use. getContentItemsFromArticle walks the article's models. It
 * turns each text or list model into its own styled SpannableString through the shared builder and
 * currentTextBlockInfo, passes media, embed and header models through, and splices in InlineAdItem
 * entries from an index-keyed ad map plus one StoryGapItem. The constructor resolves every style
 * id and spacing value once from a theme style, so the later getters only return stored values.
 * Model classes outside the built-in table get view type ids of 100 and up through the static
 * registerModel, whose factory later builds their holders.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.models.ArWikitudeModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.StoryGapItem;
import com.evrerel.flagship.features.articles.models.TextBlockInfo;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterHelper {
    /**
     * Built-in view type per model class. Lookups use getClass(), so only the exact class matches;
     * a subclass of a listed model falls through to the custom registry or is skipped.
     */
    private static Map<Class<?>, Integer> ContentItemsTypesMap = new HashMap<>();

    private static final int DEFAULT_AD_PLACEMENT_INDEX = 4;

    private static final int ITEM_TYPE_IMAGE = 2;
    private static final int ITEM_TYPE_SANATIZED_HTML = 3;
    private static final int ITEM_TYPE_VIDEO = 5;

    private static final int ITEM_TYPE_INSTAGRAM = 6;
    private static final int ITEM_TYPE_TWEET = 7;
    private static final int ITEM_TYPE_PULLQUOTE = 8;
    private static final int ITEM_TYPE_GALLERY = 9;
    private static final int ITEM_TYPE_LIST = 10;
    private static final int ITEM_TYPE_INLINE_AD = 11;
    private static final int ITEM_TYPE_BYLINE = 12;
    private static final int ITEM_TYPE_AUTHOR_INFO = 13;
    private static final int ITEM_TYPE_TITLE = 14;
    private static final int ITEM_TYPE_KICKER = 15;
    private static final int ITEM_TYPE_DECK = 16;
    private static final int ITEM_TYPE_DATE = 17;
    private static final int ITEM_TYPE_AR_WIKITUDE = 18;
    private static final int ITEM_TYPE_OLYMPICS_MEDALS = 19;
    private static final int ITEM_TYPE_GALLERY_TITLE = 20;
    private static final int ITEM_TYPE_INTERSTITIAL_LINK = 21;
    private static final int ITEM_TYPE_QUOTE = 22;
    private static final int ITEM_TYPE_SPONSOR = 23;
    /**
     * First id handed to registered custom models; isCustomType treats any id at or above it as
     * custom, so every built-in id must stay below 100.
     */
    private static final int ITEM_TYPE_CUSTOM_OFFSET = 100;
    private static final int ITEM_TYPE_UNKNOWN = 1;

    /**
     * Builds the holder for a registered custom model; viewType is the id that registerModel
     * assigned to that model's class.
     */
    public interface CustomHolderFactory {
        ArticleContentHolder createViewHolder(final ViewGroup parent, final int viewType);
    }

    /**
     * Registry entry pairing a custom model class with the factory that builds its holder, stored
     * in customHolders under its view type id.
     */
    public static class CustomItem {
        public final CustomHolderFactory factory;
        public final Class<? extends ArticleModelItem> type;

        public CustomItem(final Class<? extends ArticleModelItem> type,
                          final CustomHolderFactory factory) {
            this.type = type;
            this.factory = factory;
        }
    }


    static {
        // Several classes share one id: both playable media classes render as video, and
        // GalleryParentItem and MediaItem both render as gallery.
        ContentItemsTypesMap.put(PullQuoteItem.class, ITEM_TYPE_PULLQUOTE);
        ContentItemsTypesMap.put(TextItem.class, ITEM_TYPE_SANATIZED_HTML);
        ContentItemsTypesMap.put(InstagramPlayableItem.class, ITEM_TYPE_INSTAGRAM);
        ContentItemsTypesMap.put(TwitterItem.class, ITEM_TYPE_TWEET);
        ContentItemsTypesMap.put(PlayableMediaItem.class, ITEM_TYPE_VIDEO);
        ContentItemsTypesMap.put(InlinePlayableMediaContentItem.class, ITEM_TYPE_VIDEO);
        ContentItemsTypesMap.put(GalleryParentItem.class, ITEM_TYPE_GALLERY);
        ContentItemsTypesMap.put(MediaItem.class, ITEM_TYPE_GALLERY);
        ContentItemsTypesMap.put(TextList.class, ITEM_TYPE_LIST);
        ContentItemsTypesMap.put(BylineModel.class, ITEM_TYPE_BYLINE);
        ContentItemsTypesMap.put(DateModel.class, ITEM_TYPE_DATE);
        ContentItemsTypesMap.put(AuthorInfoModel.class, ITEM_TYPE_AUTHOR_INFO);
        ContentItemsTypesMap.put(InlineAdItem.class, ITEM_TYPE_INLINE_AD);
        ContentItemsTypesMap.put(KickerModel.class, ITEM_TYPE_KICKER);
        ContentItemsTypesMap.put(TitleModel.class, ITEM_TYPE_TITLE);
        ContentItemsTypesMap.put(SponsorModel.class, ITEM_TYPE_SPONSOR);
        ContentItemsTypesMap.put(DeckModel.class, ITEM_TYPE_DECK);
        ContentItemsTypesMap.put(GalleryTitleModel.class, ITEM_TYPE_GALLERY_TITLE);
        ContentItemsTypesMap.put(ArWikitudeModelItem.class, ITEM_TYPE_AR_WIKITUDE);
        ContentItemsTypesMap.put(OlympicsMedalsModel.class, ITEM_TYPE_OLYMPICS_MEDALS);
        ContentItemsTypesMap.put(InterstitialLinkModel.class, ITEM_TYPE_INTERSTITIAL_LINK);
        ContentItemsTypesMap.put(QuoteItem.class, ITEM_TYPE_QUOTE);
    }

    /**
     * Next custom id to assign. It is static, so ids are unique across every helper instance in
     * the process; the first registration gets 100, the second 101.
     */
    private static int modelIdCounter = ITEM_TYPE_CUSTOM_OFFSET;

    /**
     * Custom registrations keyed by view type id. SparseArray keeps its keys sorted, so
     * index-based scans visit ids in ascending order and the earliest registration of a class
     * wins.
     */
    private static final SparseArray<CustomItem> customHolders = new SparseArray<>();

    private static final int SECOND_MEDIA_SLOT_PARAGRAPH_COUNT = 8;

    /**
     * Style resource ids resolved once by the constructor from the ArticleItems attributes, each
     * falling back to a default ArticleText style.
     */
    private final int textItemStyle;
    private final int textItemSubheadStyle;
    private final int textItemFooterStyle;
    private final int textItemIntroStyle;
    private final int textItemLetterStyle;
    private final int textItemLinkStyle;
    private final int inlineHeaderStyle;
    private final int pullQuoteStyle;
    private final int pullQuoteCaptionStyle;
    private final int imageCaptionStyle;
    private final int imageCaptionPrependStyle;
    private final int imageCreditStyle;
    private final int textBylineStyle;
    private final int textDatelineStyle;
    private final int textHeadlineStyle;
    private final int textSponsorStyle;
    private final int blockquoteLineColor;
    private final int blockquoteMargin;
    private final int blockquoteLineWidth;
    private final int textKickerStyle;
    private final int textStoryTypeStyle;
    private final int textDeckStyle;
    private final int galleryTitleStyle;
    private final int videoCaptionStyle;
    private final int blockQuoteStyle;
    private final int photoCreditStyle;
    /**
     * Line spacing read from the resolved body text style and headline style; extra is in pixels
     * (0 if unset), mult defaults to 1.0.
     */
    private final float textSpacingExtra;
    private final float textSpacingMult;
    private final float headLineSpacingExtra;
    private final float headLineSpacingMult;

    protected static final int BLOCK_PARAGRAPH_LIMIT = 5;
    /**
     * Stored for holders through getArticle; getContentItemsFromArticle works from its own
     * argument, not this field.
     */
    private ArticleModel article;
    /**
     * State of the block currently held in builder: its sub-type, its start offset and a paragraph
     * count that closeOutLastTextBlock resets.
     */
    private final TextBlockInfo currentTextBlockInfo = new TextBlockInfo();
    /**
     * Accumulates the text of the current text or list model until it is flushed into items; it is
     * also the lock for getContentItemsFromArticle, since it and currentTextBlockInfo are reused
     * across calls.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private EmbeddedGalleryClick embeddedGalleryClick;
    private ArticleItemsClickProvider articleItemsClickProvider;
    private final Context context;
    private boolean nightMode;
    private AnimatedImageLoader imageLoader;

    /**
     * Styles the open block from its start to the end of builder according to its sub-type, then
     * marks no block as open. A null or unrecognized sub-type gets the plain body style.
     */
    private void closeOutLastTextBlock(SpannableStringBuilder builder) {

        currentTextBlockInfo.paragraphCount = 0;
        // Nothing was appended since the block began, so there is no range to style; type and
        // start are left as they are and only the paragraph count is reset.
        if (currentTextBlockInfo.start >= builder.length()) {
            return;
        }

        int style;

        if ("subhead".equals(currentTextBlockInfo.type)) {
            style = textItemSubheadStyle;
        } else if ("extra".equals(currentTextBlockInfo.type) || "trailer".equals(currentTextBlockInfo.type)) {
            style = textItemFooterStyle;
        } else if ("intro".equals(currentTextBlockInfo.type)) {
            style = textItemIntroStyle;
        } else if ("letter".equals(currentTextBlockInfo.type)) {
            style = textItemLetterStyle;
        } else if ("blockquote".equals(currentTextBlockInfo.type)) {
            style = textItemStyle;
            // Blockquote blocks keep the body text style and add a line drawn with the color,
            // margin and width resolved in the constructor.
            builder.setSpan(
                    new BlockquoteSpan(blockquoteLineColor, blockquoteMargin, blockquoteLineWidth),
                    currentTextBlockInfo.start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // The subhead, footer, intro and letter branches leave any QuoteSpan from the HTML in
            // place; the removal below covers the whole builder, not just this block.
            style = textItemStyle;

            // Plain text blocks drop any QuoteSpan coming from the HTML
            for (QuoteSpan span : builder.getSpans(0, builder.length(),
                    QuoteSpan.class)) {
                builder.removeSpan(span);
            }
        }

        builder.setSpan(new WpTextAppearanceSpan(context, style), currentTextBlockInfo.start,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Resetting type to null lets the next text or list model open a fresh block with its own
        // sub-type.
        currentTextBlockInfo.type = null;
        currentTextBlockInfo.start = 0;
    }

    /**
     * Flushes builder into items as one entry. The block is closed first so its style spans are
     * inside the copy, and the copy is needed because builder is cleared and reused right after.
     * Does nothing when builder is empty.
     */
    private void closeOutTextView(List<Object> items) {
        if (builder.length() > 0) {
            closeOutLastTextBlock(builder);

            SpannableString span = new SpannableString(builder);
            builder.clear();
            // INCLUSIVE_INCLUSIVE over the full range puts the global font adjustment on the whole
            // entry.
            span.setSpan(new GlobalFontAdjustmentSpan(), 0, span.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            items.add(span);
        }
    }

    /**
     * Finds the id registered for exactly this class, comparing Class identity; returns null when
     * the class was never registered.
     */
    private Integer findCustomTypeByClass(final Class<? extends ArticleModelItem> type) {
        for (int i = 0; i < customHolders.size(); ++i) {
            final CustomItem item = customHolders.valueAt(i);

            if (item.type == type) {
                return customHolders.keyAt(i);
            }
        }
        return null;
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and flags, then lays the link text
     * style over that range.
     */
    private void makeLinkClickable(SpannableStringBuilder builder, final URLSpan span) {
        final int start = builder.getSpanStart(span);
        final int end = builder.getSpanEnd(span);
        final int flags = builder.getSpanFlags(span);
        final String url = span.getURL();
        // The handler is fetched from the provider at click time, not when the span is made; a
        // null ArticleItemsClick makes the tap do nothing.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final ArticleItemsClick articleItemsClick = articleItemsClickProvider.getArticleItemsClick();
                if (articleItemsClick != null) {
                    articleItemsClick.onLinkClick(url);
                }
            }
        };

        // The URLSpan is removed so the range carries only this ClickableSpan, which routes the
        // URL to the article click handler.
        builder.removeSpan(span);
        builder.setSpan(clickable, start, end, flags);

        // Apply the link text style over the replaced span
        builder.setSpan(new WpTextAppearanceSpan(context, textItemLinkStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Registers a custom model class for every helper; registrations are static and never removed.
     * Registering a class twice creates two ids, and the lookups return the lower one.
     */
    public static void registerModel(final Class<? extends ArticleModelItem> type, final CustomHolderFactory factory) {
        customHolders.put(modelIdCounter, new CustomItem(type, factory));
        modelIdCounter++;
    }

    /**
     * Resolves all styles from articleTextStyleResId, a style whose ArticleItems attributes point
     * at the individual styles; any attribute it leaves unset falls back to the default style or
     * resource named beside it.
     */
    public AdapterHelper(Context context, AnimatedImageLoader imageLoader, int articleTextStyleResId) {
        this.context = context;

        this.imageLoader = imageLoader;
        // TypedArrays must be recycled; each read sits in try/finally so recycle runs even if a
        // lookup throws, and every final field is assigned inside it.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                articleTextStyleResId, R.styleable.ArticleItems);

        try {

            textItemStyle = a.getResourceId(R.styleable.ArticleItems_article_text_style, R.style.ArticleText);
            textItemSubheadStyle = a.getResourceId(R.styleable.ArticleItems_article_text_subhead_style, R.style.ArticleText_Subhead);
            textItemFooterStyle = a.getResourceId(R.styleable.ArticleItems_article_text_footer_style, R.style.ArticleText_Footer);
            textItemIntroStyle = a.getResourceId(R.styleable.ArticleItems_article_text_intro_style, R.style.ArticleText_Intro);
            textItemLetterStyle = a.getResourceId(R.styleable.ArticleItems_article_text_letter_style, R.style.ArticleText_Letter);
            textItemLinkStyle = a.getResourceId(R.styleable.ArticleItems_article_text_link_style, R.style.ArticleText_Link);
            inlineHeaderStyle = a.getResourceId(R.styleable.ArticleItems_article_inline_header_style, R.style.ArticleText_InlineHeader);
            pullQuoteStyle = a.getResourceId(R.styleable.ArticleItems_article_pull_quote_style, R.style.ArticleText_PullQuote);
            pullQuoteCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_pull_quote_caption_style, R.style.ArticleText_PullQuote_Caption);
            imageCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_image_caption_style, R.style.ArticleText_ImageCaption);
            imageCaptionPrependStyle = a.getResourceId(R.styleable.ArticleItems_article_image_caption_prepend_style, R.style.ArticleText_ImageCaption_Prepend);
            imageCreditStyle = a.getResourceId(R.styleable.ArticleItems_article_image_credit_style, R.style.ArticleText_ImageCredit);
            textBylineStyle = a.getResourceId(R.styleable.ArticleItems_article_byline_style, R.style.ArticleText_Byline);
            textDatelineStyle = a.getResourceId(R.styleable.ArticleItems_article_dateline_style, R.style.ArticleText_Dateline);
            textHeadlineStyle = a.getResourceId(R.styleable.ArticleItems_article_headline_style, R.style.ArticleText_Headline);
            textSponsorStyle = a.getResourceId(R.styleable.ArticleItems_article_sponsor_style, R.style.ArticleText_Sponsor);
            // The blockquote color and sizes are resolved here to a color value and pixel sizes
            // rather than kept as resource ids, because BlockquoteSpan is given the values.
            blockquoteLineColor = ContextCompat.getColor(context, a.getResourceId(R.styleable.ArticleItems_article_blockquote_color,
                    R.color.article_text_blockquote_margin_color));
            blockquoteMargin = context.getResources().getDimensionPixelSize(a.getResourceId(R.styleable.ArticleItems_article_blockquote_margin,
                    R.dimen.article_text_blockquote_margin_color_size));
            blockquoteLineWidth = context.getResources().getDimensionPixelSize(a.getResourceId(R.styleable.ArticleItems_article_blockquote_width,
                    R.dimen.article_text_blockquote_margin_gap_size));
            textKickerStyle = a.getResourceId(R.styleable.ArticleItems_article_kicker_style, R.style.ArticleText_Kicker);
            textStoryTypeStyle = a.getResourceId(R.styleable.ArticleItems_article_story_type_style, R.style.ArticleText_Kicker_StoryType);
            textDeckStyle = a.getResourceId(R.styleable.ArticleItems_article_deck_style, R.style.ArticleText_Deck);
            galleryTitleStyle = a.getResourceId(R.styleable.ArticleItems_article_gallery_title_style, R.style.ArticleText_GalleryTitle);
            videoCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_video_caption_style, R.style.ArticleVideoCaption);
            blockQuoteStyle = a.getResourceId(R.styleable.ArticleItems_article_block_quote_style, R.style.ArticleText_BlockQuote);
            photoCreditStyle = a.getResourceId(R.styleable.ArticleItems_article_photo_credit_style, R.style.ArticleText_ImageCaption);

        } finally {
            a.recycle();
        }


        // Spacing is read from the resolved body style itself, so it follows whichever style the
        // theme chose above.
        a = context.obtainStyledAttributes(textItemStyle, R.styleable.ArticleItems);

        try {
            textSpacingExtra = a.getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            textSpacingMult = a.getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1.0f);
        } finally {
            a.recycle();
        }

        // The same spacing attributes are read again from the headline style for headline views.
        a = context.obtainStyledAttributes(textHeadlineStyle, R.styleable.ArticleItems);

        try {
            headLineSpacingExtra = a.getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            headLineSpacingMult = a.getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1.0f);
        } finally {
            a.recycle();
        }
    }

    /**
     * viewType must be an id handed out by registerModel; that registry entry's factory builds the
     * holder.
     */
    public ArticleContentHolder createCustomHolder(final ViewGroup parent, final int viewType) {
        return customHolders.get(viewType).factory.createViewHolder(parent, viewType);
    }

    /**
     * Example: position 3 and id "abc" give "pos: 3::abc".
     */
    public String createKey(final int position, final String id) {
        return "pos: " + position + "::" + id;
    }

    /**
     * Unlike findCustomTypeByClass this uses isInstance, so subclasses and implementations of a
     * registered type match; ids are tried in ascending order, the first match wins, and null
     * means none.
     */
    public Integer findCustomType(final Object object) {
        // Custom types are the models registered through registerModel
        for (int i = 0; i < customHolders.size(); ++i) {
            final CustomItem item = customHolders.valueAt(i);

            if (item.type.isInstance(object)) {
                return customHolders.keyAt(i);
            }
        }
        return null;
    }

    public ArticleModel getArticle() {
        return article;
    }

    public ArticleItemsClickProvider getArticleItemsClickProvider() {
        return articleItemsClickProvider;
    }

    public int getBlockQuoteStyle() {
        return blockQuoteStyle;
    }

    /**
     * Builds caption text as an optional prefix, a space, then articleText, each with its own
     * style. Example: caption "PHOTO:" and articleText "A dog" give "PHOTO: A dog", with the
     * prepend style on the first six characters and the caption style on the last five.
     */
    public CharSequence getCaption(CharSequence articleText, CharSequence caption) {
        SpannableStringBuilder text = new SpannableStringBuilder();

        if (articleText != null && articleText.length() > 0) {
            int start = text.length();
            text.append(articleText);

            text.setSpan(new WpTextAppearanceSpan(context, imageCaptionStyle), start,
                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Inserting at 0 pushes the existing caption span right along with its text. A non-null
        // caption always makes the result non-empty; an empty caption leaves a single space.
        if (caption != null) {
            text.insert(0, " ");
            text.insert(0, caption);
            text.setSpan(new WpTextAppearanceSpan(context, imageCaptionPrependStyle), 0,
                    caption.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Null only when articleText is null or empty and caption is null.
        if (text.length() == 0) {
            return null;
        }

        // URLSpans carried in by Spanned inputs are then rerouted to the article click handler and
        // given the link style.
        text.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Process Links
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                makeLinkClickable(text, span);
            }
        }

        return text;
    }

    /**
     * Entry 0 is the article itself, followed by one entry per rendered model, with ads and the
     * story gap spliced in. adPositions is keyed by model index: an ad at key i goes just before
     * model i, and the key equal to the model count places an ad after the last model.
     */
    public List<Object> getContentItemsFromArticle(ArticleModel article, SparseArray<AdViewInfo> adPositions) {

        // Serialized on builder because this method rewrites builder and currentTextBlockInfo,
        // which are instance state.
        synchronized (builder) {
            List<Object> items = new ArrayList<>();
            int itemsLength;
            builder.clear();
            int modelId;
            int lastHeaderOrFirstParagraph = -1;

            //adding the article model as item 0
            items.add(article);

            final ArticleModelItem[] itemsArray = article.getItems().toArray(new ArticleModelItem[article.getItems().size()]);

            if (itemsArray != null) {
                itemsLength = itemsArray.length;
            } else {
                itemsLength = 0;
            }

            for (int i = 0; i < itemsLength; i++) {
                // The ad is added before the null and type checks, so a skipped model still keeps
                // its ad.
                if (adPositions.indexOfKey(i) >= 0) {
                    items.add(new InlineAdItem(adPositions.get(i)));
                }
                if (itemsArray[i] != null) {
                    // Built-in types are tried first; a class missing from the table is tried
                    // against the custom registry, and one found in neither is dropped along with
                    // its story-gap check.
                    Integer itemType = ContentItemsTypesMap.get(itemsArray[i].getClass());
                    if (itemType == null) {
                        itemType = findCustomTypeByClass(itemsArray[i].getClass());
                        if (itemType == null) {
                            continue;
                        }

                        // custom type
                        closeOutTextView(items);
                        // The custom model is added here; its id is at least 100, so the switch
                        // below falls to default and does not add it again.
                        items.add(itemsArray[i]);
                    }

                    switch (itemType) {

                        case ITEM_TYPE_SANATIZED_HTML:
                            TextItem currentItem = (TextItem) itemsArray[i];
                            String content = currentItem.getContent();
                            CharSequence formattedContent;
                            // text/plain content is used as is; anything else is parsed as HTML,
                            // with null content giving an empty string.
                            if ("text/plain".equals(currentItem.getMime())) {
                                formattedContent = currentItem.getContent();
                            } else {
                                formattedContent = content == null ? "" : Html.fromHtml(content);
                            }
                            String type = currentItem.getSubType();

                            // The newline is added to the previous model's text before it is
                            // flushed, so each text entry followed by another text or list entry
                            // ends in a line break.
                            if (builder.length() > 0) {
                                builder.append("\n");
                            }

                            // Flushes the previous model, so each text model becomes its own entry
                            // instead of being merged with its neighbours.
                            closeOutTextView(items);
                            // After a flush type is null, so this model opens a block at offset 0.
                            // If the previous text model appended nothing, no flush happened and
                            // its sub-type is kept for this one.
                            if (currentTextBlockInfo.type == null) {
                                currentTextBlockInfo.type = type;
                                currentTextBlockInfo.start = builder.length();
                            }

                            // Appended after the start offset is fixed, so the block's style
                            // covers exactly this content.
                            builder.append(formattedContent);
                            break;

                        case ITEM_TYPE_LIST:
                            TextList textList = (TextList) itemsArray[i];
                            String[] list = textList.getContent();
                            type = textList.getSubType();

                            if (builder.length() > 0) {
                                builder.append("\n");
                            }

                            closeOutTextView(items);
                            if (currentTextBlockInfo.type == null) {
                                currentTextBlockInfo.type = type;
                                currentTextBlockInfo.start = builder.length();
                            }

                            // A null content array leaves the block empty; otherwise each entry is
                            // followed by two line breaks, so two entries give entry one, two
                            // breaks, entry two, two breaks.
                            if (list != null) {
                                for (int s = 0; s < list.length; s++) {
                                    builder.append(textList.getFormattedItem(s));
                                    builder.append("\n\n");
                                }
                            }
                            break;

                        case ITEM_TYPE_PULLQUOTE:
                        case ITEM_TYPE_AUTHOR_INFO:
                        case ITEM_TYPE_KICKER:
                        case ITEM_TYPE_TITLE:
                        case ITEM_TYPE_DECK:
                        case ITEM_TYPE_BYLINE:
                        case ITEM_TYPE_DATE:
                        case ITEM_TYPE_AR_WIKITUDE:
                        case ITEM_TYPE_OLYMPICS_MEDALS:
                        case ITEM_TYPE_INSTAGRAM:
                        case ITEM_TYPE_TWEET:
                        case ITEM_TYPE_INTERSTITIAL_LINK:
                        case ITEM_TYPE_QUOTE:
                        case ITEM_TYPE_SPONSOR:
                            //fall through intended
                        case ITEM_TYPE_VIDEO:
                        case ITEM_TYPE_IMAGE: {
                            // Pending text is flushed first so it lands before this model and
                            // article order is kept.
                            closeOutTextView(items);
                            items.add(itemsArray[i]);
                            break;
                        }
                        case ITEM_TYPE_GALLERY: {
                            closeOutTextView(items);
                            items.add(itemsArray[i]);
                            break;
                        }
                        default:
                            break;
                    }

                    // modelId is the index of the last entry in items; the check below uses it as
                    // an index into itemsArray, and the first time the current model is not a
                    // header while itemsArray[modelId] is, i - 1 is recorded. At i = 0 that
                    // records -1, so the search stays open.
                    modelId = items.size() - 1;

                    //we check here for potential first article paragraph or last header position
                    if (!itemsArray[i].isHeader() && items.size() > 1 && modelId > 0) {
                        if (modelId < itemsArray.length && itemsArray[modelId].isHeader()) {
                            if (lastHeaderOrFirstParagraph == -1) {
                                lastHeaderOrFirstParagraph = i - 1;
                            }
                        }
                    }
                }
            }

            // Flushes the last text model so trailing text comes before the end-of-article ad.
            closeOutTextView(items);
            // A non-footer ad at the end key is added before the story gap is inserted; a footer
            // one is held back so it ends up last.
            if (adPositions.indexOfKey(itemsLength) >= 0 && adPositions.get(itemsLength).getType() != AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                items.add(new InlineAdItem(adPositions.get(itemsLength)));
            }

            if (builder.length() > 0) {
                closeOutTextView(items);
            }

            // The story gap goes right after output index lastHeaderOrFirstParagraph and shifts
            // later entries by one; it is only inserted inside the list, never appended.
            if (lastHeaderOrFirstParagraph >= 0 && lastHeaderOrFirstParagraph + 1 < items.size()) {
                items.add(lastHeaderOrFirstParagraph + 1, new StoryGapItem());
            }

            // The footer ad is added after every other change, so it is always the final entry.
            if (adPositions.indexOfKey(itemsLength) >= 0 && adPositions.get(itemsLength)
                    .getType() == AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                items.add(new InlineAdItem(adPositions.get(itemsLength)));
            }

            return items;
        }
    }

    public int getDeckTextStyle() {
        return textDeckStyle;
    }

    public EmbeddedGalleryClick getEmbeddedGalleryClick() {
        return embeddedGalleryClick;
    }

    public int getGalleryTitleStyle() {
        return galleryTitleStyle;
    }

    public float getHeadLineSpacingExtra() {
        return headLineSpacingExtra;
    }

    public float getHeadLineSpacingMult() {
        return headLineSpacingMult;
    }

    public int getImageCaptionStyle() {
        return imageCaptionStyle;
    }

    public AnimatedImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Styles the text as an inline header. Empty or null input returns an empty builder rather
     * than null, unlike getCaption.
     */
    public CharSequence getInlineTitle(CharSequence articleText) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (TextUtils.isEmpty(articleText)) return text;

        text.append(articleText);
        text.setSpan(new WpTextAppearanceSpan(context, inlineHeaderStyle), 0,
                articleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new GlobalFontAdjustmentSpan(), 0, articleText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    public int getKikerTextStyle() {
        return textKickerStyle;
    }

    public int getPhotoCreditStyle() {
        return photoCreditStyle;
    }

    public int getPullQuoteCaptionStyle() {
        return pullQuoteCaptionStyle;
    }

    public int getPullQuoteStyle() {
        return pullQuoteStyle;
    }

    public int getStoryTypeTextStyle() {
        return textStoryTypeStyle;
    }

    public int getTextBylineStyle() {
        return textBylineStyle;
    }

    public int getTextDatelineStyle() {
        return textDatelineStyle;
    }

    public int getTextHeadlineStyle() {
        return textHeadlineStyle;
    }

    public int getTextItemStyle() {
        return textItemStyle;
    }

    public float getTextSpacingExtra() {
        return textSpacingExtra;
    }

    public float getTextSpacingMult() {
        return textSpacingMult;
    }

    public int getTextSponsorStyle() {
        return textSponsorStyle;
    }

    public int getVideoCaptionStyle() {
        return videoCaptionStyle;
    }

    /**
     * Reads android:textAllCaps from the given style, defaulting to false when the style does not
     * set it.
     */
    public boolean isAllCaps(int styleId) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(styleId, new int[]{android.R.attr.textAllCaps});
            return a.getBoolean(0, false);
        } finally {
            // a stays null when obtainStyledAttributes throws, so recycle is guarded.
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * True for ids from registerModel, which start at 100; all built-in ids are below that.
     */
    public boolean isCustomType(final int type) {
        return (type >= ITEM_TYPE_CUSTOM_OFFSET);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Returns a new builder holding the text and its spans, with every URLSpan replaced as in
     * getCaption; the input keeps its own URLSpans.
     */
    public SpannableStringBuilder makeLinkClickable(final CharSequence text) {
        SpannableStringBuilder clickable = new SpannableStringBuilder(text);

        URLSpan[] spans = clickable.getSpans(0, text.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                makeLinkClickable(clickable, span);
            }
        }

        return clickable;
    }

    public void setArticle(final ArticleModel article) {
        this.article = article;
    }

    public void setArticleItemsClickProvider(final ArticleItemsClickProvider articleItemsClickProvider) {
        this.articleItemsClickProvider = articleItemsClickProvider;
    }

    public void setEmbeddedGalleryClick(EmbeddedGalleryClick embeddedGalleryClick) {
        this.embeddedGalleryClick = embeddedGalleryClick;
    }

    /**
     * Null dimensions count as 0; the ratio is width over height only when both are positive,
     * otherwise 0. Example: 1600 by 900 gives about 1.78.
     */
    public void setMediaSlotAspectRatio(Integer mediaWidth, Integer mediaHeight,
                                        final ProportionalLayout mediaSlotView) {
        // The slot layout must contain an article_media_image view, since the load listener is
        // attached to it.
        final NetworkAnimatedImageView imageView = mediaSlotView.findViewById(R.id.article_media_image);

        if (mediaWidth == null) {
            mediaWidth = 0;
        }

        if (mediaHeight == null) {
            mediaHeight = 0;
        }

        float ratio = 0f;
        if (mediaWidth > 0 && mediaHeight > 0) {
            ratio = mediaWidth / (float) mediaHeight;
        }

        mediaSlotView.setAspectRatio(ratio);
        imageView.setBitmapLoadListener(new NetworkAnimatedImageView.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // When the loaded bitmap is smaller than the slot in both width and height, the
                // slot drops its ratio and wraps its content. Example: a 300 by 200 bitmap in a
                // 1080 by 608 slot switches, a 1200 by 200 one does not. A slot not yet laid out
                // reports 0 size, so it never switches.
                if (bitmap.getWidth() < mediaSlotView.getWidth() && bitmap.getHeight() < mediaSlotView.getHeight()) {
                    final ViewGroup.LayoutParams params = mediaSlotView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mediaSlotView.setAspectRatio(0f);
                    mediaSlotView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Only stored here, for holders to read through isNightMode.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

}
