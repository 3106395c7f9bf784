/*
 * Turns one article into the rows of a RecyclerView. setArticle asks the injector for ad
 * positions, has the helper build a mixed list of body objects, adds gallery items, and may start
 * live-blog polling. getItemViewType maps each object's class to a ViewType ordinal unless the
 * helper claims a custom type. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder binds it; web rows take a WebView from a pool. Recycled holders are unbound and
 * their WebViews go back to the pool. Item ids come from the ItemIdGenerator, so rows keep stable
 * ids across refreshes.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.WebViewPool;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.HalfWidthContentItem;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.StoryGapItem;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.recycler.holders.AuthorInfoHolder;
import com.evrerel.flagship.features.articles.recycler.holders.BlockQuoteHolder;
import com.evrerel.flagship.features.articles.recycler.holders.BylineViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DateViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DeckViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.FullWidthMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.GalleryTitleHolder;
import com.evrerel.flagship.features.articles.recycler.holders.HeaderHolder;
import com.evrerel.flagship.features.articles.recycler.holders.InterstitialLinkHolder;
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.PullQuoteHolder;
import com.evrerel.flagship.features.articles.recycler.holders.SponsorHolder;
import com.evrerel.flagship.features.articles.recycler.holders.StoryGapHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TableContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TextContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.WebContentViewHolder;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of an article: its items as the helper lays them out (texts joined into blocks, ads placed), each in
 * the holder of its kind.
 */
public class ArticleContentRecyclerAdapter extends RecyclerView.Adapter<ArticleContentViewHolder> {

    /**
     * The ordinal of each constant is the int view type: getItemViewType returns ordinal(), and
     * onCreateViewHolder and HalfWidthContentItem ints index back into values(). Reordering the
     * constants changes which holder each int produces.
     */
    public enum ViewType {
        VIEW_TYPE_ARTICLE_TOP,
        VIEW_TYPE_TEXT,
        VIEW_TYPE_TITLE,
        VIEW_TYPE_KICKER,
        VIEW_TYPE_DECK,
        VIEW_TYPE_BYLINE,
        VIEW_TYPE_DATE,
        VIEW_TYPE_AUTHOR_INFO,
        VIEW_TYPE_SPONSOR,
        VIEW_TYPE_INTERSTITIAL_LINK,
        VIEW_TYPE_PULL_QUOTE,
        VIEW_TYPE_QUOTE,
        VIEW_TYPE_MEDIA_FULL_WIDTH,
        VIEW_TYPE_MEDIA_SIDE_PLACEMENT,
        VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT,
        VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT,
        VIEW_TYPE_GALLERY_TITLE,
        VIEW_TYPE_EMBED,
        VIEW_TYPE_TABLE,
        VIEW_TYPE_LIVEBLOG,
        VIEW_TYPE_INLINE_AD,
        VIEW_TYPE_STORY_GAP,
        VIEW_TYPE_UNKNOWN
    }

    private final RecyclerView recyclerView;
    private final AdInjector adInjector;
    private final GalleryHelper galleryHelper;
    private final ItemIdGenerator itemIdGenerator;
    private final int linkColor;
    private final int linkColorNight;
    private final LiveBlogViewModel liveBlogViewModel;
    private final RecyclerAdapterHelper helper;
    private final LayoutInflater inflater;
    private final WebViewPool webViewPool;
    /**
     * A mixed list of body objects (text, models, media, ads, live blogs). setArticle rebuilds it,
     * and closeGallery lets the gallery helper edit it in place.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Never null: setArticle replaces a missing injector or a null answer with an empty array.
     */
    private SparseArray<AdViewInfo> adPositions = new SparseArray<>();
    private ArticleModel article;

    public ArticleContentRecyclerAdapter(RecyclerView recyclerView, AnimatedImageLoader imageLoader, AdInjector adInjector,
                                         GalleryHelper galleryHelper, ItemIdGenerator itemIdGenerator, int linkColor,
                                         int linkColorNight, LiveBlogViewModel liveBlogViewModel) {
        this.recyclerView = recyclerView;
        this.adInjector = adInjector;
        this.galleryHelper = galleryHelper;
        this.itemIdGenerator = itemIdGenerator;
        this.linkColor = linkColor;
        this.linkColorNight = linkColorNight;
        this.liveBlogViewModel = liveBlogViewModel;
        // The helper and inflater are built from the RecyclerView's context. The style resource
        // themes every row the helper builds.
        this.helper = new RecyclerAdapterHelper(recyclerView.getContext(), imageLoader, R.style.ArticleItemsStyle);
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        this.webViewPool = new WebViewPool(recyclerView.getContext());
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; they depend on
        // itemIdGenerator giving each object a consistent id.
        setHasStableIds(true);
    }

    /**
     * The helper gets the article before the list is built, since getContentItemsFromArticle reads
     * through it. A null article still clears the list, leaving zero rows.
     */
    public void setArticle(ArticleModel article) {
        this.article = article;
        helper.setArticle(article);
        items.clear();
        if (article != null) {
            // With no injector, or a null answer, no ads are placed, and the helper builds from an
            // empty position map.
            adPositions = adInjector == null ? new SparseArray<AdViewInfo>() : adInjector.getAdPositions(article);
            if (adPositions == null) {
                adPositions = new SparseArray<>();
            }
            items.addAll(helper.getContentItemsFromArticle(article, adPositions));
            // Gallery items are added only after the body items exist, so the gallery helper works
            // on the complete list.
            galleryHelper.addStaticGalleryItemsTo(items);
            // the first live blog shown starts the view model's polling of its article; each poll's answer
            // updates its entries in place (ArticlesFragment)
            for (Object item : items) {
                // The null check on getLiveBlogRendered is what limits polling to one live blog.
                // The loop itself still visits every remaining item, and the article's content URL
                // is what gets polled.
                if (item instanceof LiveBlogModel && liveBlogViewModel != null && liveBlogViewModel.getLiveBlogRendered() == null) {
                    liveBlogViewModel.setLiveBlogRendered((LiveBlogModel) item);
                    liveBlogViewModel.enableLiveBlogUpdate();
                    liveBlogViewModel.launchUpdateLiveBlogContentFlow(article.getContenturl());
                }
            }
        }
        // The whole list was replaced, so every row is refreshed rather than only the changed
        // ones.
        notifyDataSetChanged();
    }

    public ArticleModel getArticle() {
        return article;
    }

    public List<Object> getItems() {
        return items;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerAdapterHelper getRecyclerHelper() {
        return helper;
    }

    public void setArticleItemsClickProvider(ArticleItemsClickProvider provider) {
        helper.setArticleItemsClickProvider(provider);
    }

    public void setGalleryBarVisibilityListener(GalleryBarVisibilityListener listener) {
        helper.setGallerBarVisibilityListener(listener);
        galleryHelper.setGalleryBarVisibilityListener(listener);
    }

    /**
     * The helper keeps the mode, and every row is rebound so that visible holders pick up the
     * change.
     */
    public void setNightMode(boolean nightMode) {
        helper.setNightMode(nightMode);
        notifyDataSetChanged();
    }

    /** The link colour of the mode now shown. */
    public int getLinkColor() {
        // For example, after setNightMode(true) this returns linkColorNight; otherwise it returns
        // linkColor.
        return helper.isNightMode() ? linkColorNight : linkColor;
    }

    /** Closes the embedded gallery that is open, if any. */
    public void closeGallery() {
        // The loop walks a copy because closeGallery edits items. It stops after the first open
        // gallery, so at most one is closed per call.
        for (Object item : new ArrayList<>(items)) {
            if (item instanceof GalleryParentItem && ((GalleryParentItem) item).isOpen()) {
                galleryHelper.closeGallery((GalleryParentItem) item, items);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Whether an inline ad is shown between the positions (both included). */
    public boolean doAnyInlineAdsBetweenThesePositions(int first, int last) {
        // The bounds are clamped. With 5 items, first = -2 and last = 10 checks indices 0 to 4.
        // With first greater than last, no index is checked and the result is false.
        for (int i = Math.max(0, first); i <= last && i < items.size(); i++) {
            if (items.get(i) instanceof InlineAdItem) {
                return true;
            }
        }
        return false;
    }

    public void releaseViewCacheExtensions() {
        // Removing the cache extension drops the RecyclerView's reference to it.
        recyclerView.setViewCacheExtension(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the object itself, not its position, so an item keeps its id when
        // others are inserted before it.
        return itemIdGenerator.getItemId(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The helper gets the first say, so any object it knows overrides the class-based mapping
        // below.
        Integer custom = helper.findCustomType(item);
        if (custom != null) {
            return custom;
        }
        return viewTypeOf(item).ordinal();
    }

    /**
     * The first matching check wins. For example, a PlayableMediaItem is caught before the
     * MediaItem check. A HalfWidthContentItem supplies its own int, which must be a valid ViewType
     * ordinal. Plain strings and Spanned text become text rows.
     */
    static ViewType viewTypeOf(Object item) {
        if (item instanceof ArticleModel) return ViewType.VIEW_TYPE_ARTICLE_TOP;
        if (item instanceof CharSequence) return ViewType.VIEW_TYPE_TEXT;
        if (item instanceof TitleModel) return ViewType.VIEW_TYPE_TITLE;
        if (item instanceof KickerModel) return ViewType.VIEW_TYPE_KICKER;
        if (item instanceof DeckModel) return ViewType.VIEW_TYPE_DECK;
        if (item instanceof BylineModel) return ViewType.VIEW_TYPE_BYLINE;
        if (item instanceof DateModel) return ViewType.VIEW_TYPE_DATE;
        if (item instanceof AuthorInfoModel) return ViewType.VIEW_TYPE_AUTHOR_INFO;
        if (item instanceof SponsorModel) return ViewType.VIEW_TYPE_SPONSOR;
        if (item instanceof InterstitialLinkModel) return ViewType.VIEW_TYPE_INTERSTITIAL_LINK;
        if (item instanceof PullQuoteItem) return ViewType.VIEW_TYPE_PULL_QUOTE;
        if (item instanceof QuoteItem) return ViewType.VIEW_TYPE_QUOTE;
        if (item instanceof HalfWidthContentItem) return ViewType.values()[((HalfWidthContentItem) item).getViewType()];
        if (item instanceof PlayableMediaItem) return ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT;
        if (item instanceof MediaItem) return ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH;
        if (item instanceof GalleryTitleModel) return ViewType.VIEW_TYPE_GALLERY_TITLE;
        if (item instanceof EmbedModel) return ViewType.VIEW_TYPE_EMBED;
        if (item instanceof TableModel) return ViewType.VIEW_TYPE_TABLE;
        if (item instanceof LiveBlogModel) return ViewType.VIEW_TYPE_LIVEBLOG;
        if (item instanceof InlineAdItem) return ViewType.VIEW_TYPE_INLINE_AD;
        if (item instanceof StoryGapItem) return ViewType.VIEW_TYPE_STORY_GAP;
        return ViewType.VIEW_TYPE_UNKNOWN;
    }

    @Override
    public ArticleContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Custom types are tested first, because they are not ViewType ordinals and indexing
        // values() with them would be wrong.
        if (helper.isCustomType(viewType)) {
            return helper.createCustomHolder(parent, viewType);
        }
        switch (ViewType.values()[viewType]) {
            // Kickers share the text holder because onBindViewHolder converts them into text
            // before binding.
            case VIEW_TYPE_TEXT:
            case VIEW_TYPE_KICKER:
                return new TextContentViewHolder(inflate(R.layout.fragment_article_text, parent));
            case VIEW_TYPE_TITLE:
                return new HeaderHolder(inflate(R.layout.article_item_headline, parent));
            case VIEW_TYPE_DECK:
                return new DeckViewHolder(inflate(R.layout.article_item_deck, parent));
            case VIEW_TYPE_BYLINE:
                return new BylineViewHolder(inflate(R.layout.article_item_byline, parent));
            case VIEW_TYPE_DATE:
                return new DateViewHolder(inflate(R.layout.article_item_dateline, parent));
            case VIEW_TYPE_AUTHOR_INFO:
                return new AuthorInfoHolder(inflate(R.layout.article_item_author_info, parent));
            case VIEW_TYPE_SPONSOR:
                return new SponsorHolder(inflate(R.layout.article_item_sponsor, parent));
            case VIEW_TYPE_INTERSTITIAL_LINK:
                return new InterstitialLinkHolder(inflate(R.layout.article_item_interstitial_link, parent));
            case VIEW_TYPE_PULL_QUOTE:
                return new PullQuoteHolder(inflate(R.layout.article_item_pull_quote, parent));
            case VIEW_TYPE_QUOTE:
                return new BlockQuoteHolder(inflate(R.layout.article_item_block_quote, parent));
            case VIEW_TYPE_MEDIA_FULL_WIDTH:
            // Side placement reuses the full-width holder; only the view type differs.
            case VIEW_TYPE_MEDIA_SIDE_PLACEMENT:
                return new FullWidthMediaViewHolder(inflate(R.layout.fragment_article_full_width_media, parent));
            case VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT:
            case VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT:
                return new PlayableMediaViewHolder(inflate(R.layout.fragment_article_full_width_video_tumbnail, parent));
            case VIEW_TYPE_GALLERY_TITLE:
                return new GalleryTitleHolder(inflate(R.layout.article_item_gallery_title, parent));
            case VIEW_TYPE_EMBED:
                return new WebContentViewHolder(inflate(R.layout.web_view_item, parent));
            case VIEW_TYPE_TABLE:
                return new TableContentViewHolder(inflate(R.layout.article_item_table, parent));
            case VIEW_TYPE_LIVEBLOG:
                return new LiveBlogEntryViewHolder(inflate(R.layout.article_item_liveblog, parent));
            case VIEW_TYPE_INLINE_AD:
                // The ad view is always requested for position 0, whichever row asks. With no
                // injector, the row is an empty View.
                if (adInjector != null) {
                    return new AdViewHolder(adInjector.getAdView(0, parent));
                }
                return new StoryGapHolder(new View(parent.getContext()));
            case VIEW_TYPE_STORY_GAP:
                return new StoryGapHolder(inflate(R.layout.article_item_story_gap, parent));
            // The article-top row and unknown kinds get an empty View, so they take no space and
            // show nothing.
            case VIEW_TYPE_ARTICLE_TOP:
            case VIEW_TYPE_UNKNOWN:
            default:
                return new StoryGapHolder(new View(parent.getContext()));
        }
    }

    private View inflate(int layout, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(ArticleContentViewHolder holder, int position) {
        Object item = items.get(position);
        // A playable holder's state is reset before it binds, so playback state left from a
        // previously bound item does not carry over.
        if (holder instanceof PlayableMediaViewHolder) {
            ((PlayableMediaViewHolder) holder).resetPlayableMediaState(helper);
        }
        if (holder instanceof WebContentViewHolder) {
            // The pool picks a WebView for this position within items. If it returns none, the
            // holder stays unbound, and the return skips the general bind either way.
            WebView webView = webViewPool.getWebView(position, items);
            if (webView != null) {
                holder.bind(item, position, helper, webView);
            }
            return;
        }
        // A half-width wrapper is bound with the object it carries; the wrapper only chose the
        // view type.
        if (item instanceof HalfWidthContentItem) {
            item = ((HalfWidthContentItem) item).getObj();
        }
        if (item instanceof KickerModel) {
            // the kicker shows as a line of text
            String content = ((KickerModel) item).getContent();
            // Null content binds as an empty string. Other content is parsed as HTML in legacy
            // mode, so tags become styled text.
            holder.bind(content == null ? "" : android.text.Html.fromHtml(content, android.text.Html.FROM_HTML_MODE_LEGACY),
                    position, helper);
            return;
        }
        holder.bind(item, position, helper);
    }

    @Override
    public void onViewRecycled(ArticleContentViewHolder holder) {
        super.onViewRecycled(holder);
        // The holder is unbound first; then its WebView goes back to the pool for another web row.
        holder.unbind();
        if (holder instanceof WebContentViewHolder) {
            webViewPool.recycleWebView(((WebContentViewHolder) holder).webView);
        }
    }
}
