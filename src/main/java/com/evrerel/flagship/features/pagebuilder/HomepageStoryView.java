/*
 * Shows one homepage story as a custom ViewGroup that inflates its child views (media, headline,
 * deck, blurb, byline, save button, author, related links) plus an audio view. Measuring and
 * placing those children is handed to a LayoutStrategy. setFeatureItem stores the story, binds
 * data into the children and calls createMeasureRules, which picks a strategy from the item's
 * layout type or else from the media art position, then runs its init to set child visibility.
 * Floating strategies wrap text around the media through flow obstructions set during measure, so
 * measure must run before layout, and children are measured in a fixed order.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.model.ArtPosition;
import com.evrerel.flagship.features.sections.model.ArtWidth;
import com.evrerel.flagship.features.sections.model.Audio;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.Blurbs;
import com.evrerel.flagship.features.sections.model.BulletType;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.flagship.features.sections.model.Signature;
import com.evrerel.flagship.features.sections.model.SubItemType;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.FlowableTextView;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class HomepageStoryView extends ViewGroup {

    /**
     * Gaps in pixels between stacked children (vertical) and between media and text (horizontal).
     * The 16 defaults stay unless readAttrs finds the matching XML attributes. cellPadding is
     * always replaced by the cell_padding dimension in insertLayout.
     */
    private int vertSpacing = 16;
    private int horSpacing = 16;
    private int cellPadding = 16;

    /**
     * Chosen again on every setFeatureItem by createMeasureRules. It is null until the first item
     * is bound, and then onMeasure falls back to a resolveSize of 0 and onLayout places nothing.
     */
    private LayoutStrategy layoutStrategy;

    private CellMediaView mediaView;
    private CellHeadlineView headlineView;
    private FlowableTextView deckView;
    private BlurbView blurbView;
    private CellBylineView bylineView;
    /**
     * Not looked up at inflation. Only FloatingStrategy.measureLabel assigns it, through
     * findViewById on each measure, so it stays null until a floating strategy has measured, and
     * getLabelView can return null.
     */
    private CellLabelView labelView;
    private RelatedLinksView relatedLinksView;
    /**
     * Either the audio view shared by a SectionActivity host or a private hidden instance; see
     * insertLayout.
     */
    private AudioView audioView;
    private ImageButton saveButton;
    private TextView tvAuthor;
    private final Context _context;
    private HomepageStory storyItem;
    private boolean disableTextWrapping;
    /**
     * Style resource for the text appearance span laid over the whole deck. It is read from
     * blurb_font_style when attributes exist, and stays 0 when the view is built without
     * attributes.
     */
    int blurbStyle;
    /**
     * Kept so setFeatureItem can reapply night mode to the audio view when setNightMode ran before
     * any item was bound.
     */
    private boolean isNightMode;
    /**
     * Paddings in left, top, right, bottom order, captured right after inflation so
     * createMeasureRules can restore them for items without a layout type.
     */
    private int[] headlineDefaultPadding;
    private int[] bylineDefaultPadding;

    public HomepageStoryView(Context context) {
        this(context, null);
    }

    public HomepageStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors end here with null attributes and style 0, and then readAttrs
     * returns at once and the spacing fields keep their defaults. Inflation comes after the
     * attributes are read.
     */
    public HomepageStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        readAttrs(context, attrs, defStyle);
        insertLayout();
    }

    /**
     * Picks the strategy for the current storyItem and runs its init, which sets child visibility.
     * It does nothing before an item is set. A PRIMARY or SECONDARY layout type wins and returns
     * early. Otherwise default paddings are restored and the media art position selects a
     * strategy.
     */
    private void createMeasureRules() {
        if (storyItem == null) {
            return;
        }
        if(storyItem.getItem() != null){
            FeedModifier.LayoutType layoutType = storyItem.getItem().getLayoutType();
            int padding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
            int primaryPaddingTop = getResources().getDimensionPixelSize(R.dimen.primary_headline_padding_top);
            if (layoutType != null) {
                // PRIMARY stacks media, headline, author, save row and the rest at full width.
                // SECONDARY floats media right with the headline narrowed beside it.
                if(layoutType == FeedModifier.LayoutType.PRIMARY) {
                    layoutStrategy = new PrimaryLayoutStrategy();
                    headlineView.setPadding(padding,primaryPaddingTop,padding,0);
                } else if (layoutType == FeedModifier.LayoutType.SECONDARY) {
                    layoutStrategy = new SecondaryLayoutStrategy(FloatingStrategy.FLOAT_RIGHT);
                    headlineView.setPadding(padding,padding,0,0);
                }
                // init must run before the save button check below, because init is what decides
                // whether saveButton is visible for this item.
                layoutStrategy.init();
                // Byline has no left padding when it sits beside the save button.
                if(saveButton.getVisibility() == GONE){
                    bylineView.setPadding(padding, 0, padding, 0);
                    bylineView.setIsDotAtFirst(false);
                }else{
                    bylineView.setPadding(0, 0, padding, 0);
                    bylineView.setIsDotAtFirst(true);
                }
                return;
            }
        }

        // One instance can be bound to several items in turn, so paddings changed for an earlier
        // primary or secondary item are put back here.
        headlineView.setPadding(headlineDefaultPadding[0], headlineDefaultPadding[1], headlineDefaultPadding[2], headlineDefaultPadding[3]);
        bylineView.setPadding(bylineDefaultPadding[0], bylineDefaultPadding[1], bylineDefaultPadding[2], bylineDefaultPadding[3]);
        Media media = storyItem.getMedia();
        // With no media, or media without an art position, RIGHT is assumed, which gives a
        // right-floating FloatingStrategy.
        ArtPosition artPosition = media != null && media.getArtPosition() != null ? media.getArtPosition() : ArtPosition.RIGHT;
        switch (artPosition) {
            case RIGHT:
                layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_RIGHT);
                break;

            case LEFT:
                layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_LEFT);
                break;

            case HIGH:
                layoutStrategy = new HighLayoutStrategy();
                break;

            case LOW:
                layoutStrategy = new LowLayoutStrategy();
                break;

            case LEFT_OF_BLURB:
                // With no headline, the left case uses FloatingLeftStrategy, which indents
                // headline, deck and blurb into a column past the media. With a headline, the
                // blurb strategies put the headline full width above the media.
                // disableTextWrapping picks the Strict variant, where deck and blurb keep to a
                // narrow column instead of flowing under the media.
                if(storyItem.getHeadline() == null){
                    layoutStrategy = new FloatingLeftStrategy();
                }else {
                    layoutStrategy = disableTextWrapping ? new StrictFloatingBlurbStrategy(FloatingStrategy.FLOAT_LEFT) : new FloatingBlurbStrategy(FloatingStrategy.FLOAT_LEFT);
                }
                break;

            case RIGHT_OF_BLURB:
                if(storyItem.getHeadline() == null){
                    layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_RIGHT);
                }else {
                    layoutStrategy = disableTextWrapping ? new StrictFloatingBlurbStrategy(FloatingStrategy.FLOAT_RIGHT) : new FloatingBlurbStrategy(FloatingStrategy.FLOAT_RIGHT);
                }
                break;

            case LEFT_OF_HEADLINE:
                layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_LEFT);
                break;

            case RIGHT_OF_HEADLINE:
                layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_RIGHT);
                break;

            case BELOW_HEADLINE:
                layoutStrategy = new BelowHeadlineLayoutStrategy();
                break;

            default:
                layoutStrategy = new FloatingStrategy(FloatingStrategy.FLOAT_RIGHT);
                break;
        }

        // Sets visibility of each child for the new item before the next measure pass reads it.
        layoutStrategy.init();
    }

    private void insertLayout() {
        // attachToRoot is true, so the layout's children become direct children of this view and
        // can be found by id below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_homepage_story, this, true);

        mediaView = (CellMediaView) findViewById(R.id.media);
        headlineView = (CellHeadlineView) findViewById(R.id.headline);
        deckView = (FlowableTextView) findViewById(R.id.deck);
        blurbView = (BlurbView) findViewById(R.id.blurb);
        bylineView = (CellBylineView) findViewById(R.id.byline);
        saveButton = (ImageButton) findViewById(R.id.btn_save);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        // Snapshots of the inflated paddings, taken before any strategy changes them;
        // createMeasureRules restores from these.
        headlineDefaultPadding = new int[]{headlineView.getPaddingLeft(), headlineView.getPaddingTop(), headlineView.getPaddingRight(), headlineView.getPaddingBottom()};
        bylineDefaultPadding = new int[]{bylineView.getPaddingLeft(), bylineView.getPaddingTop(), bylineView.getPaddingRight(), bylineView.getPaddingBottom()};
        // A SectionActivity host that exposes an audio view shares it with this story and it
        // starts visible. Otherwise a private AudioView is created hidden.
        if (getContext() instanceof SectionActivity && ((SectionActivity) getContext()).getAudioView() != null) {
            audioView = ((SectionActivity) getContext()).getAudioView();
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView = new AudioView(getContext());
            audioView.setVisibility(View.GONE);
        }

        // A shared audioView is first detached from any earlier parent, since Android throws
        // IllegalStateException when adding a child that already has one.
        if (audioView.getParent() instanceof ViewGroup) {
            ((ViewGroup) audioView.getParent()).removeView(audioView);
        }
        // Added after the inflated children. Strategies place it by reference, not by child index.
        addView(audioView);
        relatedLinksView = (RelatedLinksView) findViewById(R.id.related_links);
        // The byline is kept to one line. FloatingBlurbStrategy relies on the line count of the
        // byline layout to tell whether it fits beside the media.
        bylineView.setMaxLines(1);
        cellPadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
    }

    /**
     * True when the story has a non-empty blurb list or a single blurb. For example, an empty list
     * with a non-null single blurb still counts as valid. This drives the blurb view's visibility
     * in init.
     */
    private boolean isBlurbValid() {
        if (storyItem == null) return false;
        Blurbs blurbs = storyItem.getBlurbs();
        boolean validBlrbs = blurbs != null && blurbs.getItems() != null && !blurbs.getItems().isEmpty();
        return validBlrbs || storyItem.getBlurb() != null;
    }

    private void readAttrs(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }
        // Attributes are resolved against the HomepageStoryView styleable with defStyle, and the
        // TypedArray is recycled in finally even if a lookup throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomepageStoryView, defStyle, 0);
        try {
            vertSpacing = a.getDimensionPixelSize(R.styleable.HomepageStoryView_vertical_spacing, vertSpacing);
            horSpacing = a.getDimensionPixelSize(R.styleable.HomepageStoryView_horizontal_spacing, horSpacing);
            // horSpacing is raised to at least min_horizontal_spacing, with a negative minimum
            // treated as 0. For example, a horizontal spacing of 8 and a minimum of 12 give 12.
            horSpacing = Math.max(horSpacing, Math.max(0, a.getDimensionPixelSize(R.styleable.HomepageStoryView_min_horizontal_spacing, 0)));
            blurbStyle = a.getResourceId(R.styleable.HomepageStoryView_blurb_font_style, R.style.homepagestory_blurb_style);
        } finally {
            a.recycle();
        }
    }

    ViewGroup getBlurbView() {
        return blurbView;
    }

    CellBylineView getBylineView() {
        return bylineView;
    }

    FlowableTextView getDeckView() {
        return deckView;
    }

    CellHeadlineView getHeadlineView() {
        return headlineView;
    }

    public CellLabelView getLabelView() {
        return labelView;
    }

    public CellMediaView getMediaView() {
        return mediaView;
    }

    public RelatedLinksView getRelatedLinksView() {
        return relatedLinksView;
    }

    public ImageButton getSaveButton() {
        return saveButton;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutStrategy == null) return;
        layoutStrategy.layout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutStrategy == null) {
            // Without a strategy the view reports no content: resolveSize of 0 yields the spec
            // size under EXACTLY and 0 under AT_MOST or UNSPECIFIED.
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));

        } else {
            layoutStrategy.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAspectRatio(float aspectRatio) {
        mediaView.setAspectRatio(aspectRatio);
    }

    public void setCaptionVisibility(boolean show) {
        mediaView.setShowCaption(show);
    }

    public void setFeatureItem(HomepageStory item, AnimatedImageLoader imageLoader, long timeStampInMillis) {
        setFeatureItem(item, imageLoader, false, null, timeStampInMillis);
    }

    public void setFeatureItem(HomepageStory item, AnimatedImageLoader imageLoader, Drawable placeholderDrawable, long timeStampInMillis) {
        setFeatureItem(item, imageLoader, false, placeholderDrawable, timeStampInMillis);
    }

    /**
     * Order matters here. The item is stored first, then createMeasureRules sets visibilities.
     * Later steps then override some of them: audio without a media id is hidden, and the headline
     * is hidden when its text is empty. Finally the children receive their data for the next
     * measure pass.
     */
    public void setFeatureItem(HomepageStory item, AnimatedImageLoader imageLoader, boolean disableTextWrapping,
                               Drawable placeholderDrawable, long timeStampInMillis) {
        storyItem = item;
        this.disableTextWrapping = disableTextWrapping;

        // Obstructions from a previous item are cleared. Each strategy sets fresh ones during
        // measure, and strategies that never touch an obstruction need it to be zero.
        headlineView.setFlowObstruction(0, 0, 0);
        deckView.setFlowObstruction(0, 0, 0);
        blurbView.setFlowObstruction(0, 0, 0);

        // Text alignment.
        int gravity = item.getTextAlignment() == null ? Gravity.START : ModelHelper.getGravity(item.getTextAlignment());
        headlineView.setTextGravity(gravity);
        deckView.setTextGravity(gravity);
        blurbView.setTextGravity(gravity);
        bylineView.setTextGravity(Gravity.START);
        relatedLinksView.setTextGravity(gravity);
        // Create measure rules based on layout.
        createMeasureRules();

        // Media
        Media media = storyItem.getMedia();
        // Media is bound only when present. When absent, init has already hidden the media view,
        // so it gets no stale data.
        if (media != null) {
            mediaView.update(media, imageLoader, timeStampInMillis);
            mediaView.setCaption(media.getCaption());
        }
        Audio audio = item.getAudio();
        // Audio is bound only when it has a media id; otherwise the view is hidden. The stored
        // night mode is applied here because setNightMode may run before an item is set.
        if (audio != null && audio.getMediaId() != null) {
            audioView.setAudio(audio);
            audioView.setNightMode(isNightMode);
        } else {
            audioView.setVisibility(View.GONE);
        }

        // Deck text.
        CharSequence deck = storyItem.getDeck() == null ? "" : storyItem.getDeck();
        SpannableStringBuilder sb = new SpannableStringBuilder(deck);
        sb.setSpan(new WpTextAppearanceSpan(getContext(), blurbStyle), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Blurbs blurbs = item.getBlurbs();
        // A story with only a single blurb is wrapped as a one-item list with a NORMAL bullet, so
        // blurbView always receives a Blurbs. If both are missing, null is passed.
        if (blurbs == null && item.getBlurb() != null) {
            BlurbItem blurb = new BlurbItem(item.getBlurb(), BulletType.NORMAL);
            List<BlurbItem> blurbItems = Arrays.asList(blurb);
            blurbs = new Blurbs(blurbItems, null);
        }

        // Setting children with data
        deckView.setText(sb);
        blurbView.setBlurbs(blurbs);
        Signature signature = item.getSignature();
        bylineView.setSignature(signature);
        // The item's link is read here for the headline's URL and last-modified value, so every
        // item bound through this method must carry a link.
        headlineView.setHeadline(item.getHeadline(), placeholderDrawable, item.getLink().getUrl(),
                item.getLink().getLastModified());
        // init only checked that the headline is non-null. This check uses the text actually set,
        // so an empty headline takes no space.
        headlineView.setVisibility(TextUtils.isEmpty(headlineView.getText()) ? View.GONE : View.VISIBLE);

        relatedLinksView.setRelatedLinks(item.getRelatedLinks());
        // Author text is set only when a byline exists, with HTML entities decoded by
        // unescapeHtml4. Without one, init has already hidden tvAuthor.
        if ((this.storyItem.getSignature() != null && this.storyItem.getSignature().getByLine() != null)) {
            tvAuthor.setText(StringEscapeUtils.unescapeHtml4(this.storyItem.getSignature().getByLine()));
        }

    }

    /**
     * Stored as well as applied, so a later setFeatureItem can reapply it to the audio view.
     */
    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        audioView.setNightMode(isNightMode);
    }

    /**
     * Contract between this view and its layout modes. init sets child visibility for storyItem.
     * measure must measure the children and call setMeasuredDimension for the host. layout places
     * the children using only the sizes measured just before.
     */
    interface LayoutStrategy {

        void init();

        void layout(boolean changed, int l, int t, int r, int b);

        void measure(int widthMeasureSpec, int heightMeasureSpec);
    }

    // Layout with media, headline, deck, blurb, and related links stacked vertically.
    private class HighLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * Top-to-bottom order. The array reads the outer child fields when the strategy is built,
         * which happens only after insertLayout has filled them.
         */
        private final View[] views = {mediaView, headlineView, deckView, blurbView, bylineView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    // Layout with headline, deck and blurb floating beside media, but byline and related links are below.
    private class FloatingStrategy extends BaseLayoutStrategy {

        /**
         * Side values passed to setFlowObstruction and tested during layout. FloatingLeftStrategy
         * passes 0, which layout treats like a left float for the label and byline.
         */
        static final int FLOAT_LEFT = -1;
        static final int FLOAT_RIGHT = 1;

        /**
         * Whether the byline sits beside the media. Subclass measureByline methods set it. The
         * base measureByline never does, so it stays false for a plain FloatingStrategy.
         */
        boolean bylineFits;
        final int floatingType;
        /**
         * Absolute y where the head group (text column or media, whichever is taller) ends.
         * measure sets it and layout reads it to place audio and related links below.
         */
        private int headGroupLine = 0;

        private FloatingStrategy(int type) {
            floatingType = type;
        }

        private int getAudioTop() {
            return headGroupLine;
        }

        private int getAuthorNameTop() {
            return getPaddingTop() + getChildHeight(headlineView);
        }

        /**
         * Sum of padding and each visible block above the blurb, each block with its spacing. For
         * example, padding 16, no label, headline 60, deck 40 and spacing 16 give 16 + 76 + 56 =
         * 148.
         */
        private int getBlurbTop() {
            return getPaddingTop()
                    + getChildHeightWithSpacing(labelView)
                    + getChildHeightWithSpacing(headlineView)
                    + getChildHeightWithSpacing(deckView);
        }

        private int getDeckTop() {
            return getPaddingTop()
                    + getChildHeightWithSpacing(labelView)
                    + getChildHeightWithSpacing(headlineView);
        }

        private int getRelatedLinksTop() {
            return headGroupLine + getChildHeightWithSpacing(audioView);
        }

        private int getSaveTop() {
            return getPaddingTop()
                    + getChildHeight(headlineView)
                    + getChildHeight(tvAuthor);
        }

        // Does nothing by default.
        protected void drawAuthorName(int l, int t) {

        }

        /**
         * When the byline fits, it goes after the text column: to the right of the media for left
         * floats, at the left edge for right floats. Its top adds each visible block's height plus
         * spacing, then the top padding.
         */
        protected void drawByLine(int l, int mediaWidth, int t) {
            if (bylineView.getVisibility() == GONE) return;
            // If byline can fit beside media view, then do so.
            if (bylineFits) {
                if (floatingType != FLOAT_RIGHT) {
                    l = l + mediaWidth + horSpacing;
                }

                int top = 0;
                if (labelView != null && labelView.getVisibility() != View.GONE) {
                    top += labelView.getMeasuredHeight();
                    top += vertSpacing;
                }

                if (headlineView.getVisibility() != View.GONE) {
                    top += headlineView.getMeasuredHeight();
                    top += vertSpacing;
                }

                if (deckView.getVisibility() != View.GONE) {
                    top += deckView.getMeasuredHeight();
                    top += vertSpacing;
                }

                if (blurbView.getVisibility() != View.GONE) {
                    top += blurbView.getMeasuredHeight();
                    top += vertSpacing;
                }

                top += getPaddingTop();

                bylineView.layout(l, top, l + bylineView.getMeasuredWidth(), top + bylineView.getMeasuredHeight());

                // Otherwise, byline is below media view.
            } else {
                // When it does not fit, getBylineTop puts it below whichever is taller, the text
                // stack or the media block.
                int top = getBylineTop();
                bylineView.layout(l, top, l + bylineView.getMeasuredWidth(), top + bylineView.getMeasuredHeight());
            }
        }

        protected void drawHeadline(int l, int t) {
            if (headlineView.getVisibility() == GONE) return;
            int height = headlineView.getMeasuredHeight();
            int headlineLeft = getHeadlineLeft();
            headlineView.layout(headlineLeft, getHeadlineTop(), headlineLeft + headlineView.getMeasuredWidth(), getHeadlineTop() + height);
        }

        protected void drawSaveButton(int l, int t) {
            //dont do anything
        }

        protected int getAudioLeft() {
            return getPaddingLeft();
        }

        protected int getBlurbLeft() {
            return getPaddingLeft();
        }

        /**
         * Text stack height including the author line. When the byline does not fit, the result is
         * at least the media height plus spacing. For example, a 120 px stack beside a 200 px
         * media with spacing 16 gives 216 plus the top padding.
         */
        protected int getBylineTop() {
            int top = getChildHeightWithSpacing(labelView) +
                    getChildHeightWithSpacing(headlineView) +
                    getChildHeightWithSpacing(deckView) +
                    getChildHeightWithSpacing(blurbView) +
                    getChildHeight(tvAuthor);
            if (!bylineFits) {
                top = Math.max(getChildHeightWithSpacing(mediaView), top);
            }
            return getPaddingTop() + top;
        }

        protected int getDeckLeft() {
            return getPaddingLeft();
        }

        protected int getHeadlineLeft() {
            return getPaddingLeft();
        }

        protected int getHeadlineTop() {
            return getPaddingTop() + getChildHeight(labelView);
        }

        protected int getLabelLeft() {
            return getPaddingLeft();
        }

        protected int getMediaLeft() {
            return getPaddingLeft();
        }

        protected int getRelatedLinksLeft() {
            return getPaddingLeft();
        }

        /**
         * Places the media at the float side first, then the label, headline, author and save
         * hooks, deck, blurb and byline. Audio and related links go last, under headGroupLine. All
         * positions come from sizes measured in the last pass.
         */
        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            int top = getPaddingTop();

            final int right = (r - l) - getPaddingRight();

            final int mediaWidth = mediaView.getMeasuredWidth();
            final int mediaHeight = mediaView.getMeasuredHeight();

            // Media
            if (mediaView.getVisibility() != View.GONE) {
                // A right float aligns the media's right edge with the content's right edge. Other
                // types put it at the left padding.
                if (floatingType == FLOAT_RIGHT) {
                    int mediaLeft = right - mediaWidth;
                    mediaView.layout(mediaLeft, top, mediaLeft + mediaWidth, top + mediaHeight);
                } else {
                    mediaView.layout(left, top, left + mediaWidth, top + mediaHeight);
                }
            }

            if (labelView != null && labelView.getVisibility() != View.GONE) {
                int height = labelView.getMeasuredHeight();
                int labelLeft = getLabelLeft();
                // For left floats and type 0 the label starts past the media and the horizontal
                // gap.
                if (floatingType == 0 || floatingType == FLOAT_LEFT) {
                    labelView.layout(labelLeft + mediaWidth + horSpacing, top, labelLeft + labelView.getMeasuredWidth(), top + height);
                } else {
                    labelView.layout(labelLeft, top, labelLeft + labelView.getMeasuredWidth(), top + height);
                }
            }

            // drawHeadline, drawAuthorName and drawSaveButton are hooks. The base draws only the
            // headline, and SecondaryLayoutStrategy draws all three.
            drawHeadline(left, top);

            drawAuthorName(left, getAuthorNameTop());

            drawSaveButton(left, getSaveTop());

            // Deck
            if (deckView.getVisibility() != View.GONE) {
                int height = deckView.getMeasuredHeight();
                int deckTop = getDeckTop();
                int deckLeft = getDeckLeft();
                deckView.layout(deckLeft, deckTop, deckLeft + deckView.getMeasuredWidth(), deckTop + height);
            }

            // Blurb
            if (blurbView.getVisibility() != View.GONE) {
                int height = blurbView.getMeasuredHeight();
                int blurbTop = getBlurbTop();
                int blurbLeft = getBlurbLeft();
                blurbView.layout(blurbLeft, blurbTop, blurbLeft + blurbView.getMeasuredWidth(), blurbTop + height);
            }

            // Byline
            drawByLine(left, mediaWidth, top);

            //audio
            if (audioView.getVisibility() != View.GONE) {
                int audioHeight = audioView.getMeasuredHeight();
                int audioTop = getAudioTop();
                int audioLeft = getAudioLeft();
                audioView.layout(audioLeft, audioTop, audioLeft + audioView.getMeasuredWidth(), audioTop + audioHeight);
            }

            // Related links
            if (relatedLinksView.getVisibility() != View.GONE) {
                int top2 = getRelatedLinksTop();
                int relatedLinksLeft = getRelatedLinksLeft();
                relatedLinksView.layout(relatedLinksLeft, top2,
                        relatedLinksLeft + relatedLinksView.getMeasuredWidth(),
                        top2 + relatedLinksView.getMeasuredHeight());
            }
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // FloatingStrategy.measure(...) requires that we measure the children in a specific order.

            measureSaveButton(widthMeasureSpec, heightMeasureSpec);

            // 1. Measure media view.
            measureMedia(widthMeasureSpec, heightMeasureSpec);
            measureAudio(widthMeasureSpec, heightMeasureSpec);
            measureLabel(widthMeasureSpec, heightMeasureSpec);
            // 2. Measure headline view.
            measureHeadLine(widthMeasureSpec, heightMeasureSpec);
            measureDeck(widthMeasureSpec, heightMeasureSpec);
            measureBlurb(widthMeasureSpec, heightMeasureSpec);
            measureByline(widthMeasureSpec, heightMeasureSpec);
            measureAuthorName(widthMeasureSpec, heightMeasureSpec);
            measureRelatedLinks(widthMeasureSpec, heightMeasureSpec);
            // 3. Height of the head group: label, headline, deck, blurb, author
            //    and the save button row.
            int height = 0;
            // Head group height: label, headline, deck, blurb and author line. The save row below
            // them is counted by the save button's measured height whenever the button or the
            // byline is visible.
            height += getChildHeightWithSpacing(labelView);
            height += getChildHeight(headlineView);
            height += getChildHeightWithSpacing(deckView);
            height += getChildHeightWithSpacing(blurbView);
            height +=  getChildHeight(tvAuthor);
            //if at least one of them is present we need to get its height
            if (saveButton.getVisibility() != GONE || bylineView.getVisibility() != GONE) {
                height += saveButton.getMeasuredHeight();
            }


            // The head group is at least as tall as the media, since text and media share the same
            // band.
            if (!bylineFits) {
                // Take the max of the text group height and the media height.
                height = Math.max(getChildHeight(mediaView), height);
            }

            if (bylineFits) {
                // Take the max of the text group height and the media height.
                height = Math.max(height, getChildHeight(mediaView));
            }

            // Stored as an absolute y, top padding included. For example, padding 16 and a head
            // group of 240 put audio at y 256.
            headGroupLine = getPaddingTop() + height;
            height += getChildHeightWithSpacing(audioView);
            height += getChildHeightWithSpacing(relatedLinksView);

            // 4. Account for padding.
            height += getPaddingTop() + getPaddingBottom();

            // 5. Set measured dimension.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        protected void measureAudio(int widthMeasureSpec, int heightMeasureSpec) {
            if (audioView == null) return;

            // Audio spans the full content width exactly, with unbounded height.
            if (audioView.getVisibility() != View.GONE) {
                // Audio width is parent width minus left and right padding.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
                        MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        0,
                        MeasureSpec.UNSPECIFIED);
                audioView.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        protected void measureAuthorName(int widthMeasureSpec, int heightMeasureSpec) {
            // Author Name
            if (tvAuthor.getVisibility() == View.GONE) return;
            // The author line is as wide as the content minus the media width. No horizontal gap
            // is subtracted here.
            int w = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - getChildWidth(mediaView));
            tvAuthor.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }

        /**
         * The blurb is measured full width. Only the part that starts above the media's bottom
         * edge plus spacing wraps around it. For example, padding 16, media 200 and spacing 16 put
         * that edge at 232. A blurb starting at 148 gets an obstruction 84 high and media width
         * plus horSpacing wide.
         */
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            // Blurb
            if (blurbView.getVisibility() == View.GONE) return;
            int mediaHeight = getChildHeight(mediaView);
            int mediaWidth = getChildWidth(mediaView);
            int blurbTop = getBlurbTop();

            final int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            if (blurbTop < (mediaHeight + vertSpacing + getPaddingTop())) {
                blurbView.setFlowObstruction(
                        mediaWidth + horSpacing,
                        mediaHeight + vertSpacing + getPaddingTop() - blurbTop,
                        floatingType
                );

            } else {
                blurbView.setFlowObstruction(0, 0, 0);
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            blurbView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            // Byline
            if (bylineView.getVisibility() == View.GONE) return;
            // The byline width excludes the media and the horizontal gap, so it can sit beside the
            // media.
            int requestedWidth =
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) - getChildWidth(mediaView) - horSpacing;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            bylineView.measure(widthMeasureSpec, heightMeasureSpec);

        }

        /**
         * The deck uses the same rule as measureBlurb, with the obstruction height being however
         * far the media zone reaches below the deck's top.
         */
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            // Deck View
            if (deckView.getVisibility() == View.GONE) return;
            int mediaHeight = getChildHeight(mediaView);
            int mediaWidth = getChildWidth(mediaView);
            int deckTop = getDeckTop();

            final int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            if (deckTop < (mediaHeight + vertSpacing + getPaddingTop())) {
                deckView.setFlowObstruction(
                        mediaWidth + horSpacing,
                        mediaHeight + vertSpacing + getPaddingTop() - deckTop,
                        floatingType
                );

            } else {
                deckView.setFlowObstruction(0, 0, 0);
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            deckView.measure(widthMeasureSpec, heightMeasureSpec);

        }

        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) return;
            int request = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft());
            int w = getChildWidth(mediaView);
            int h = getChildHeight(mediaView);
            // The headline starts at the top beside the media, so it is obstructed by the full
            // media height plus spacing.
            headlineView.setFlowObstruction(w + horSpacing, h + vertSpacing, floatingType);
            headlineView.measure(MeasureSpec.makeMeasureSpec(request, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);

        }

        protected void measureLabel(int widthMeasureSpec, int heightMeasureSpec) {
            // The label is looked up again on every measure. A layout without that id leaves
            // labelView null and skipped everywhere through the null checks.
            labelView = (CellLabelView) findViewById(R.id.label);
            if (labelView == null) return;
            if (labelView.getVisibility() == View.GONE) return;
            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            labelView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        }

        protected void measureMedia(int widthMeasureSpec, int heightMeasureSpec) {
            if (mediaView.getVisibility() == View.GONE) return;
            // Media view.
            // change the media width size base on the view global size
            final Media media = storyItem.getMedia();
            // The media width is a fraction of the content width set by the art width, SMALL by
            // default. For example, 1000 px of content and a fraction of 0.5 request 500 px.
            ArtWidth artWidth = media != null && media.getArtWidth() != null ? media.getArtWidth() : ArtWidth.SMALL;
            final float imageFraction = artWidth.getImageFraction();
            int requestedMediaWidth = (int) (Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) * imageFraction);

            // A missing media or a non-positive aspect ratio is treated as 1, so the width
            // calculation below never shrinks the media to nothing or below zero.
            float aspectRatio = media == null ? 1f : media.getAspectRatio();
            if (aspectRatio <= 0) {
                aspectRatio = 1f;
            }

            // Below a ratio of 1 the width is scaled by that ratio: 400 px at 0.75 becomes 300 px.
            // In both branches the media view chooses its own height.
            if (aspectRatio < 1f) {
                // Scale the width down when the aspect ratio is below 1.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(requestedMediaWidth * aspectRatio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedMediaWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            mediaView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        protected void measureRelatedLinks(int widthMeasureSpec, int heightMeasureSpec) {
            // Related links
            if (relatedLinksView.getVisibility() == View.GONE) return;
            final int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            relatedLinksView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        protected void measureSaveButton(int widthMeasureSpec, int heightMeasureSpec) {
            if (saveButton.getVisibility() == View.GONE) return;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            // Both specs are UNSPECIFIED, so the button takes its natural size. The computed width
            // only serves as a hint.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.UNSPECIFIED);
            saveButton.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        }

    }

    private class BelowHeadlineLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * Like the high layout, but the headline comes above the media.
         */
        private final View[] views = {headlineView, mediaView, deckView, blurbView, bylineView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    /**
     * The headline is laid out full width on top. The media starts below it, with deck and blurb
     * flowing around the media, and byline, audio and related links come after.
     */
    private class FloatingBlurbStrategy extends FloatingStrategy {

        private FloatingBlurbStrategy(int type) {
            super(type);
        }

        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            int top = getPaddingTop();

            final int right = (r - l) - getPaddingRight();


            // Headline view
            if (headlineView.getVisibility() != View.GONE) {
                int height = headlineView.getMeasuredHeight();
                headlineView.layout(left, top, left + headlineView.getMeasuredWidth(), top + height);
                top += height;
                top += vertSpacing;
            }

            // Layout Media View
            final int mediaWidth = getChildWidth(mediaView);
            final int mediaHeight = getChildHeight(mediaView);
            // Bottom of the media band. When the media is hidden its height counts as 0 and this
            // equals the current top.
            final int mediaBlurbBottom = top + mediaHeight;
            if (mediaView.getVisibility() != View.GONE) {

                if (floatingType == FLOAT_RIGHT) {
                    int mediaLeft = right - mediaWidth;
                    mediaView.layout(mediaLeft, top, mediaLeft + mediaWidth, mediaBlurbBottom);

                } else {
                    int mediaLeft = getMediaLeft();
                    mediaView.layout(mediaLeft, top, mediaLeft + mediaWidth, mediaBlurbBottom);
                }
            }

            // Deck View
            int deckBottom = top;
            if (deckView.getVisibility() != View.GONE) {
                int deckLeft = getDeckLeft();
                int deckHeight = deckView.getMeasuredHeight();
                deckBottom = top + deckHeight;
                deckView.layout(deckLeft, top, deckLeft + deckView.getMeasuredWidth(), deckBottom);
                top = deckBottom;
                top += vertSpacing;
            }

            // Blurb View
            int blurbTop = top;
            if (blurbView.getVisibility() != View.GONE) {
                int blurbLeft = getBlurbLeft();
                int height = blurbView.getMeasuredHeight();
                int blurbBottom = blurbTop + height;
                blurbView.layout(blurbLeft, blurbTop, blurbLeft + blurbView.getMeasuredWidth(), blurbBottom);
                top = blurbBottom;
                top += vertSpacing;
            }

            // Byline View
            int bylineTop = top;
            if (bylineView.getVisibility() != View.GONE) {
                if (bylineFits) {
                    int bylineLeft = floatingType == FLOAT_RIGHT ? left : left + mediaWidth + horSpacing;
                    bylineView.layout(bylineLeft, bylineTop,
                            bylineLeft + bylineView.getMeasuredWidth(), bylineTop + bylineView.getMeasuredHeight());

                    bylineTop += bylineView.getMeasuredHeight();
                    bylineTop += vertSpacing;

                } else {
                    // The byline drops below the media band when it cannot sit beside it, or stays
                    // lower if the text already ends lower.
                    bylineTop = Math.max(bylineTop, mediaBlurbBottom + vertSpacing);
                    bylineView.layout(left, bylineTop,
                            left + bylineView.getMeasuredWidth(), bylineTop + bylineView.getMeasuredHeight());
                    bylineTop += bylineView.getMeasuredHeight();
                    bylineTop += vertSpacing;
                }
            }

            // Audio
            int contentBottom = Math.max(bylineTop, mediaView.getBottom()) + vertSpacing;
            int audioTop = contentBottom;
            if (audioView.getVisibility() != View.GONE) {
                int audioLeft = getAudioLeft();
                int audioHeight = audioView.getMeasuredHeight();
                audioView.layout(audioLeft, audioTop, audioLeft + audioView.getMeasuredWidth(), audioTop + audioHeight);
                contentBottom += audioView.getMeasuredHeight();
                contentBottom += vertSpacing;
            }

            // Related links
            if (relatedLinksView.getVisibility() != View.GONE) {
                int relatedLinksLeft = getRelatedLinksLeft();
                relatedLinksView.layout(relatedLinksLeft, contentBottom,
                        relatedLinksLeft + relatedLinksView.getMeasuredWidth(),
                        contentBottom + relatedLinksView.getMeasuredHeight());
            }
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // FloatingStrategy.measure(...) requires a specific order for measuring the children.

            // Measure children.
            measureMedia(widthMeasureSpec, heightMeasureSpec);
            measureAudio(widthMeasureSpec, heightMeasureSpec);
            measureHeadLine(widthMeasureSpec, heightMeasureSpec);
            measureDeck(widthMeasureSpec, heightMeasureSpec);
            measureBlurb(widthMeasureSpec, heightMeasureSpec);
            measureByline(widthMeasureSpec, heightMeasureSpec);
            measureRelatedLinks(widthMeasureSpec, heightMeasureSpec);

            // Set measured dimension.

            // Account for padding.
            int totalHeight = 0;
            int mediaHeight = getChildHeight(mediaView);
            int blurbHeight = getChildHeight(blurbView);
            int deckHeight = getChildHeightWithSpacing(deckView);
            int bylineHeight = getChildHeightWithSpacing(bylineView);

            int headLineHeight = getChildHeightWithSpacing(headlineView);
            int audioHeight = getChildHeightWithSpacing(audioView);
            int linkHeight = getChildHeightWithSpacing(relatedLinksView);
            // Text beside media versus media band. For example, media 300, blurb 150, deck 56 and
            // byline 40 give 300 when the byline fits beside the media (max of 300 and 246) and
            // 340 when it does not (max of 300 and 206, plus 40).
            int height = bylineFits
                    ? Math.max(mediaHeight, blurbHeight + deckHeight + bylineHeight)
                    : Math.max(mediaHeight, blurbHeight + deckHeight) + bylineHeight;

            totalHeight += getPaddingBottom() + getPaddingTop();
            totalHeight += headLineHeight;//Includes its spacing
            totalHeight += audioHeight;
            totalHeight += linkHeight;
            totalHeight += height;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
        }

        /**
         * The blurb starts below the deck, so its obstruction is what remains of the media band
         * after the deck. For example, 316 for the media band minus 116 for the deck leaves 200.
         */
        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            // Blurb
            if (blurbView.getVisibility() == View.GONE) return;
            int mediaHeight = getChildHeightWithSpacing(mediaView);
            // Spacing included
            int obstructionWidth = getChildWidth(mediaView) + horSpacing;
            int obstructionHeight = mediaHeight;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            if (deckView.getVisibility() != View.GONE) {
                obstructionHeight = Math.max(0, obstructionHeight - getChildHeightWithSpacing(deckView));
            }

            blurbView.setFlowObstruction(obstructionWidth, obstructionHeight, floatingType);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            blurbView.measure(widthMeasureSpec, heightMeasureSpec);

        }

        /**
         * First tries the byline in the column beside the media, and marks it as fitting when it
         * lays out as one line. If that fails, or if blurbView.hasTextBelowBox() is true while the
         * blurb is visible, it is measured again at full width. forceLayout makes sure the second
         * measure is not skipped by a cached result.
         */
        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            // Byline
            if (bylineView.getVisibility() == View.GONE) return;
            final int allowedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            final int mediaHeight = getChildHeight(mediaView);
            final int mediaWidth = getChildWidth(mediaView);
            bylineFits = false;

            // Decide if byline fits beside media or not.
            if (!blurbView.hasTextBelowBox() || blurbView.getVisibility() == View.GONE) {
                int requestedWidth = allowedWidth - mediaWidth - horSpacing;
                bylineView.forceLayout();
                bylineView.measure(MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                if (bylineView.getLayout().getLineCount() == 1) bylineFits = true;
            }

            if (!bylineFits) {
                bylineView.forceLayout();
                bylineView.measure(MeasureSpec.makeMeasureSpec(allowedWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            }
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            // Deck view
            if (deckView.getVisibility() == View.GONE) return;
            // The deck starts level with the media top, so it wraps around the full media height
            // plus spacing.
            int mediaHeight = getChildHeightWithSpacing(mediaView);
            int obstructionWidth = getChildWidth(mediaView) + horSpacing;
            int obstructionHeight = mediaHeight;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());

            deckView.setFlowObstruction(obstructionWidth, obstructionHeight, floatingType);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            deckView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            // Headline
            if (headlineView.getVisibility() == View.GONE) return;
            int requestedHeadlineWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            // The headline sits above the media here, so no obstruction applies.
            headlineView.setFlowObstruction(0, 0, 0);
            headlineView.measure(MeasureSpec.makeMeasureSpec(requestedHeadlineWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }

    }

    /**
     * Type 0 keeps the media at the left. Headline, deck, blurb and byline form a separate column
     * to its right, with no wrapping under the media.
     */
    private class FloatingLeftStrategy extends FloatingStrategy {

        private FloatingLeftStrategy() {
            super(0);
        }

        @Override
        protected int getBlurbLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getDeckLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getHeadlineLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {

            if (blurbView.getVisibility() == View.GONE) return;
            final int mediaWidth = getChildWidth(mediaView);
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - mediaWidth - horSpacing);

            blurbView.setFlowObstruction(0, 0, 0);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            blurbView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            if (bylineView.getVisibility() == View.GONE) return;

            final int mediaWidth = getChildWidth(mediaView);
            // Do not allow byline view to wrap beside blurb view.
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) - mediaWidth - horSpacing;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            bylineView.measure(widthMeasureSpec, heightMeasureSpec);
            // Always marked as fitting, so drawByLine places the byline in the column after the
            // text instead of below the media.
            bylineFits = true;
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {

            if (deckView.getVisibility() == View.GONE) return;
            final int mediaWidth = getChildWidth(mediaView);
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - mediaWidth - horSpacing);

            deckView.setFlowObstruction(0, 0, 0);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            deckView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) return;
            int request = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft() - getChildWidth(mediaView) - horSpacing);
            headlineView.setFlowObstruction(0, 0, 0);
            headlineView.measure(MeasureSpec.makeMeasureSpec(request, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }
    }

    private class LowLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * Text blocks come first and the media sits below the byline.
         */
        private final View[] views = {headlineView, deckView, blurbView, bylineView, mediaView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    /**
     * Media spans the full width at top, then come headline, author and a save row with the byline
     * centered beside the button. Deck, blurb, audio and related links follow in order.
     */
    private class PrimaryLayoutStrategy extends BaseLayoutStrategy {


        private final View[] views = {deckView, blurbView, audioView, relatedLinksView};

        private PrimaryLayoutStrategy() {
        }

        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            final int bottom = (b - t) - getPaddingBottom();



            //media view
            if (mediaView.getVisibility() != GONE) {
                final int width = mediaView.getMeasuredWidth();
                final int height = mediaView.getMeasuredHeight();

                mediaView.layout(left, top, left + width, top + height);

                top = top + height;
            }

            //Headline view
            if (headlineView.getVisibility() != GONE) {
                final int height = headlineView.getMeasuredHeight();

                headlineView.layout(left, top, left + headlineView.getMeasuredWidth(), top + height);

                top = top + height;
            }

            //author name
            if (tvAuthor.getVisibility() != View.GONE) {
                final int height = tvAuthor.getMeasuredHeight();
                tvAuthor.layout(left, top, left + tvAuthor.getMeasuredWidth(), top + tvAuthor.getMeasuredHeight());
                top += height;
            }

            //save button
            if (saveButton.getVisibility() != GONE) {
                final int width = saveButton.getMeasuredWidth();
                final int height = saveButton.getMeasuredHeight();

                saveButton.layout(left, top, left + width, top + height);
                top += saveButton.getMeasuredHeight();
            }

            //byline sits beside the save button
            if (bylineView.getVisibility() != GONE) {
                final int padding = getPaddingLeft();

                // The byline starts after the save button plus the left padding, or at the left
                // padding when the button is hidden.
                final int saveBtnRight = saveButton.getVisibility() != GONE ?
                        saveButton.getMeasuredWidth() + padding : left;

                if(saveButton.getVisibility() != GONE){
                    // top already moved past the save row, so it steps back up to center the
                    // byline in that row and then moves past again. For example, a 48 px button
                    // and a 20 px byline give an offset of 24 − 10 = 14.
                    top -= saveButton.getMeasuredHeight();
                    bylineView.layout(saveBtnRight, top + (saveButton.getMeasuredHeight() / 2) - (bylineView.getMeasuredHeight() / 2), saveBtnRight + bylineView.getMeasuredWidth(),
                            top + (saveButton.getMeasuredHeight() / 2) + (bylineView.getMeasuredHeight() / 2));
                    top += saveButton.getMeasuredHeight();
                }else {
                    // Without a save button the byline gets half the cell padding above it, and
                    // that gap is added to top.
                    bylineView.layout(saveBtnRight, top + (cellPadding / 2), saveBtnRight + bylineView.getMeasuredWidth(),
                            top + (cellPadding / 2) + bylineView.getMeasuredHeight());
                    top += bylineView.getMeasuredHeight() + (cellPadding / 2);
                }

            }

            // Stacks the remaining views with spacing after each. Views that would start at or
            // below the bottom edge are not laid out.
            for (View v : views) {
                if (v.getVisibility() == GONE) continue;
                if (top >= bottom) break;

                final int width = v.getMeasuredWidth();
                final int height = v.getMeasuredHeight();

                v.layout(left, top, left + width, top + height);
                top += height + vertSpacing;
            }
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();

            // usedHeight tracks height consumed, including vertical padding. heightRequest is what
            // remains of the parent's height for the next child, and pixelsInList tracks the
            // widest child plus horizontal padding.
            int usedHeight = getPaddingTop() + getPaddingBottom();
            int pixelsInList = horizontalPadding;
            int heightRequest = Math.max(0, heightSize - usedHeight);
            int childWidthSpec;
            int childHeightSpec;


            //Measure media view
            if (mediaView.getVisibility() != GONE) {
                // The media is asked to match the parent width minus horizontal padding, with a
                // wrap-content height limited by the remaining height.
                int exactly = getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT);
                mediaView.measure(exactly, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightRequest, heightMode), 0, LayoutParams.WRAP_CONTENT));
                pixelsInList = Math.max(pixelsInList, mediaView.getMeasuredWidth() + horizontalPadding);
                usedHeight += mediaView.getMeasuredHeight();
            }

            //Measure headline
            if (headlineView.getVisibility() != GONE) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.UNSPECIFIED);
                headlineView.measure(childWidthSpec, childHeightSpec);
                usedHeight += headlineView.getMeasuredHeight();
                heightRequest = Math.max(0, heightSize - usedHeight);
            }

            //measure author name right below of headline
            if(tvAuthor.getVisibility() != View.GONE) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                tvAuthor.measure(childWidthSpec, childHeightSpec);
                usedHeight += tvAuthor.getMeasuredHeight();
                heightRequest = Math.max(0, heightSize - usedHeight);
            }

            //measure save button
            if (saveButton.getVisibility() != GONE) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.UNSPECIFIED);
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                saveButton.measure(childWidthSpec, childHeightSpec);
            }

            //measure byline
            if (bylineView.getVisibility() != View.GONE) {
                // The byline width excludes the save button so the two share one row.
                childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, widthSize
                        - getPaddingLeft() - getPaddingRight() - getChildWidth(saveButton)), MeasureSpec.EXACTLY);
                childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize), MeasureSpec.UNSPECIFIED);
                bylineView.measure(childWidthSpec, childHeightSpec);

            }
            // The save row is counted once, by the save button's height, since the byline is
            // centered inside it.
            if(saveButton.getVisibility() != GONE || bylineView.getVisibility() != View.GONE) {
                usedHeight += saveButton.getMeasuredHeight();
                heightRequest = Math.max(0, heightSize - usedHeight);
            }


            for (View v : views) {
                if (v.getVisibility() == View.GONE) continue;
                int exactly = getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT);

                // vertSpacing is passed as used space, so each child's height budget already
                // excludes the gap that follows it.
                childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightRequest, heightMode), vertSpacing, LayoutParams.WRAP_CONTENT);
                v.measure(exactly, childHeightSpec);
                pixelsInList = Math.max(pixelsInList, v.getMeasuredWidth() + horizontalPadding);
                usedHeight += v.getMeasuredHeight() + vertSpacing;
                heightRequest = Math.max(0, heightSize - usedHeight);
            }
            setMeasuredDimension(resolveSize(pixelsInList, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec));


        }

    }

    /**
     * Headline beside the media at the top, author line under the headline, and the save button
     * under that. The byline sits to the right of the save button, vertically centered on it.
     */
    private class SecondaryLayoutStrategy extends FloatingStrategy {

        private SecondaryLayoutStrategy(int type) {
            super(type);
        }

        protected void drawAuthorName(int l, int t) {
            if (tvAuthor.getVisibility() == View.GONE) return;
            int width = tvAuthor.getMeasuredWidth();
            int height = tvAuthor.getMeasuredHeight();
            tvAuthor.layout(l, t, l + width, t + height);
        }

        /**
         * t is the top padding passed from layout. The byline's top adds the visible headline and
         * author heights, and its left moves past the save button.
         */
        protected void drawByLine(int l, int mediaWidth, int t) {
            if (bylineView.getVisibility() == GONE) return;

            int left = l;
            int top = t;

            if (saveButton.getVisibility() != GONE) {
                left += saveButton.getMeasuredWidth();
            }

            if (headlineView.getVisibility() != GONE) {
                top += headlineView.getMeasuredHeight();
            }

            if (tvAuthor.getVisibility() != GONE) {
                top += tvAuthor.getMeasuredHeight();
            }

            // Vertically center on the save button when it is shown.
            if (saveButton.getVisibility() != GONE) {
                bylineView.layout(left, top + (saveButton.getMeasuredHeight() / 2) - (bylineView.getMeasuredHeight() / 2), left + bylineView.getMeasuredWidth(),
                        top + (saveButton.getMeasuredHeight() / 2) + (bylineView.getMeasuredHeight() / 2));
            } else {
                bylineView.layout(left, top + (cellPadding / 2), left + bylineView.getMeasuredWidth(),
                        top + (cellPadding / 2) + bylineView.getMeasuredHeight());
            }
        }

        @Override
        protected void drawHeadline(int l, int t) {
            if (headlineView.getVisibility() == GONE) return;
            int height = headlineView.getMeasuredHeight();
            int width = headlineView.getMeasuredWidth();

            headlineView.layout(l, t, l + width, t + height);
        }

        protected void drawSaveButton(int l, int t) {
            if (saveButton.getVisibility() == GONE) return;
            int width = saveButton.getMeasuredWidth();
            int height = saveButton.getMeasuredHeight();
            saveButton.layout(l, t, l + width, t + height);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            // Byline
            bylineFits = false;
            if (bylineView.getVisibility() == View.GONE) return;
            int requestedWidth =
                    Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - getChildWidth(saveButton)) -
                            getChildWidth(mediaView);

            // The variable is reused to hold the parent's height size, which then becomes the size
            // hint of an UNSPECIFIED height spec.
            heightMeasureSpec = Math.max(0, MeasureSpec.getSize(heightMeasureSpec));
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED);
            bylineView.measure(widthMeasureSpec, heightMeasureSpec);

        }

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            // Headline
            if (headlineView.getVisibility() == View.GONE) return;
            // The headline is narrowed by the media width plus cellPadding instead of horSpacing,
            // and has no wrapping obstruction.
            int request = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft() -
                    getChildWidth(mediaView) - cellPadding);
            headlineView.setFlowObstruction(0, 0, 0);
            headlineView.measure(MeasureSpec.makeMeasureSpec(request, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        }
    }

    private abstract class BaseLayoutStrategy implements LayoutStrategy {


        /**
         * Each size helper returns 0 for a null or GONE child, so callers can sum the blocks
         * without checking visibility.
         */
        final int getChildHeight(View child) {
            if (child == null) return 0;
            if (child.getVisibility() != View.GONE) {
                return child.getMeasuredHeight();

            } else {
                return 0;
            }
        }

        final int getChildHeightWithSpacing(View child) {
            if (child == null) return 0;
            if (child.getVisibility() != View.GONE) {
                return child.getMeasuredHeight() + vertSpacing;

            } else {
                return 0;
            }
        }

        final int getChildWidth(View child) {
            if (child == null) return 0;
            if (child.getVisibility() != View.GONE) {
                return child.getMeasuredWidth();

            } else {
                return 0;
            }
        }

        /**
         * Shows each child only when the story has data for it. setFeatureItem later refines audio
         * and headline visibility after binding.
         */
        public void init() {
            mediaView.setVisibility(storyItem != null && storyItem.getMedia() != null ? View.VISIBLE : View.GONE);
            audioView.setVisibility(storyItem != null && storyItem.getAudio() != null ? View.VISIBLE : View.GONE);
            headlineView.setVisibility(storyItem != null && storyItem.getHeadline() != null ? View.VISIBLE : View.GONE);
            deckView.setVisibility(storyItem != null && !TextUtils.isEmpty(storyItem.getDeck()) ? View.VISIBLE : View.GONE);
            blurbView.setVisibility(isBlurbValid() ? View.VISIBLE : View.GONE);
            bylineView.setVisibility(storyItem != null && !ModelHelper.isEmpty(storyItem.getSignature()) ? View.VISIBLE : View.GONE);
            relatedLinksView.setVisibility(storyItem != null && storyItem.getRelatedLinks() != null ? View.VISIBLE : View.GONE);
            if (storyItem != null) {
                // storyItem.getItems() must hold at least one BaseFeatureItem here. Its sub-item
                // type helps decide the save button.
                String subItemType = ((BaseFeatureItem) storyItem.getItems().get(0)).getSubItemType();
                if (storyItem.getLink() != null) {
                    LinkType linkType = storyItem.getLink().getType();
                    String storyLink = storyItem.getLink().getUrl();
                    // The save button also requires a PRIMARY sub-item type and a non-null link
                    // URL.
                    if (subItemType != null && storyLink != null && subItemType.equals(SubItemType.PRIMARY.toString()) && (linkType == LinkType.ARTICLE || linkType == LinkType.GALLERY)) { // hide button if it's not an article/gallery
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.GONE);
                    }
                } else {
                    saveButton.setVisibility(View.GONE);
                }
                // The author line is shown only for a signature with a non-empty byline, matching
                // the text set in setFeatureItem.
                tvAuthor.setVisibility(!(storyItem.getSignature() == null ||
                        TextUtils.isEmpty(storyItem.getSignature().getByLine())) ? View.VISIBLE : View.GONE);
            } else {
                saveButton.setVisibility(View.GONE);
                tvAuthor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stacks getViewsInOrder top to bottom, each at the content width. Measure adds spacing before
     * every child but the first, and layout adds it after each, so both agree. For example,
     * heights 100 and 50 with spacing 16 measure 166, with tops at 0 and 116 past the padding.
     */
    private abstract class VerticalLayoutStrategy extends BaseLayoutStrategy {

        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            int left = getPaddingLeft();
            int top = getPaddingTop();

            final int bottom = (b - t) - getPaddingBottom();

            for (View v : getViewsInOrder()) {
                if (v.getVisibility() == View.GONE) continue;
                // Children that would start at or below the bottom edge are not laid out.
                if (top >= bottom) break;

                final int width = v.getMeasuredWidth();
                final int height = v.getMeasuredHeight();

                v.layout(left, top, left + width, top + height);
                top += height + vertSpacing;
            }
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();

            int usedHeight = getPaddingTop() + getPaddingBottom();
            int pixelsInList = horizontalPadding;
            int heightRequest = Math.max(0, heightSize - usedHeight);
            // The first visible child gets no spacing above it.
            boolean first = true;

            for (View v : getViewsInOrder()) {
                if (v.getVisibility() == View.GONE) continue;
                int spacing = first ? 0 : vertSpacing;
                int exactly = getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT);

                // The gap above this child is passed as used space, so its height limit under
                // AT_MOST or EXACTLY excludes it.
                int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightRequest, heightMode), spacing, LayoutParams.WRAP_CONTENT);
                v.measure(exactly, childHeightSpec);
                pixelsInList = Math.max(pixelsInList, v.getMeasuredWidth() + horizontalPadding);
                usedHeight += v.getMeasuredHeight() + spacing;
                heightRequest = Math.max(0, heightSize - usedHeight);
                first = false;
            }

            setMeasuredDimension(resolveSize(pixelsInList, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec));
        }

        protected abstract View[] getViewsInOrder();

    }

    /**
     * Deck, blurb and byline keep to a column beside the media and never flow underneath it. Only
     * the two float sides are accepted, and type 0 throws IllegalArgumentException.
     */
    private class StrictFloatingBlurbStrategy extends FloatingBlurbStrategy {

        private StrictFloatingBlurbStrategy(int type) {
            super(type);
            if (type != FLOAT_RIGHT && type != FLOAT_LEFT) {
                throw new IllegalArgumentException("only FLOAT_RIGHT and FLOAT_LEFT are supported");
            }
        }

        @Override
        protected int getBlurbLeft() {
            return floatingType == FLOAT_RIGHT ? super.getBlurbLeft() : getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getDeckLeft() {
            return floatingType == FLOAT_RIGHT ? super.getDeckLeft() : getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getMediaLeft() {
            // A right-floating media is aligned to the view's current right edge minus padding.
            return floatingType == FLOAT_RIGHT ? getWidth() - getPaddingRight() - mediaView.getMeasuredWidth() : super.getMediaLeft();
        }

        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            // Blurb
            if (blurbView.getVisibility() == View.GONE) return;
            int obstructionWidth = getChildWidth(mediaView) + horSpacing;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - obstructionWidth);
            // The obstruction has zero size with only the side set; the narrower width already
            // keeps the blurb clear of the media.
            blurbView.setFlowObstruction(0, 0, floatingType);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            blurbView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            // Byline
            if (bylineView.getVisibility() == View.GONE) return;
            // Do not allow byline view to wrap beside blurb view.
            int obstructionWidth = getChildWidth(mediaView) + horSpacing;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - obstructionWidth);
            // Always treated as fitting, so layout places the byline in the column beside the
            // media.
            bylineFits = true;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            bylineView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            // Deck view.
            if (deckView.getVisibility() == View.GONE) return;
            int obstructionWidth = getChildWidth(mediaView) + horSpacing;
            int requestedWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - obstructionWidth);
            deckView.setFlowObstruction(0, 0, floatingType);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            deckView.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
