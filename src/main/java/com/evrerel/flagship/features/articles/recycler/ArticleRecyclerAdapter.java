/*
 * Backs a RecyclerView of articles, keeping one ArticleData entry per article id in display order.
 * Every entry starts as a curtain placeholder. Binding a curtain subscribes to the article manager
 * observable to download that article, then on the main thread stores either the content or an
 * error string on the entry and notifies a change, so the row is rebound as an article body or as
 * an error view. Collaborators reach holders only through the setters, and view holders capture
 * them when created. Tracker calls bracket the download, and the render is bracketed from the
 * article's arrival until the first layout after its body attaches.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.LiveBlogDataUtils;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DummyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ArticleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ARTICLE_VIEW_TYPE = 1;
    public static final int CURTAIN_VIEW_TYPE = 2;
    public static final int ERROR_VIEW_TYPE = 3;
    public static final String TAG_REMOTE = "ArticleRemote";
    private static final String TAG = ArticleRecyclerAdapter.class.getSimpleName();
    /**
     * Adapter positions are indices into this list. Load callbacks look their entry up again with
     * indexOf because its index can change while the download runs, for example after an earlier
     * row is removed.
     */
    private final List<ArticleData> articles = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    private AdInjector adInjector;
    private ArticleItemsClickProvider articleItemsClickProvider;
    private int articleItemsStyle;
    /**
     * Each curtain bind flatMaps over this observable, so it is subscribed once per bind rather
     * than once per adapter.
     */
    private Observable<? extends ArticleManager> articleManager;
    private ArticleShareCallback articleShareCallback;
    private ArticleTracker articleTracker;
    /**
     * Index of the article on screen. It picks which failing 415 article closes the screen, and
     * which bound row gets the saved scroll restored. It is shifted down when an earlier row is
     * removed so it keeps naming the same article.
     */
    private int currentPosition;
    private int curtainViewLayout;
    private int errorViewLayout;
    private FooterAd footerAd;
    private AnimatedImageLoader imageLoader;
    /**
     * Forwarded unchanged as the last argument of every getArticle call.
     */
    private boolean isArticle;
    private boolean isNightMode;
    private LiveBlogViewModel liveBlogViewModel;
    private OnArticleLoadErrorListener onArticleLoadErrorListener;
    private OnArticleLoadedListener onArticleLoadedListener;
    private ArticleViewState savedArticleViewState;
    /**
     * Chooses cache bypass for every non-live-blog load and also turns on the extra remote error
     * logging in onError.
     */
    private boolean shouldBypassCache;
    // Horizontal padding left and right for the articles.
    private int sidePadding = 0;
    private int tagLineLayoutId;
    /**
     * When non-null, every article row is bound with this model instead of the content loaded for
     * its own entry.
     */
    private ArticleModel articleInformation;

    public ArticleRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Stable ids let RecyclerView keep a row's holder across notify calls; getItemId derives
        // them from the hash of each article id.
        setHasStableIds(true);
    }

    public ArticleRecyclerAdapter(Context context, int tagLineLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Forwarded to every article body holder created later.
        this.tagLineLayoutId = tagLineLayoutId;
        setHasStableIds(true);
    }

    public ArticleRecyclerAdapter(Context context, ArticleModel articleInformation) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
        // Makes every article row display this one model; see the ARTICLE_VIEW_TYPE branch of
        // onBindViewHolder.
        this.articleInformation = articleInformation;
    }

    @NonNull
    private RecyclerView.ViewHolder getArticleViewHolder(@NonNull final ViewGroup parent) {
        // The holder receives the collaborators current at creation time, so calling a setter
        // later does not reach holders that already exist.
        View view = inflater.inflate(com.lorvalor.android.articles.R.layout.item_article_content, parent, false);
        return new ArticleBodyViewHolder(view, articleItemsClickProvider, adInjector, imageLoader, sidePadding,
                articleItemsStyle, tagLineLayoutId, articleTracker, footerAd, liveBlogViewModel);
    }

    /**
     * Returns null both for an out-of-range position and for an entry whose download has not
     * produced content yet.
     */
    public ArticleModel getArticle(final int position) {
        if (position >= 0 && position < articles.size()) {
            return articles.get(position).getArticleContent();
        }
        return null;
    }

    /**
     * A new list, so callers cannot add or remove the adapter's entries, though the ArticleData
     * objects themselves are shared.
     */
    public List<ArticleData> getArticleIds() {
        return new ArrayList<>(articles);
    }

    public ArticleData getArticleMeta(final int position) {
        if (position >= 0 && position < articles.size()) {
            return articles.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public long getItemId(final int position) {
        // Unlike getArticleMeta this does no bounds check, so position must be valid and the
        // entry's id non-null.
        return articles.get(position).getId().hashCode();
    }

    @Override
    public
    @ViewType
    int getItemViewType(final int position) {
        // A fresh entry holding only its id yields CURTAIN_VIEW_TYPE. After a failed load sets the
        // error, it yields ERROR_VIEW_TYPE. Once content is stored, it yields ARTICLE_VIEW_TYPE.
        // Content is checked first, and an out-of-range position also falls through to curtain.
        ArticleData data = getArticleMeta(position);
        if (data != null) {
            ArticleModel articleContent = data.getArticleContent();
            if (articleContent != null) {
                return ARTICLE_VIEW_TYPE;
            } else if (data.getError() != null) {
                return ERROR_VIEW_TYPE;
            }
        }
        return CURTAIN_VIEW_TYPE;
    }

    public boolean getNightMode() {
        return isNightMode;
    }

    protected void logArticleMetrics(final String articleId) {
        // Calls the tracker without a null check, so setArticleTracker must have been called
        // before any article row attaches.
        articleTracker.logArticleMetrics(articleId);
    }

    void notifyFontSizeChanged(RecyclerView.ViewHolder viewHolder) {
        // Holders of other types have no text to resize and are ignored.
        if (viewHolder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) viewHolder).notifyFontSizeChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // A curtain bind starts a download each time the row is bound, so a curtain rebound before
        // its load finishes issues another request.
        if (position == RecyclerView.NO_POSITION) return;

        final ArticleData articleData = getArticleMeta(position);
        if (articleData == null) return;

        switch (getItemViewType(position)) {
            case CURTAIN_VIEW_TYPE:
                // The article id doubles as the download URL.
                final String url = articleData.getId();
                if (url != null) {
                    articleManager.flatMap(new Func1<ArticleManager, Observable<ArticleModel>>() {
                        @Override
                        public Observable<ArticleModel> call(ArticleManager articleManager) {
                            // Called inside flatMap so the download timer starts when the manager
                            // is emitted, not when the row is bound.
                            trackStartArticleDownload(url);
                            // The second argument carries the cache-bypass choice; URLs recorded
                            // by validateIsLiveBlogArticleAndStoreUrl force it to true whatever
                            // shouldBypassCache says.
                            if (LiveBlogDataUtils.INSTANCE.getLiveBlogArticleUrls().contains(url)) {
                                return articleManager.getArticle(url, true, isArticle);
                            } else {
                                return articleManager.getArticle(url, shouldBypassCache, isArticle);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleModel>() {
                        @Override
                        public void onCompleted() {
                            // Runs after onNext. If no content was stored, or its id is null or
                            // empty, the entry is marked as an error and reported. This happens
                            // only when an error listener is set, and no change notification is
                            // sent here.
                            Logger.d("content load complete: " + url, Payload.extra(TAG));
                            final int itemPosition = articles.indexOf(articleData);

                            ArticleModel loadedContent = articleData.getArticleContent();
                            String articleMetaData = loadedContent != null ? loadedContent.getId() : null;
                            if ((articleMetaData == null || articleMetaData.isEmpty())
                                    && onArticleLoadErrorListener != null) {
                                articleData.setError("error");
                                onArticleLoadErrorListener
                                        .onArticleLoadingError(url, itemPosition);
                            }
                        }

                        @Override
                        public void onError(final Throwable t) {
                            // May be -1 if the entry was removed from the list while the download
                            // was running.
                            final int itemPosition = articles.indexOf(articleData);
                            if (t instanceof VolleyError) {
                                final VolleyError error = (VolleyError) t;

                                trackStopArticleDownload(url);

                                // An Article415Error is handled apart from other Volley errors:
                                // the article is either handed to a web view or dropped from the
                                // pager, unless the URL is empty.
                                if (error instanceof Article415Error) {
                                    if (url == null || url.isEmpty()) {
                                        if (shouldBypassCache) {
                                            // The extra remote log line is written only when loads
                                            // bypass the cache.
                                            Logger.e(t.getClass().getSimpleName() + ", errorMessage="
                                                            + t.getMessage() + ", url=" + url,
                                                    Payload.extra(TAG_REMOTE));
                                        }
                                        Logger.e("Unable to load article", Payload.extra(TAG, t.getCause()));
                                        articleData.setError("error");
                                        notifyItemChanged(itemPosition);
                                    } else {
                                        // The failing article is the one on screen, so it is
                                        // handed to onWebviewStart and the hosting activity is
                                        // closed.
                                        if (itemPosition == currentPosition) {
                                            ArticleItemsClick articleItemsClick =
                                                    articleItemsClickProvider.getArticleItemsClick();
                                            if (articleItemsClick != null) {
                                                articleItemsClick.onWebviewStart(url);
                                            }

                                            // close article
                                            if (context instanceof Activity) {
                                                ((Activity) context).finish();
                                            }
                                        } else if (itemPosition >= 0
                                                && itemPosition < articles.size()) {
                                            // adjust the current adapter position
                                            if (itemPosition < currentPosition) {
                                                // Example: with currentPosition 3, removing row 1
                                                // moves the current article to index 2, so the
                                                // counter follows it.
                                                currentPosition--;
                                            }
                                            // remove article as it requires WebView rendering
                                            articles.remove(itemPosition);
                                            // Notifying the removal shifts later rows in place
                                            // instead of rebinding the whole list.
                                            notifyItemRemoved(itemPosition);
                                        }
                                    }
                                } else {
                                    if (shouldBypassCache) {
                                        Logger.e(t.getClass().getSimpleName()
                                                + ", errorMessage="
                                                + t.getMessage()
                                                + ", url="
                                                + url,
                                                Payload.extra(TAG_REMOTE));
                                    }
                                    // Non-415 Volley errors turn the row into the error view.
                                    Logger.e("Unable to load article", Payload.extra(TAG, t.getCause()));
                                    articleData.setError("error");
                                    notifyItemChanged(itemPosition);
                                }
                            } else {
                                if (shouldBypassCache) {
                                    Logger.e(t.getClass().getSimpleName()
                                                    + ", errorMessage="
                                                    + t.getMessage() + ", url=" + url,
                                            Payload.extra(TAG_REMOTE));
                                }
                                // Errors that are not Volley errors are handled the same way as
                                // non-415 Volley errors.
                                Logger.e("Unable to load article", Payload.extra(TAG, t.getCause()));
                                articleData.setError("error");
                                notifyItemChanged(itemPosition);
                            }

                            // The listener hears every failure, including a 415 that removed the
                            // row or closed the activity, with the index found before any removal.
                            if (onArticleLoadErrorListener != null) {
                                onArticleLoadErrorListener
                                        .onArticleLoadingError(url, itemPosition);
                            }
                        }

                        @Override
                        public void onNext(final ArticleModel articleModel) {
                            // remember live blog urls so they are always loaded bypassing the cache
                            validateIsLiveBlogArticleAndStoreUrl(articleModel,url);
                            trackStopArticleDownload(url);
                            // The render timer stops in the global layout listener added in
                            // onViewAttachedToWindow.
                            trackStartArticleRender(url);
                            final int itemPosition = articles.indexOf(articleData);

                            if (articleModel != null) {
                                // Clearing the error matters because a rebind after a failed load
                                // may succeed, and content must not leave a stale error behind.
                                articleData.setError(null);
                                articleData.setArticleContent(articleModel);
                            } else {
                                // A null model still counts as a failure and is reported. The
                                // loaded listener below is called as well, with that null model.
                                articleData.setError("unknown");
                                if (onArticleLoadErrorListener != null) {
                                    onArticleLoadErrorListener
                                            .onArticleLoadingError(url, itemPosition);
                                }
                            }
                            if (onArticleLoadedListener != null) {
                                onArticleLoadedListener.onArticleLoaded(articleModel, itemPosition);
                            }

                            // The rebind recomputes getItemViewType, so the row switches from
                            // curtain to an article body or to the error view.
                            notifyItemChanged(itemPosition);
                        }
                    });
                }
                break;
            case ARTICLE_VIEW_TYPE:
                if (articleInformation != null) {
                    ((ArticleBodyViewHolder) viewHolder).bind(articleInformation, isNightMode,
                            articleShareCallback);
                } else {
                    ((ArticleBodyViewHolder) viewHolder).bind(articleData.getArticleContent(), isNightMode,
                            articleShareCallback);
                }
                // The saved scroll is applied only to the current article's first bind, and it is
                // then cleared so a later rebind keeps the user's own scroll.
                if (position == currentPosition && savedArticleViewState != null) {
                    ((ArticleBodyViewHolder) viewHolder).scrollTo(savedArticleViewState.getScrollPosition(),
                            savedArticleViewState.getVerticalOffset());
                    // reset once restored.
                    savedArticleViewState = null;
                }
        }
    }

    private void validateIsLiveBlogArticleAndStoreUrl(ArticleModel articleModel, String url) {
        try {
            // A model counts as a live blog if any of its items is a LiveBlogModel. A null model
            // or item list throws here and is only logged below.
            boolean isLiveBlog = articleModel.getItems().stream().anyMatch(item -> item instanceof LiveBlogModel);
            List<String> urlList = LiveBlogDataUtils.INSTANCE.getLiveBlogArticleUrls();

            if (isLiveBlog && !urlList.contains(url)) {
                // The list is shared through LiveBlogDataUtils.INSTANCE, and the contains check
                // keeps each URL in it once.
                LiveBlogDataUtils.INSTANCE.getLiveBlogArticleUrls().add(url);
            }
        } catch (Exception e) {
            Log.e(TAG, "validateIsLiveBlogArticleAndStoreUrlException", e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The curtain and error layouts come from setCurtainViewLayout and setErrorViewLayout, so
        // these must be called before the first row of that type is created.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ARTICLE_VIEW_TYPE:
                viewHolder = getArticleViewHolder(parent);
                break;
            case CURTAIN_VIEW_TYPE:
                View curtainView = inflater.inflate(curtainViewLayout, parent, false);
                viewHolder = new CurtainViewHolder(curtainView);
                break;
            case ERROR_VIEW_TYPE:
                View errorView = inflater.inflate(errorViewLayout, parent, false);
                viewHolder = new DummyViewHolder(errorView);
                break;
        }
        return viewHolder;
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull final RecyclerView.ViewHolder viewHolder) {
        // Releases the article content even when RecyclerView cannot recycle the holder, then
        // keeps the default result.
        if (viewHolder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) viewHolder).unbind();
        }
        return super.onFailedToRecycleView(viewHolder);
    }

    /**
     * Only children attached at the moment are told about the page change; cached or recycled
     * holders are not.
     */
    public void onPageChanged(RecyclerView recyclerView, int page) {
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = recyclerView.getChildAt(i);
            final RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
            if (viewHolder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder) viewHolder).onPageChanged(page);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ArticleBodyViewHolder) {
            final ArticleBodyViewHolder articleBodyViewHolder = (ArticleBodyViewHolder) viewHolder;
            final ViewTreeObserver viewTreeObserver = articleBodyViewHolder.articleContentView.getViewTreeObserver();
            // Marks the article as rendered at its first layout after attaching. Render stop,
            // metrics and load tracking all run from that callback.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                        // The listener removes itself so the tracking runs once per attach. The
                        // isAlive check is needed because removing from a dead observer throws
                        // IllegalStateException.
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    final int articlePosition = articleBodyViewHolder.getPos();
                    // The holder's getPos value indexes the adapter's list directly.
                    final String articleId = articles.get(articlePosition).getId();
                    trackStopArticleRender(articleId);
                    logArticleMetrics(articleId);
                    trackArticleLoad(articleId);
                }
            });


        } else if (viewHolder instanceof CurtainViewHolder) {
            ((CurtainViewHolder) viewHolder).startAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CurtainViewHolder) {
            ((CurtainViewHolder) viewHolder).stopAnimation();
        }
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Unbinding releases the old article so a reused holder starts empty.
        if (viewHolder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) viewHolder).unbind();
        }
    }

    public void setAdInjector(AdInjector adInjector) {
        this.adInjector = adInjector;
    }

    public void setArticleItemsClickProvider(final ArticleItemsClickProvider articleItemsClickProvider) {
        this.articleItemsClickProvider = articleItemsClickProvider;
    }

    public void setArticleItemsStyle(int articleItemsStyle) {
        this.articleItemsStyle = articleItemsStyle;
    }

    public void setArticleLoadedListener(OnArticleLoadedListener onArticleLoadedListener) {
        this.onArticleLoadedListener = onArticleLoadedListener;
    }

    public void setArticleLoadingErrorListener(OnArticleLoadErrorListener onArticleLoadErrorListener) {
        this.onArticleLoadErrorListener = onArticleLoadErrorListener;
    }

    public void setArticleManager(final Observable<? extends ArticleManager> articleManager) {
        // Must be set before the first curtain bind, since onBindViewHolder subscribes to it
        // without a null check.
        this.articleManager = articleManager;
    }

    public void setArticleShareCallback(ArticleShareCallback articleShareCallback) {
        this.articleShareCallback = articleShareCallback;
    }

    public void setArticleTracker(ArticleTracker articleTracker) {
        // Each track method and logArticleMetrics calls the tracker without a null check, so it
        // must be set before rows bind.
        this.articleTracker = articleTracker;
    }

    public void setArticles(final List<String> articles) {
        // Every entry is replaced with a fresh ArticleData holding only its id, so all rows
        // restart as curtains. No notification is sent, so the caller must notify the change.
        this.articles.clear();
        for (String newArticle : articles) {
            this.articles.add(new ArticleData(newArticle));
        }
    }

    public void setCurrentPosition(int currentPosition) {
        // Read when binding to restore the saved scroll, and when a 415 error decides between
        // closing the screen and removing the row.
        this.currentPosition = currentPosition;
    }

    public void setCurtainViewLayout(final int curtainViewLayout) {
        this.curtainViewLayout = curtainViewLayout;
    }

    public void setErrorViewLayout(final int errorViewLayout) {
        this.errorViewLayout = errorViewLayout;
    }

    public void setFooterAd(FooterAd footerAd) {
        this.footerAd = footerAd;
    }

    public void setImageLoader(final AnimatedImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setIsArticle(boolean isArticle) {
        this.isArticle = isArticle;
    }

    public void setLiveBlogViewModel(LiveBlogViewModel viewModel) {
        this.liveBlogViewModel = viewModel;
    }

    public void setNightMode(final boolean isNightMode) {
        // Rebinds all rows only on an actual change, and skips the notification while there are no
        // articles.
        if (this.isNightMode != isNightMode) {
            this.isNightMode = isNightMode;
            if (!articles.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the scroll state of the current article.
     * It is restored when the article at the current position is bound.
     *
     * @param savedArticleViewState ArticleViewState object.
     */
    public void setSavedArticleState(ArticleViewState savedArticleViewState) {
        this.savedArticleViewState = savedArticleViewState;
    }

    public void setShouldBypassCache(final boolean shouldBypassCache) {
        // Affects only loads started after the call; live blog URLs bypass the cache regardless of
        // this flag.
        this.shouldBypassCache = shouldBypassCache;
    }

    /**
     * Used by the adapter to adjust the horizontal padding for the article.
     *
     * @param sidePadding specified horizontal padding.
     */
    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    public void setTagLineLayoutId(int tagLineLayoutId) {
        this.tagLineLayoutId = tagLineLayoutId;
    }

    /**
     * These protected hooks only forward to the tracker, so a subclass can override one to change
     * or drop a measurement.
     */
    protected void trackArticleLoad(final String articleId) {
        articleTracker.articleLoaded(articleId);
    }

    protected void trackStartArticleDownload(final String url) {
        articleTracker.startArticleDownload(url);
    }

    protected void trackStartArticleRender(final String url) {
        articleTracker.startArticleRender(url);
    }

    protected void trackStopArticleDownload(final String url) {
        articleTracker.stopArticleDownload(url);
    }

    protected void trackStopArticleRender(final String articleId) {
        articleTracker.stopArticleRender(articleId);
    }

    /**
     * Source retention means the annotation exists only for lint checks on view type values and is
     * gone at runtime.
     */
    @IntDef({ARTICLE_VIEW_TYPE, CURTAIN_VIEW_TYPE, ERROR_VIEW_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

}
