/*
 * Converts an article's ordered item list into the flat list a recycler adapter renders, and
 * styles the text that goes into it. getContentItemsFromArticle walks the items in order, puts the
 * article itself first, interleaves inline ads by item index, and passes non-text items through
 * unchanged. Each text or list item is accumulated in the shared builder and emitted as its own
 * styled SpannableString only when the next item or the end of the walk flushes it. The
 * constructor resolves every theme style once; getters hand those styles to view holders, and the
 * caption and inline-title builders turn URL spans into clicks routed through the click provider.
 * Custom model classes register in a static table that is shared by all instances and gives out
 * view types from 100 upward.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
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

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.CloseGalleryButtonVisibilityListener;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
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
import com.evrerel.flagship.features.articles.models.TableModel;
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

public class RecyclerAdapterHelper {

    /**
     * 	defines the item types.
     *
     */
    private static final int ITEM_TYPE_UNKNOWN = 1;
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
    private static final int ITEM_TYPE_EMBED = 24;
    private static final int ITEM_TYPE_TABLE = 25;
    private static final int ITEM_TYPE_LIVEBLOG = 26;

    /**
     * Built-in view types stay below this value; registerModel hands out view types from here
     * upward, so isCustomType can tell the two ranges apart with a single comparison.
     */
    private static final int ITEM_TYPE_CUSTOM_OFFSET = 100;


    //region members
    protected static final int BLOCK_PARAGRAPH_LIMIT = 5;

    //region Private members
    private static Map<Class<?>, Integer> ContentItemsTypesMap = new HashMap<>();
    /**
     * Tracks the open text block: its subtype and its start offset in builder. A null type means
     * no block is open, so the next text or list item opens one at the current builder length.
     */
    private final TextBlockInfo currentTextBlockInfo = new TextBlockInfo();
    private static final int DEFAULT_AD_PLACEMENT_INDEX = 4;
    private static final int SECOND_MEDIA_SLOT_PARAGRAPH_COUNT = 8;

    private ArticleModel article;

    private CloseGalleryButtonItem closeGalleryButtonInstance;
    private GalleryParentItem galleryParentItemInstance;
    private ArticleItemsClickProvider articleItemsClickProvider;

    private AnimatedImageLoader imageLoader;
    private EmbeddedGalleryClick embeddedGalleryClick;
    private final Context context;
    private GalleryBarVisibilityListener galleryBarVisibilityListener;
    private CloseGalleryButtonVisibilityListener closeGalleryButtonVisibilityListener;

    static {
        // Lookups use the item's exact runtime class (getClass), so a subclass of a class listed
        // here is not found and goes to the custom registry instead. Two pairs share a view type:
        // both playable media classes map to VIDEO, and GalleryParentItem and MediaItem both map
        // to GALLERY.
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
        ContentItemsTypesMap.put(ArticleARModelItem.class, ITEM_TYPE_AR_WIKITUDE);
        ContentItemsTypesMap.put(OlympicsMedalsModel.class, ITEM_TYPE_OLYMPICS_MEDALS);
        ContentItemsTypesMap.put(InterstitialLinkModel.class, ITEM_TYPE_INTERSTITIAL_LINK);
        ContentItemsTypesMap.put(QuoteItem.class, ITEM_TYPE_QUOTE);
        ContentItemsTypesMap.put(EmbedModel.class, ITEM_TYPE_EMBED);
        ContentItemsTypesMap.put(TableModel.class, ITEM_TYPE_TABLE);
        ContentItemsTypesMap.put(LiveBlogModel.class, ITEM_TYPE_LIVEBLOG);
    }

    // view type handed out to the next registered custom model
    private static int modelIdCounter = ITEM_TYPE_CUSTOM_OFFSET;
    /**
     * Keyed by view type. SparseArray keeps its keys sorted, so the searches by index visit
     * registrations from the lowest view type up, which is also registration order.
     */
    private final static SparseArray<CustomItem> customHolders = new SparseArray<>();

    //region Private attributes
    private final int textItemStyle;
    private final int textItemSubheadStyle;
    private final int textHeader1style;
    private final int textHeader2style;
    private final int textHeader3style;
    private final int textHeader4style;
    private final int textHeader5style;
    private final int textHeader6style;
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
    //endregion

    //region Private properties
    private final float textSpacingExtra;
    private final float textSpacingMult;
    private final float headLineSpacingExtra;
    private final float headLineSpacingMult;
    //endregion
    //endregion

    //region String Parsing attributes
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    CharSequence charSequence;
    /**
     * Last heading marker found by identifyTag; each text item overwrites it before it is
     * appended.
     */
    private CharSequence tagText = "";
    //endregion
    private boolean nightMode;



    //region Methods

    public RecyclerAdapterHelper(Context context, AnimatedImageLoader imageLoader, int styleResId) {
        // Style ids come from the ArticleItems attributes of styleResId resolved against the
        // theme, and any attribute that is not set falls back to the library's default style. All
        // final fields are set here, so the getters never return an unresolved value.
        this.context = context;

        this.imageLoader = imageLoader;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(styleResId, R.styleable.ArticleItems);

        try {

            textItemStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_style, R.style.ArticleText);
            textItemSubheadStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_subhead_style, R.style.ArticleText_Subhead);
            textHeader1style = typedArray.getResourceId(R.styleable.ArticleItems_article_header1_style, R.style.ArticleHeader1);
            textHeader2style = typedArray.getResourceId(R.styleable.ArticleItems_article_header2_style, R.style.ArticleHeader2);
            textHeader3style = typedArray.getResourceId(R.styleable.ArticleItems_article_header3_style, R.style.ArticleHeader3);
            textHeader4style = typedArray.getResourceId(R.styleable.ArticleItems_article_header4_style, R.style.ArticleHeader4);
            textHeader5style = typedArray.getResourceId(R.styleable.ArticleItems_article_header5_style, R.style.ArticleHeader5);
            textHeader6style = typedArray.getResourceId(R.styleable.ArticleItems_article_header6_style, R.style.ArticleHeader6);
            textItemFooterStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_footer_style, R.style.ArticleText_Footer);
            textItemIntroStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_intro_style, R.style.ArticleText_Intro);
            textItemLetterStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_letter_style, R.style.ArticleText_Letter);
            textItemLinkStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_text_link_style, R.style.ArticleText_Link);
            inlineHeaderStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_inline_header_style, R.style.ArticleText_InlineHeader);
            pullQuoteStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_pull_quote_style, R.style.ArticleText_PullQuote);
            pullQuoteCaptionStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_pull_quote_caption_style, R.style.ArticleText_PullQuote_Caption);
            imageCaptionStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_image_caption_style, R.style.ArticleText_ImageCaption);
            imageCaptionPrependStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_image_caption_prepend_style, R.style.ArticleText_ImageCaption_Prepend);
            imageCreditStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_image_credit_style, R.style.ArticleText_ImageCredit);
            textBylineStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_byline_style, R.style.ArticleText_Byline);
            textDatelineStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_dateline_style, R.style.ArticleText_Dateline);
            textHeadlineStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_headline_style, R.style.ArticleText_Headline);
            textSponsorStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_sponsor_style, R.style.ArticleText_Sponsor);
            // The colour and the two blockquote sizes are resolved to a concrete colour and pixel
            // sizes now, not kept as resource ids, because BlockquoteSpan takes them directly.
            blockquoteLineColor = ContextCompat.getColor(context, typedArray.getResourceId(R.styleable.ArticleItems_article_blockquote_color, R.color.article_text_blockquote_margin_color));
            blockquoteMargin = context.getResources().
                    getDimensionPixelSize(typedArray.getResourceId(R.styleable.ArticleItems_article_blockquote_margin, R.dimen.article_text_blockquote_margin_color_size));
            blockquoteLineWidth = context.getResources().
                    getDimensionPixelSize(typedArray.getResourceId(R.styleable.ArticleItems_article_blockquote_width, R.dimen.article_text_blockquote_margin_gap_size));
            textKickerStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_kicker_style, R.style.ArticleText_Kicker);
            textStoryTypeStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_story_type_style, R.style.ArticleText_Kicker_StoryType);
            textDeckStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_deck_style, R.style.ArticleText_Deck);
            galleryTitleStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_gallery_title_style, R.style.ArticleText_GalleryTitle);
            videoCaptionStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_video_caption_style, R.style.ArticleVideoCaption);
            blockQuoteStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_block_quote_style, R.style.ArticleText_BlockQuote);
            photoCreditStyle = typedArray.getResourceId(R.styleable.ArticleItems_article_photo_credit_style, R.style.ArticleText_ImageCaption);

        } finally {
            typedArray.recycle();
        }

        // Line spacing is read from the resolved body text style itself, not from the theme.
        // Absent values give 0 extra pixels and a 1.0 multiplier, which means unchanged spacing.
        TypedArray textItemStyleTypedArray = context.obtainStyledAttributes(textItemStyle, R.styleable.ArticleItems);
        try {
            textSpacingExtra = textItemStyleTypedArray.getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            textSpacingMult = textItemStyleTypedArray.getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1.0f);
        } finally {
            textItemStyleTypedArray.recycle();
        }

        // Same lookup as above for the headline style, so headlines can carry their own spacing.
        TypedArray headlineStyleTypedArray = context.obtainStyledAttributes(textHeadlineStyle, R.styleable.ArticleItems);
        try {
            headLineSpacingExtra = headlineStyleTypedArray.getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            headLineSpacingMult = headlineStyleTypedArray.getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1.0f);
        } finally {
            headlineStyleTypedArray.recycle();
        }
    }

    /**
     * Applies the open block's appearance span over the range from its start to the current end of
     * builder, which includes any trailing newline already appended.
     */
    private void closeOutLastTextBlock(SpannableStringBuilder builder) {
        // paragraphCount is reset even when the early return below is taken, but type and start
        // are not; an empty range leaves the block's type open.
        currentTextBlockInfo.paragraphCount = 0;
        if (currentTextBlockInfo.start >= builder.length()) {
            // nothing to apply to an empty range!
            return;
        }

        int style;
        // Choosing the style: "paragraph" gets body text, "extra" and "trailer" get footer,
        // "intro" and "letter" get their own styles, and "blockquote" gets body text plus a side
        // bar. Any other subtype, null included, gets body text.
        if ("paragraph".equals(currentTextBlockInfo.type)) {
            style = textItemStyle;
        } else if ("extra".equals(currentTextBlockInfo.type) || "trailer".equals(currentTextBlockInfo.type)) {
            style = textItemFooterStyle;
        } else if ("intro".equals(currentTextBlockInfo.type)) {
            style = textItemIntroStyle;
        } else if ("letter".equals(currentTextBlockInfo.type)) {
            style = textItemLetterStyle;
        } else if("blockquote".equals(currentTextBlockInfo.type)) {
            // The bar span is drawn with the colour, margin and width read in the constructor and
            // covers only this block's range.
            builder.setSpan(new BlockquoteSpan(blockquoteLineColor, blockquoteMargin, blockquoteLineWidth), currentTextBlockInfo.start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style = textItemStyle;
        } else {
            // Html.fromHtml turns a blockquote element into a QuoteSpan. For a block that is not a
            // blockquote, every QuoteSpan in the whole builder is dropped, not only the ones
            // inside this block.
            style = textItemStyle;
            QuoteSpan[] quoteSpans = builder.getSpans(0, builder.length(), QuoteSpan.class);
            for (QuoteSpan quoteSpan : quoteSpans) {
                // An QuoteSpan was still left from a previous blockquote section
                // we need to remove it, so we don't fill the whole text as blockquote
                builder.removeSpan(quoteSpan);
            }
        }

        // Exclusive-exclusive flags, so text appended later does not pick up this block's style.
        builder.setSpan(new WpTextAppearanceSpan(context, style), currentTextBlockInfo.start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Closing the block: the next text or list item will open a new one.
        currentTextBlockInfo.type = null;
        currentTextBlockInfo.start = 0;
    }

    private void closeOutTextView(List<Object> list) {
        // An empty builder means no pending text, so nothing is emitted and the block state is
        // left as it is.
        if (builder.length() > 0) {
            closeOutLastTextBlock(builder);
            // The builder is reused for the next block, so its content is copied into an
            // independent SpannableString before clear() wipes it.
            SpannableString spannableString = new SpannableString(builder);


            builder.clear();
            // Covers the whole string, inclusive at both ends.
            spannableString.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            list.add(spannableString);
        }
    }

    /**
     * Matches on exact class equality, unlike findCustomType, which also accepts subclasses.
     * Returns the lowest registered view type for that class, or null if the class was never
     * registered.
     */
    private Integer findCustomTypeByClass(Class<? extends ArticleModelItem> item) {
        for (int idx = 0; idx < customHolders.size(); idx++) {
            if (customHolders.valueAt(idx).type == item) {
                return customHolders.keyAt(idx);
            }
        }
        return null;
    }

    /**
     * <p>
     * Checks whether the text is wrapped in the given HTML tag.
     * </p>
     *
     * @param checkStr the check source text
     * @param tag the tag name
     *
     * @return true if the text starts with the opening tag and ends with the closing tag, otherwise false
     */
    private boolean isHTagText(String checkStr, String tag) {
        // Case-insensitive check on the whole string. For example "<H2 id=a>Top</h2>" matches tag
        // "h2", but "<h2>Top</h2> more" does not, because it has to end with the closing tag. Null
        // gives false.
        boolean retVal = false;
        if (checkStr != null) {
            // convert to lower case
            String lowerCase = checkStr.toLowerCase();
            retVal = lowerCase.startsWith("<" + tag) && (lowerCase.endsWith("</" + tag + ">"));
        }
        return retVal;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and with the same flags, then
     * adds the link text appearance over that range.
     */
    private void makeLinkClickable(SpannableStringBuilder builder, URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        final String url = urlSpan.getURL();
        ClickableSpan linkSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The provider is read when the link is tapped, not when the span is built, so it
                // has to be set by then. A null ArticleItemsClick from it makes the tap do
                // nothing.
                ArticleItemsClick holder = articleItemsClickProvider.getArticleItemsClick();
                if (holder != null) {
                    holder.onLinkClick(url);
                }
            }
        };

        // The URLSpan is removed so it does not also handle the tap with its own default
        // behaviour.
        builder.removeSpan(urlSpan);
        builder.setSpan(linkSpan, start, end, flags);
        builder.setSpan(new WpTextAppearanceSpan(context, textItemLinkStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each call takes the next view type and increments the counter, so registering the same class
     * twice gives it two view types, and lookups return the lower one. For example, the first two
     * registrations get 100 and 101. The table is static, so registrations apply to every helper
     * instance.
     */
    public static void registerModel(Class<? extends ArticleModelItem> itemType, CustomHolderFactory factory) {
        customHolders.put(modelIdCounter, new CustomItem(itemType, factory));
        modelIdCounter++;
    }

    public ArticleContentViewHolder createCustomHolder(ViewGroup parent, int viewType) {
        // viewType has to be a registered key; for any other value get returns null and the
        // factory call below fails.
        CustomItem customItem = customHolders.get(viewType);

        return customItem.factory.createViewHolder(parent, viewType);
    }

    /**
     * Builds the string "pos: <position>::<cid>". For example, position 3 and cid "abc" give "pos:
     * 3::abc".
     */
    public String createKey(int position, String cid) {
        StringBuilder result = new StringBuilder();
        result.append("pos: ");
        result.append(position);
        result.append("::");
        result.append(cid);

        return result.toString();
    }

    public Integer findCustomType(Object item) {
        // Uses isInstance, so subclasses of a registered class match as well. Returns the first
        // match in ascending view-type order, or null when nothing matches.
        for (int idx = 0; idx < customHolders.size(); idx++) {
            if (customHolders.valueAt(idx).type.isInstance(item)) {
                return customHolders.keyAt(idx);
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


    public CharSequence getCaption(CharSequence text, CharSequence prepend) {
        // Caption text gets the caption style. The prepend, when given, is put in front followed
        // by one space, and only the prepend is styled with the prepend style.
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (text != null && text.length() > 0) {
            int len = result.length();
            result.append(text);
            result.setSpan(new WpTextAppearanceSpan(context, imageCaptionStyle), len, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        if (prepend != null) {
            // Inserting at 0 moves the caption span along with its text. For example, text
            // "Sunset" with prepend "Photo:" gives "Photo: Sunset", with the prepend style over
            // 0..6, the space unstyled, and the caption style over 7..13.
            result.insert(0, " ");
            result.insert(0, prepend);
            result.setSpan(new WpTextAppearanceSpan(context, imageCaptionPrependStyle),
                    0, prepend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // detect nothing to show
        if (result.length() == 0) {
            return null;
        }

        // Only reached when there is something to show. null is returned only when the text is
        // null or empty and the prepend is null; an empty but non-null prepend still gives a
        // single space.
        result.setSpan(new GlobalFontAdjustmentSpan(), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Links in either part become clickable spans routed through the click provider.
        URLSpan urlSpans[] = result.getSpans(0, result.length(), URLSpan.class);
        if (urlSpans != null) {
            for (URLSpan span : urlSpans) {
                makeLinkClickable(result, span);
            }
        }


        return result;
    }


    public CloseGalleryButtonItem getCloseGalleryButtonInstance() {
        return closeGalleryButtonInstance;
    }

    public CloseGalleryButtonVisibilityListener getCloseGalleryButtonVisibilityListener() {
        return closeGalleryButtonVisibilityListener;
    }

    /**
     * <p>
     * Populates the content items list from the specified article
     * </p>
     */
    public List<Object> getContentItemsFromArticle(ArticleModel article, SparseArray<AdViewInfo> inlineAds) {
        // The builder and the block state are instance fields shared by every call, so whole
        // conversions are serialized on the builder.
        synchronized (builder) {
            List<Object> contentItems = new ArrayList<>();
            builder.clear();
            // The article itself is always the first entry, which is why later index checks start
            // from size greater than 1.
            contentItems.add(article);

            // Index of the item just before the first header boundary found; -1 means none has
            // been found yet and no story gap will be inserted.
            int headerIndex = - 1;

            ArticleModelItem[] items = article.getItems().toArray(new ArticleModelItem[article.getItems().size()]);
            int itemCount = 0;
            if (items != null) {
                itemCount = items.length;
            }
            for (int i = 0; i < itemCount; i++) {

                // Keys of inlineAds are item indices. An ad keyed i is added before item i, even
                // when item i is null and skipped below.
                if (inlineAds.indexOfKey(i) >= 0) {
                    contentItems.add(new InlineAdItem(inlineAds.get(i)));
                }

                if (items[i] == null) {
                    continue;
                }
                // Exact-class lookup in the built-in table first; if that fails, the custom
                // registry is searched with exact class equality. Items found in neither are
                // dropped silently.
                Integer type = ContentItemsTypesMap.get(items[i].getClass());
                if (type == null) {
                    type = findCustomTypeByClass(items[i].getClass());

                    if (type == null) {
                        continue;
                    }

                    // A custom item flushes pending text and is added here; its view type is 100
                    // or more, so it matches no case in the switch below.
                    closeOutTextView(contentItems);
                    contentItems.add(items[i]);
                }

                switch (type) {
                    case ITEM_TYPE_SANATIZED_HTML:
                        TextItem textItem = (TextItem) items[i];
                        String htmlText = textItem.getContent();
                        // Content with mime "text/plain" is used as it is. Anything else is parsed
                        // as HTML with flags 0; null HTML becomes empty text.
                        CharSequence charSequence = "text/plain".equals(textItem.getMime()) ?
                                textItem.getContent() :
                                ((htmlText == null) ? "" : Html.fromHtml(htmlText, 0));
                        String subType = textItem.getSubType();

                        // Must run before anything is appended, because the heading marker is
                        // written in front of this item's text below.
                        tagText = identifyTag(htmlText);
                        // The separating newline is added to the end of the previous block, so the
                        // string flushed next ends with it.
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }

                        // Flushing here means every text item becomes its own list entry: the
                        // previous item's text is emitted now, and this item's text starts from
                        // offset 0.
                        closeOutTextView(contentItems);

                        if (currentTextBlockInfo.type == null) {
                            currentTextBlockInfo.type = subType;
                            currentTextBlockInfo.start = builder.length();
                        }
                        // The marker from identifyTag ("" or one of "<h1>" to "<h6>") goes in as
                        // literal characters in front of the parsed content.
                        builder.append(tagText);
                        builder.append(charSequence);
                        break;
                    case ITEM_TYPE_IMAGE:
                    case ITEM_TYPE_PULLQUOTE:
                    case ITEM_TYPE_INSTAGRAM:
                    case ITEM_TYPE_TWEET:
                        closeOutTextView(contentItems);
                        contentItems.add(items[i]);
                        break;
                    case ITEM_TYPE_VIDEO:
                        closeOutTextView(contentItems);
                        contentItems.add(items[i]);
                        break;
                    case ITEM_TYPE_GALLERY:
                        closeOutTextView(contentItems);
                        contentItems.add(items[i]);
                        break;
                    case ITEM_TYPE_DATE:
                    case ITEM_TYPE_BYLINE:
                    case ITEM_TYPE_TITLE:
                    case ITEM_TYPE_KICKER:
                    case ITEM_TYPE_SPONSOR:
                    case ITEM_TYPE_DECK:
                    case ITEM_TYPE_AUTHOR_INFO:
                    case ITEM_TYPE_AR_WIKITUDE:
                    case ITEM_TYPE_OLYMPICS_MEDALS:
                    case ITEM_TYPE_INTERSTITIAL_LINK:
                    case ITEM_TYPE_QUOTE:
                    case ITEM_TYPE_EMBED:
                        closeOutTextView(contentItems);
                        contentItems.add(items[i]);
                        break;
                    case ITEM_TYPE_LIVEBLOG:
                    case ITEM_TYPE_TABLE:
                        closeOutTextView(contentItems);
                        contentItems.add(items[i]);
                        break;
                    case ITEM_TYPE_LIST:
                        // Lists follow the same flush-then-open pattern as text. Each entry comes
                        // from getFormattedItem, is appended in order and is followed by a
                        // newline, so an n-entry list adds n lines to one block.
                        TextList textList = (TextList) items[i];
                        String[] listContent = textList.getContent();
                        String listSubType = textList.getSubType();

                        if (builder.length() > 0) {
                            builder.append("");
                        }

                        closeOutTextView(contentItems);

                        if (currentTextBlockInfo.type == null) {
                            currentTextBlockInfo.type = listSubType;
                            currentTextBlockInfo.start = builder.length();
                        }
                        // A null content array opens a block and adds nothing; that empty block is
                        // later skipped by closeOutLastTextBlock.
                        if (listContent != null) {
                            for (int j = 0; j < listContent.length; j++) {
                                CharSequence listItemContent = textList.getFormattedItem(j);
                                builder.append(listItemContent);
                                builder.append("\n");
                            }
                        }
                        break;
                }

                // contentItems.size() - 1 is used as an index into items, so the header test
                // compares a list position with an article item position.
                int contentListSize = contentItems.size() - 1;
                // For example, if item 3 is not a header, contentItems then has 3 entries, and
                // items[2].isHeader() is true, headerIndex becomes 2. Only the first match counts;
                // later ones leave headerIndex as it is.
                if (!items[i].isHeader() && contentItems.size() > 1 && contentListSize > 0 && contentListSize < items.length) {
                    if (items[contentListSize].isHeader()) {
                        if (headerIndex == -1) {
                            headerIndex = i - 1;
                        }
                    }
                }

            }
            // Emits the last pending text block before any trailing ads.
            closeOutTextView(contentItems);
            // An ad keyed by the item count belongs after the last item. A non-footer ad goes
            // here, before the story gap is inserted and before a footer ad.
            if (inlineAds.indexOfKey(itemCount) >= 0) {
                AdViewInfo viewInfo = inlineAds.get(itemCount);
                if (viewInfo.getType() != AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                    contentItems.add(new InlineAdItem(inlineAds.get(itemCount)));
                }
            }

            if (builder.length() > 0) {
                closeOutTextView(contentItems);
            }

            // The gap is placed right after position headerIndex in the output list. With
            // headerIndex 2, a StoryGapItem goes in at index 3 and everything from there on moves
            // down one.
            if (headerIndex >= 0 && headerIndex + 1 < contentItems.size()) {
                contentItems.add(headerIndex + 1, new StoryGapItem());
            }

            // A footer-type ad is added after all other changes, so it is always the last entry.
            if (inlineAds.indexOfKey(itemCount) >= 0) {
                AdViewInfo viewInfo = inlineAds.get(itemCount);
                if (viewInfo.getType() == AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                    contentItems.add(new InlineAdItem(inlineAds.get(itemCount)));
                }
            }

            return contentItems;
        }
    }

    public int getDeckTextStyle() {
        return textDeckStyle;
    }


    public EmbeddedGalleryClick getEmbeddedGalleryClick() {
        return embeddedGalleryClick;
    }

    public GalleryBarVisibilityListener getGallerBarVisibilityListener() {
        return galleryBarVisibilityListener;
    }

    public GalleryParentItem getGalleryParentItemInstance() {
        return galleryParentItemInstance;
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

    public CharSequence getInlineTitle(CharSequence inlineTitle) {
        // Returns an empty builder, not null, for null or empty input.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // When there is text, the inline header style and the font adjustment span both cover all
        // of it.
        if (TextUtils.isEmpty(inlineTitle)) {
            return builder;
        }

        builder.append(inlineTitle);
        builder.setSpan(new WpTextAppearanceSpan(context, inlineHeaderStyle), 0, inlineTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new GlobalFontAdjustmentSpan(), 0, inlineTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        return builder;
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

    public int getTextHeader1style() {
        return textHeader1style;
    }

    public int getTextHeader2style() {
        return textHeader2style;
    }

    public int getTextHeader3style() {
        return textHeader3style;
    }

    public int getTextHeader4style() {
        return textHeader4style;
    }

    public int getTextHeader5style() {
        return textHeader5style;
    }

    public int getTextHeader6style() {
        return textHeader6style;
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

    CharSequence identifyTag(String htmlText) {
        // A string with no "<h" or "<H" anywhere takes the fast path and gives "". Otherwise the
        // trimmed text has to be wrapped in one h1 to h6 element: "<h3>Intro</h3>" gives "<h3>",
        // while "<header>x</header>" gives "". The field is updated as well as returned.
        if (htmlText == null || !(htmlText.contains("<h") || htmlText.contains("<H"))) {
            tagText = "";
        } else {
            String text = htmlText.trim();
            if (isHTagText(text, "h1")) {
                tagText = "<h1>";
            } else if (isHTagText(text, "h2")) {
                tagText = "<h2>";
            } else if (isHTagText(text, "h3")) {
                tagText = "<h3>";
            } else if (isHTagText(text, "h4")) {
                tagText = "<h4>";
            } else if (isHTagText(text, "h5")) {
                tagText = "<h5>";
            } else if (isHTagText(text, "h6")) {
                tagText = "<h6>";
            } else {
                tagText = "";
            }
        }
        return tagText;
    }

    public boolean isAllCaps(int styleResId) {
        boolean isAllCaps;
        TypedArray typedArray = null;
        try {
            // Reads only android:textAllCaps from the given style; a style that does not set it
            // gives false.
            typedArray = context.obtainStyledAttributes(styleResId, new int[]{android.R.attr.textAllCaps});
            isAllCaps = typedArray.getBoolean(0, false);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return isAllCaps;
    }

    public boolean isCustomType(int viewType) {
        // Depends on every custom view type coming from registerModel, which never hands out less
        // than 100.
        return viewType >= ITEM_TYPE_CUSTOM_OFFSET;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public SpannableStringBuilder makeLinkClickable(CharSequence spannable) {
        // Works on a copy, so the caller's text is left unchanged; every URLSpan in the copy is
        // replaced by a provider-routed click span.
        SpannableStringBuilder result = new SpannableStringBuilder(spannable);
        URLSpan urlSpans[] = result.getSpans(0, spannable.length(), URLSpan.class);
        if (urlSpans != null) {
            for (URLSpan span : urlSpans) {
                makeLinkClickable(result, span);
            }
        }

        return result;
    }

    public void setArticle(ArticleModel article) {
        this.article = article;
    }

    public void setArticleItemsClickProvider(ArticleItemsClickProvider articleItemsClickProvider) {
        this.articleItemsClickProvider = articleItemsClickProvider;
    }

    public void setCloseGalleryButtonInstance(CloseGalleryButtonItem closeGalleryButtonInstance) {
        this.closeGalleryButtonInstance = closeGalleryButtonInstance;
    }

    public void setCloseGalleryButtonVisibilityListener(CloseGalleryButtonVisibilityListener closeGalleryButtonVisibilityListener) {
        this.closeGalleryButtonVisibilityListener = closeGalleryButtonVisibilityListener;
    }

    public void setEmbeddedGalleryClick(EmbeddedGalleryClick embeddedGalleryClick) {
        this.embeddedGalleryClick = embeddedGalleryClick;
    }

    public void setGallerBarVisibilityListener(GalleryBarVisibilityListener galleryBarVisibilityListener) {
        this.galleryBarVisibilityListener = galleryBarVisibilityListener;
    }

    public void setGalleryParentItemInstance(GalleryParentItem galleryParentItemInstance) {
        this.galleryParentItemInstance = galleryParentItemInstance;
    }

    public void setMediaSlotAspectRatio(final Integer originWidth, final Integer originHeight, final ProportionalLayout mediaSlotView) {

        // The slot must contain a NetworkAnimatedImageView with id article_media_image, because
        // the cast below assumes it.
        NetworkAnimatedImageView imageView = (NetworkAnimatedImageView) mediaSlotView.findViewById(R.id.article_media_image);

        int imageWidth = originWidth == null ? 0 : originWidth;
        int imageHeight = originHeight == null ? 0 : originHeight;
        // A missing or non-positive dimension gives ratio 0. For example, 1600 by 900 gives
        // 1.777…, while a null height gives 0.
        float imageRatio = imageWidth > 0 && imageHeight > 0 ? ((float) imageWidth) / imageHeight : 0;

        // On tablets the source ratio is ignored: the slot fills the parent's width and wraps its
        // height.
        if (Utils.isTablet(context)) {
            mediaSlotView.setAspectRatio(0);
            mediaSlotView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaSlotView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mediaSlotView.requestLayout();
        } else {
            mediaSlotView.setAspectRatio(imageRatio);
        }

        // Replaces any earlier load listener on the image view and adjusts the slot once the real
        // bitmap size is known.
        imageView.setBitmapLoadListener(new NetworkAnimatedImageView.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Only when the bitmap is strictly smaller than the slot in both directions, for
                // example 300x200 in a 1080x608 slot, does the slot drop the fixed ratio and wrap
                // its content. Equal or larger sizes keep the current layout.
                if (bitmapWidth < mediaSlotView.getWidth() && bitmapHeight < mediaSlotView.getHeight()) {
                    ViewGroup.LayoutParams layoutParams = mediaSlotView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mediaSlotView.setAspectRatio(0);
                    mediaSlotView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }


    /**
     * One registry entry: the model class matched against items, and the factory that builds its
     * view holder.
     */
    public static class CustomItem {
        public final Class<? extends ArticleModelItem> type;
        public final CustomHolderFactory factory;

        public CustomItem(Class<? extends ArticleModelItem> type, CustomHolderFactory factory) {
            this.type = type;
            this.factory = factory;
        }
    }

    /**
     * Supplied through registerModel. createCustomHolder calls it with the view type that was
     * assigned at registration.
     */
    public interface CustomHolderFactory {
        ArticleContentViewHolder createViewHolder(ViewGroup parent, int viewType);
    }


}
