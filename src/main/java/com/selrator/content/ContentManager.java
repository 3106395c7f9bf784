/*
 * Exposes pages, articles, favorites and recent sections as RxJava observables, and routes
 * background work onto one background-priority thread whose id is recorded so code can tell
 * whether it is already on it. Each observable lifted with a TrackingOperator reports start and
 * finish to trackListener, which counts jobs in progress and pushes a busy flag into
 * runningStatus. updatePage fetches a page through pageFactory and then posts the page name on
 * sectionUpdates. listenToPage joins one such fetch with later cache reads triggered by those
 * posts. syncSections refreshes every section and, as SyncSettings allows, prefetches its feature
 * articles and images. Favorites are kept as cache references under the single FavoritesUrl key.
 */
package com.selrator.content;

import android.content.Context;
import android.os.Process;
import android.util.DisplayMetrics;

import com.selrator.cache.CacheManager;
import com.selrator.content.tasks.DownloadSectionTask;
import com.selrator.content.tasks.TaskProcessor;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.sync.SyncSettings;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.pagebuilder.FeedModifier;
import com.evrerel.flagship.features.sections.PageManager;
import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderExtKt;
import com.evrerel.flagship.features.sections.model.Section;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.view.menu.MenuItem;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ContentManager implements PageManager, ArticleManager, SectionsMenuManager
{
    public static final boolean D = false;
    public static final String DTAG = "ContentManager";

    private static final int TASK_PRIORITY_SF = 0;
    private static final int TASK_PRIORITY_SF_IMAGE = 1;
    private static final int TASK_PRIORITY_ARTICLE = 2;
    private static final int TASK_PRIORITY_ARTICLE_IMAGE = 3;
    private static final int TASK_PRIORITY_CLEAR_CACHE = 4;

    /**
     * Carries a page name after updatePage gets a non-null response. A PublishSubject does not
     * replay, so a subscriber only sees names posted after it subscribes. notifyPageUpdate posts
     * them on the working thread.
     */
    private final PublishSubject<String> sectionUpdates = PublishSubject.create();
    /**
     * Starts at false, and as a BehaviorSubject it hands its latest value to each new subscriber,
     * so a late observer still learns whether work is in progress.
     */
    private final BehaviorSubject<Boolean> runningStatus = BehaviorSubject.create(false);
    /**
     * One listener is shared by every TrackingOperator in this class. The counter holds the number
     * of jobs in progress: two starts and one finish leave 1, so true is still emitted.
     */
    private final TrackingOperator.TrackListener trackListener = new TrackingOperator.TrackListener()
    {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public void onStart(String description)
        {
            // The lock makes the counter change and its onNext one step, so two threads cannot
            // emit out of order (a stale true after a later false) and the subject's onNext calls
            // stay serialized.
            synchronized (this)
            {
                runningStatus.onNext(counter.incrementAndGet() > 0);
            }
            // Subclass hook, called outside the lock after runningStatus has been updated.
            onJobStart(description);
        }

        @Override
        public void onFinish(String description)
        {
            synchronized (this)
            {
                runningStatus.onNext(counter.decrementAndGet() > 0);
            }
            onJobFinish(description);
        }
    };
    private final TaskProcessor taskProcessor = new TaskProcessor(trackListener);
    private final ExecutorService executor;
    private final Scheduler scheduler;
    private final Context context;
    private final AnimatedImageLoader imageLoader;
    private final int maxImageSize;
    private final PageFactory pageFactory;
    private final ArticleFactory articleFactory;
    private final MenuFactory menuFactory;
    private final ContentManagerEnvironment contentManagerEnvironment;
    private final CacheManager cacheManager;
    private final SyncSettings syncSettings;
    /**
     * Holds -1 until the executor's thread starts, and since Java thread ids are positive, no
     * thread matches it before then. It is volatile because the worker thread writes it while
     * other threads read it in isWorkingThread.
     */
    private volatile long workingThreadId = -1;
    /**
     * Not final, so setRecentSectionsRepository can swap the store that getRecentSections and
     * addRecentSection use.
     */
    private RecentSectionsRepository recentSectionsRepository;

    /**
     * Cache key under which favorite article urls are stored as references. addReferences,
     * removeReference and getReferences all use it.
     */
    private static final String FavoritesUrl = "tgam://favorites";

    /**
     * Tracking labels passed to TrackingOperator. The ones ending in "/" get the page name or
     * article identifier appended, so each page or article is tracked under its own label.
     */
    protected static final String TRACKING_SYNC = "SYNC";
    protected static final String TRACKING_UPDATE_PAGE = "SCT-UPD/";
    protected static final String TRACKING_LISTEN_PAGE = "SCT-LSTN/";
    protected static final String TRACKING_ARTICLE_GET = "ART-GET/";
    protected static final String TRACKING_FAV_SET = "FAV-SET";
    protected static final String TRACKING_IMG_PRFTCH = "IMG-PRFTCH";


    public ContentManager(Context context, CacheManager cacheManager, PageFactory pageFactory, ArticleFactory articleFactory,
                          MenuFactory menuFactory, ContentManagerEnvironment contentManagerEnvironment, AnimatedImageLoader imageLoader, SyncSettings syncSettings)
    {
        this.context = context;
        this.cacheManager = cacheManager;
        this.pageFactory = pageFactory;
        this.articleFactory = articleFactory;
        this.menuFactory = menuFactory;
        this.contentManagerEnvironment = contentManagerEnvironment;
        this.imageLoader = imageLoader;
        this.syncSettings = syncSettings;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Longer side of the screen in pixels: a 1080x1920 display gives 1920. It is the size
        // limit given to each image prefetch.
        maxImageSize = Math.max(dm.widthPixels, dm.heightPixels);

        // A single-thread executor, so all work sent through execute or scheduler runs one task at
        // a time in submission order.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r)
                {
                    @Override
                    public void run()
                    {
                        // Recorded before the first task runs so isWorkingThread is already
                        // correct inside it. If the executor replaces its thread, the new thread
                        // overwrites the id.
                        workingThreadId = Thread.currentThread().getId();
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        super.run();
                    }
                };
            }
        });
        // Wraps the same executor, so subscribeOn(scheduler) and execute share the one worker
        // thread and stay serialized with each other.
        scheduler = Schedulers.from(executor);

        recentSectionsRepository = new SharedPrefsSectionsRepository(context, 5);
    }

    private void addBackgroundTask(TaskProcessor.Task task)
    {
        taskProcessor.offer(task);
    }

    private void assertWorkingThread()
    {
        if (!isWorkingThread())
        {
            throw new IllegalStateException("execution on the a working thread is expected");
        }
    }

    /**
     * Drops the runnable once the executor is shut down instead of letting execute throw
     * RejectedExecutionException. Callers waiting on that runnable then get no signal.
     */
    private void execute(Runnable runnable)
    {
        if (!executor.isShutdown())
        {
            executor.execute(runnable);
        }
    }

    private boolean isWorkingThread()
    {
        // True only on the executor's thread. It is false everywhere before that thread has
        // started.
        return Thread.currentThread().getId() == workingThreadId;
    }

    /**
     * A DownloadSectionTask may run on any network. Any other task needs cellular sync to be
     * allowed or a WiFi connection.
     */
    public boolean canRun(TaskProcessor.Task task)
    {
        return task instanceof DownloadSectionTask || canRunOnCellular() || isOnWiFi();
    }

    /**
     * Waits until each feature article of the page has been fetched once (cache or network), then
     * passes the same response on. A failing article becomes a null item, so it does not fail the
     * section. In RxJava 1, zip emits nothing if one source completes without an item, and then
     * the response is not passed on.
     */
    private Observable<PageBuilderAPIResponse> prefetchArticles(final PageBuilderAPIResponse pageBuilderAPIResponse, SyncSettings.SyncSectionParams result)
    {
        List<Observable<ArticleModel>> articles = new ArrayList<>();
        if (result.canPrefetchArticles)
        {
            List<String> featuresIds = new ArrayList<>();
            PageBuilderExtKt.extractFeatures(pageBuilderAPIResponse.getRegionsContainer().getRegions(), featuresIds);
            for (String featuresId : featuresIds)
            {
                Observable<ArticleModel> articleObservable = getArticle(featuresId, true, true).take(1).onErrorResumeNext(Observable.just(null));
                articles.add(articleObservable);
            }
        }

        Observable<PageBuilderAPIResponse> modificationObservable;
        // Zip over an empty list would complete without emitting, so the response is emitted
        // directly when nothing is prefetched.
        if (articles.isEmpty())
        {
            modificationObservable = Observable.just(pageBuilderAPIResponse);
        }
        else
        {
            // The zip result ignores the article values. It only holds the response back until
            // every article has been fetched.
            modificationObservable = Observable.zip(articles, new FuncN<PageBuilderAPIResponse>()
            {
                @Override
                public PageBuilderAPIResponse call(Object... args)
                {
                    return pageBuilderAPIResponse;
                }
            });
        }
        return modificationObservable;
    }

    /**
     * Same shape as prefetchArticles, but for the page's image urls, each tracked under
     * IMG-PRFTCH. Image errors are not replaced here, so one failed image errors this observable.
     * In syncSections that drops the section from the result.
     */
    private Observable<PageBuilderAPIResponse> prefetchImages(final PageBuilderAPIResponse pageBuilderAPIResponse, SyncSettings.SyncSectionParams result)
    {
        List<Observable<Void>> images = new ArrayList<>();
        if (result.canPrefetchImages)
        {
            ArrayList<String> imageUrls = new ArrayList<>();
            PageBuilderExtKt.extractImages(imageUrls, pageBuilderAPIResponse.getRegionsContainer().getRegions());
            for (String imageUrl : imageUrls)
            {
                Observable<Void> imageObservable = Utils.prefetchVolleyImage(imageUrl, imageLoader, maxImageSize)
                        .lift(new TrackingOperator<Void>(TRACKING_IMG_PRFTCH, trackListener));
                images.add(imageObservable);
            }
        }

        Observable<PageBuilderAPIResponse> modificationObservable;
        if (images.isEmpty())
        {
            modificationObservable = Observable.just(pageBuilderAPIResponse);
        }
        else
        {
            modificationObservable = Observable.zip(images, new FuncN<PageBuilderAPIResponse>()
            {
                @Override
                public PageBuilderAPIResponse call(Object... args)
                {
                    return pageBuilderAPIResponse;
                }
            });
        }
        return modificationObservable;
    }

    /**
     * Returns null when the entry is missing or cannot be read or parsed. The reader is closed in
     * finally on every path, including after a parse exception.
     */
    private PageBuilderAPIResponse readSectionFromCache(String sectionUrl)
    {
        Reader reader = null;
        try
        {
            reader = cacheManager.read(sectionUrl);
            if (reader != null)
            {
                return Mapper.INSTANCE.getGson().fromJson(reader, PageBuilderAPIResponse.class);
            }
        }
        catch (Exception e)
        {
            // an unreadable or malformed cache entry is treated as missing
        }
        finally
        {
            Utils.closeQuietly(reader);
        }
        return null;
    }

    /**
     * Completes empty when the bundle has no page id or the sync settings forbid this page.
     * Otherwise it refreshes the page without forcing it, then prefetches articles and then
     * images, each stage forwarding the same response.
     */
    private Observable<PageBuilderAPIResponse> syncSection(final Section section)
    {
        String pageId = pageFactory.getPageId(section.getBundleName());
        if (pageId == null)
        {
            return Observable.empty();
        }

        // One call decides both whether the section syncs and which prefetch stages it runs,
        // through canPrefetchArticles and canPrefetchImages.
        final SyncSettings.SyncSectionParams syncSectionParams = syncSettings.canSyncSection(pageId, context, contentManagerEnvironment);
        if (!syncSectionParams.canSyncSection)
        {
            return Observable.empty();
        }

        return updatePage(section.getBundleName(), false)
                .flatMap(new Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>>()
                {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(PageBuilderAPIResponse pageBuilderAPIResponse)
                    {
                        return prefetchArticles(pageBuilderAPIResponse, syncSectionParams);
                    }
                })
                .flatMap(new Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>>()
                {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(PageBuilderAPIResponse pageBuilderAPIResponse)
                    {
                        return prefetchImages(pageBuilderAPIResponse, syncSectionParams);
                    }
                });
    }

    public RecentSectionsRepository getRecentSectionsRepository()
    {
        return recentSectionsRepository;
    }

    public void setRecentSectionsRepository(RecentSectionsRepository recentSectionsRepository)
    {
        this.recentSectionsRepository = recentSectionsRepository;
    }

    @Override
    public Observable<List<MenuItem>> getRecentSections()
    {
        // There is no subscribeOn here, so the repository is read on the subscriber's thread.
        // addRecentSection, by contrast, writes on the working thread.
        return Observable.fromCallable(new Callable<List<MenuItem>>()
        {
            @Override
            public List<MenuItem> call() throws Exception
            {
                return recentSectionsRepository.getSections();
            }
        });
    }

    @Override
    public Observable<Void> addRecentSection(final MenuItem item)
    {
        return Observable.fromCallable(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                recentSectionsRepository.addSection(item);
                return null;
            }
        })
                .subscribeOn(scheduler);
    }

    protected boolean isOnWiFi()
    {
        return contentManagerEnvironment.isOnWiFi();
    }

    protected boolean canRunOnCellular()
    {
        return contentManagerEnvironment.canSyncOnCellular();
    }

    /**
     * No-op hooks for subclasses. trackListener calls them with the tracking label after changing
     * the job count.
     */
    protected void onJobStart(String description)
    {
    }

    protected void onJobFinish(String description)
    {
    }


    public void start()
    {
        taskProcessor.start();
    }

    public void stop() throws InterruptedException
    {
        taskProcessor.stop();
    }

    /**
     * Check whether section is cached and immediately available.
     *
     * @param pageUrl section url
     * @return true if section is cached, false otherwise.
     */
    public boolean isCached(String pageUrl)
    {
        return cacheManager.hasCache(pageUrl);
    }

    /**
     * distinctUntilChanged hides repeats: if the job counter goes 1 to 2, both steps emit true,
     * but subscribers see true only once.
     */
    public Observable<Boolean> getRunningStatus()
    {
        return runningStatus.asObservable().distinctUntilChanged();
    }

    public Observable<Boolean> getTrackingFilterRunningStatus()
    {
        return getRunningStatus();
    }

    /**
     * Only FAVORITE reads stored references; any other type gets an empty list. Each favorite is
     * fetched on the working thread. A failure becomes null and is left out of the result, and an
     * Article415Error also deletes that favorite and its references.
     */
    @Override
    public Observable<List<UserArticleStatus>> getUserArticlesByStatusType(final UserArticleStatus.Type dataType)
    {
        final List<String> favList;
        if (UserArticleStatus.Type.FAVORITE == dataType)
        {
            favList = cacheManager.getReferences(FavoritesUrl);
        }
        else
        {
            favList = new ArrayList<>();
        }

        List<Observable<ArticleModel>> articlesRequests = new ArrayList<>();

        for (final String fav : favList)
        {
            Observable<ArticleModel> request = getArticle(fav)
                    .subscribeOn(scheduler)
                    .onErrorReturn(new Func1<Throwable, ArticleModel>()
                    {
                        @Override
                        public ArticleModel call(Throwable t)
                        {
                            if (t instanceof Article415Error)
                            {
                                // article is no longer available: drop it from favorites
                                cacheManager.removeReference(FavoritesUrl, fav);
                                cacheManager.removeReferences(fav);
                            }
                            return null;
                        }
                    });
            articlesRequests.add(request);
        }

        // Zip with no sources would emit nothing, so an empty favorites list returns an empty
        // result at once.
        if (articlesRequests.size() == 0)
        {
            return Observable.just(new ArrayList<UserArticleStatus>());
        }

        // Zip keeps source order, so args[i] belongs to favList.get(i). The result lists statuses
        // only for articles that loaded.
        return Observable.zip(articlesRequests, new FuncN<List<UserArticleStatus>>()
        {
            @Override
            public List<UserArticleStatus> call(Object... args)
            {
                List<UserArticleStatus> userArticleStatuses = new ArrayList<>();
                int i = 0;
                for (Object articleStatus : args)
                {
                    if (articleStatus instanceof ArticleModel)
                    {
                        ArticleModel model = (ArticleModel) articleStatus;
                        userArticleStatuses.add(articleFactory.mapArticleStatus(favList.get(i), model));
                    }
                    // i advances for skipped null slots too, so later urls stay matched: with
                    // three favorites where the second failed, the third model still pairs with
                    // favList.get(2).
                    i++;
                }
                return userArticleStatuses;
            }
        });
    }


    @Override
    public Observable<List<Section>> getPages()
    {
        return pageFactory.getPages();
    }

    public void getSections()
    {
        menuFactory.getSections();
    }

    /**
     * Convenience overload that allows both the cache and the network.
     */
    public Observable<ArticleModel> getArticle(String identifier)
    {
        return getArticle(identifier, true, true);
    }

    @Override
    public Observable<ArticleModel> getArticle(String identifier, boolean loadFromCache, boolean loadFromNetwork)
    {
        // Null content from the factory is dropped before mapping, so subscribers never get a null
        // model from this path. The work runs on the working thread and is tracked under ART-GET/
        // plus the identifier.
        final Observable<ArticleModel> articleObservable =
                articleFactory.createArticleRequest(identifier, loadFromCache, loadFromNetwork).filter(new Func1<NativeContent, Boolean>()
                {
                    @Override
                    public Boolean call(NativeContent nativeContent)
                    {
                        return nativeContent != null;
                    }
                })
                        .map(new Func1<NativeContent, ArticleModel>()
                        {
                            @Override
                            public ArticleModel call(NativeContent nativeContent)
                            {
                                return articleFactory.mapArticle(nativeContent);
                            }
                        })
                        .subscribeOn(scheduler)
                        .lift(new TrackingOperator<ArticleModel>(TRACKING_ARTICLE_GET + identifier, trackListener))

        ;
        return articleObservable;
    }

    /**
     * Does nothing and completes at once.
     */
    @Deprecated
    public Observable<Void> setUserArticleStatus(boolean status, ArticleModel articleModel, UserArticleStatus.Type statusType)
    {
        return Observable.empty();
    }

    @Override
    public Observable<Void> setUserArticleStatus(final boolean setFavorite, final List<String> articleUrls, final UserArticleStatus.Type dataType)
    {
        // Anything other than FAVORITE, or an empty url list, returns an empty observable that
        // completes at once.
        if ((UserArticleStatus.Type.FAVORITE == dataType) && !articleUrls.isEmpty())
        {
            return Observable.create(new Observable.OnSubscribe<Void>()
            {
                @Override
                public void call(final Subscriber<? super Void> subscriber)
                {
                    // Called off the working thread, this re-queues the same call on the executor
                    // and returns, and on re-entry the check passes. If the executor is shut down,
                    // the queued call is dropped and the subscriber never terminates.
                    if (!isWorkingThread())
                    {
                        execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                call(subscriber);
                            }
                        });
                        return;
                    }

                    try
                    {
                        for (final String url : articleUrls)
                        {
                            // The favorite reference changes only after the article has been
                            // fetched, so a url whose fetch fails or yields nothing keeps its
                            // current favorite state.
                            getArticle(url).take(1).map(new Func1<ArticleModel, Void>()
                            {
                                @Override
                                public Void call(ArticleModel article)
                                {
                                    if (setFavorite)
                                    {
                                        cacheManager.addReferences(FavoritesUrl, Collections.singletonList(url));
                                    }
                                    else
                                    {
                                        cacheManager.removeReference(FavoritesUrl, url);
                                        cacheManager.removeReferences(url);
                                    }
                                    return null;
                                }
                            })
                                    .filter(new Func1<Void, Boolean>()
                                    {
                                        @Override
                                        public Boolean call(Void aVoid)
                                        {
                                            return aVoid != null;
                                        }
                                    })
                                    .subscribeOn(scheduler)
                                    .lift(new TrackingOperator<Void>(TRACKING_FAV_SET, trackListener))
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>()
                            {
                                @Override
                                public void onCompleted()
                                {
                                    // do nothing
                                }

                                @Override
                                public void onError(Throwable e)
                                {
                                    // do nothing
                                }

                                @Override
                                public void onNext(Void article)
                                {
                                    // do nothing
                                }
                            });
                        }
                        // The outer subscriber completes once every inner update has been started,
                        // not after they finish.
                        if (!subscriber.isUnsubscribed())
                        {
                            subscriber.onCompleted();
                        }
                    }
                    catch (Exception e)
                    {
                        if (!subscriber.isUnsubscribed())
                        {
                            subscriber.onError(e);
                        }
                    }
                }
            });
        }
        return Observable.empty();
    }

    /**
     * Single-url version that, unlike setUserArticleStatus, forwards the inner result: the fetched
     * article is emitted after the favorite is changed, and completion or an error waits for the
     * fetch. Non-FAVORITE types complete empty.
     */
    public Observable<ArticleModel> setUserArticleStatusFromSection(final boolean setFavorite, final String articleUrl, final UserArticleStatus.Type dataType)
    {
        if (UserArticleStatus.Type.FAVORITE != dataType)
        {
            return Observable.empty();
        }

        return Observable.create(new Observable.OnSubscribe<ArticleModel>()
        {
            @Override
            public void call(final Subscriber<? super ArticleModel> subscriber)
            {
                // Same thread hop as in setUserArticleStatus: it re-enters on the working thread,
                // or never runs if the executor is shut down.
                if (!isWorkingThread())
                {
                    execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            call(subscriber);
                        }
                    });
                    return;
                }
                try
                {
                    getArticle(articleUrl).take(1).map(new Func1<ArticleModel, ArticleModel>()
                    {
                        @Override
                        public ArticleModel call(ArticleModel article)
                        {
                            if (setFavorite)
                            {
                                cacheManager.addReferences(FavoritesUrl, Collections.singletonList(articleUrl));
                            }
                            else
                            {
                                cacheManager.removeReference(FavoritesUrl, articleUrl);
                                cacheManager.removeReferences(articleUrl);
                            }
                            return article;
                        }
                    })
                            .filter(new Func1<ArticleModel, Boolean>()
                            {
                                @Override
                                public Boolean call(ArticleModel article)
                                {
                                    return article != null;
                                }
                            })
                            .subscribeOn(scheduler)
                            .lift(new TrackingOperator<ArticleModel>(TRACKING_FAV_SET, trackListener))
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleModel>()
                    {
                        // Relays the inner events to the outer subscriber on the main thread. Each
                        // relay is skipped once the outer subscriber has unsubscribed.
                        @Override
                        public void onCompleted()
                        {
                            if (!subscriber.isUnsubscribed())
                            {
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            if (!subscriber.isUnsubscribed())
                            {
                                subscriber.onError(e);
                            }
                        }

                        @Override
                        public void onNext(ArticleModel article)
                        {
                            if (!subscriber.isUnsubscribed())
                            {
                                subscriber.onNext(article);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    if (!subscriber.isUnsubscribed())
                    {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    public Observable<Void> cacheCleanUp()
    {
        // Runs the cache cleanup on the working thread, serialized with the other work there.
        return Observable.fromCallable(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                cacheManager.cleanUp();
                return null;
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Uses only the first page list and cleans the cache before any section syncs. Sections are
     * synced through `flatMap`, so the list holds only sections that produced a response (a section
     * that fails is left out and the others still sync), and its order can differ from the section order.
     */
    public Observable<List<PageBuilderAPIResponse>> syncSections()
    {
        return getPages().take(1).doOnNext(new Action1<List<Section>>()
        {
            @Override
            public void call(List<Section> sections)
            {
                // Cleanup runs on whichever thread getPages emits on, before the first section
                // starts syncing.
                cacheManager.cleanUp();
            }
        })
                .flatMap(new Func1<List<Section>, Observable<Section>>()
                {
                    @Override
                    public Observable<Section> call(List<Section> sections)
                    {
                        return Observable.from(sections);
                    }
                })
                .flatMap(new Func1<Section, Observable<PageBuilderAPIResponse>>()
                {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(Section section)
                    {
                        // A failing section becomes empty instead of ending the whole sync, so the
                        // remaining sections still run.
                        return syncSection(section).onErrorResumeNext(Observable.<PageBuilderAPIResponse>empty());
                    }
                })
                .toList()
                .lift(new TrackingOperator<List<PageBuilderAPIResponse>>(TRACKING_SYNC, trackListener))
        ;
    }

    @Override
    public Observable<List<MenuItem>> getMenuSections()
    {
        // Only the subscription is moved to the working thread. The thread that emits the items
        // depends on menuFactory.
        return menuFactory.getMenuSections(0).subscribeOn(scheduler);
    }

    @Override
    public Observable<PageBuilderAPIResponse> updatePage(final String pageName, final boolean isNewPage)
    {
        // A null page name completes empty without calling pageFactory.
        if (pageName == null)
        {
            return Observable.empty();
        }

        // fromCallable defers the work to subscription time, so markRefreshNeeded for a new page
        // always runs before createPageRequest builds the request.
        return Observable.fromCallable(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                if (isNewPage)
                {
                    cacheManager.markRefreshNeeded(pageName);
                }
                return null;
            }
        })
                .flatMap(new Func1<Void, Observable<PageBuilderAPIResponse>>()
                {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(Void nothing)
                    {
                        return pageFactory.createPageRequest(pageName, pageFactory.getPageUrl(pageName), isNewPage);
                    }
                })
                .filter(new Func1<PageBuilderAPIResponse, Boolean>()
                {
                    @Override
                    public Boolean call(PageBuilderAPIResponse article)
                    {
                        return article != null;
                    }
                })
                .doOnNext(new Action1<PageBuilderAPIResponse>()
                {
                    @Override
                    public void call(PageBuilderAPIResponse pageBuilderAPIResponse)
                    {
                        notifyPageUpdate(pageName);
                    }
                })
                .lift(new TrackingOperator<PageBuilderAPIResponse>(TRACKING_UPDATE_PAGE + pageName, trackListener))
                ;
    }

    /**
     * Posting on the working thread serializes the onNext calls on sectionUpdates, so listeners'
     * cache reads run there too. Once the executor is shut down, notifications are dropped.
     */
    void notifyPageUpdate(final String pageName)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                sectionUpdates.onNext(pageName);
            }
        });
    }

    @Override
    public Observable<PageBuilderAPIResponse> listenToPage(final String pageName)
    {
        if (pageName == null)
        {
            return Observable.empty();
        }
        // Each posted name equal to pageName causes a fresh cache read. The result goes through
        // FeedModifier keyed by that name, and reads that come out null are dropped.
        Observable<PageBuilderAPIResponse> listeningSource = sectionUpdates.filter(new Func1<String, Boolean>()
        {
            @Override
            public Boolean call(String t)
            {
                return pageName.equals(t);
            }
        })
                .map(new Func1<String, PageBuilderAPIResponse>()
                {
                    @Override
                    public PageBuilderAPIResponse call(String pageUrl)
                    {
                        FeedModifier feedModifier = new FeedModifier();
                        return feedModifier.modify(pageUrl, readSectionFromCache(pageUrl));
                    }
                })
                .filter(new Func1<PageBuilderAPIResponse, Boolean>()
                {
                    @Override
                    public Boolean call(PageBuilderAPIResponse pageBuilderAPIResponse)
                    {
                        return pageBuilderAPIResponse != null;
                    }
                });

        // A failed first update becomes a single null item instead of an error, so the listener
        // keeps working. concatWith subscribes to sectionUpdates only after the update completes,
        // and names posted before then are not replayed.
        return updatePage(pageName, false)
                .onErrorResumeNext(Observable.<PageBuilderAPIResponse>just(null))
                .concatWith(listeningSource)
                .lift(new TrackingOperator<PageBuilderAPIResponse>(TRACKING_LISTEN_PAGE + pageName, trackListener))
                ;

    }
}
