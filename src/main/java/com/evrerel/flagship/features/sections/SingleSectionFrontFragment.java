/*
 * Shows one section front, identified by the bundle name from its arguments, inside a host that
 * must be a SectionActivity. The base class supplies a PageManager through an observable.
 * onViewCreated subscribes once to that manager's page stream and renders each response through
 * showPage into the SectionLayoutView. Pull-to-refresh and loadMissing fetch the page directly
 * through a shared refresh subscription. pageResponse and redirectUrlResponse hold the state that
 * onSaveInstanceState saves and onCreateView restores. updateContentViewState switches between the
 * loading animation, the rendered layout and a status curtain that shows error or redirect text.
 */
package com.evrerel.flagship.features.sections;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewFactoryProvider;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.SectionTrendingNews;
import com.evrerel.flagship.features.sections.model.Tracking;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.utils.AnimationHelper;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;
import com.lorvalor.android.androidlive.cache.AndroidLiveCache;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.wapocontent.ILoader;
import com.lorvalor.android.wapocontent.LoaderProvider;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * onAttach rejects any host that is not a SectionActivity. Many methods below cast getActivity()
 * to SectionActivity without checking, and they rely on that rule.
 */
public class SingleSectionFrontFragment extends BaseSectionFragment implements FragmentTitle {
    private static final String TAG = SingleSectionFrontFragment.class.getName();
    /**
     * Argument key for the display title. create() stores it only when the title is non-empty, so
     * _blogTitle can be null.
     */
    protected static final String PARAM_SECTION_TITLE = "SingleSectionFrontFragment.title";
    private static final String DTAG = "[d][section]";
    //Local View ids
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_NO_CONTENT = 4;
    private static final int VIEW_WEB_VIEW_REDIRECT = 5;
    private static final int VIEW_YOUR_NEWS_NO_CONTENT = 6;
    private static final boolean D =false;
    /**
     * Key for the serialized page response. It is used both in the saved-instance-state bundle and
     * in the fragment's arguments bundle (see displaySectionFront).
     */
    protected static final String PARAM_SECTION_FRONT = SingleSectionFrontFragment.class.getName() + ".section";
    /**
     * Key for the redirect URL. onSaveInstanceState writes it only when redirectUrlResponse is
     * non-null.
     */
    protected static final String PARAM_REDIRECT_URL = "SingleSectionFrontFragment.contentUrl";

    /**
     * Argument key for the bundle name that becomes _blogName.
     */
    protected static final String PARAM_BUNDLE_NAME = "SingleSectionFrontFragment.bundleName";

    protected SectionLayoutView _sectionLayout;

    /**
     * Identifier passed to PageManager.listenToPage and updatePage and to every tracker call.
     * showPage also compares it with "app/stories".
     */
    private String _blogName;
    private String _blogTitle;
    private ViewGroup _view;
    protected TextView _statusCurtain;
    private NestedScrollView _statusCurtainScrollView;
    /**
     * Page currently displayed, or null when nothing has been shown. onPageLoaded and the refresh
     * error handler branch on this null state.
     */
    private PageBuilderAPIResponse pageResponse;
    /**
     * Set when a load fails with PageManager.FourFifteenException. showPage clears it once a page
     * is displayed.
     */
    private String redirectUrlResponse;
    //for Async Callbacks
    private ImageView _asyncAnim;
    private Animation _asyncUILoadingAnimation;
    public static int readIndicatorExpiryDays;

    /**
     * A BehaviorSubject replays the latest title to each new subscriber of getFragmentTitle.
     * onStart pushes _blogTitle into it every time the fragment starts.
     */
    private final BehaviorSubject<String> titleSubject = BehaviorSubject.create();

    /**
     * Local refresh flag. isRefreshing() combines it with the SwipeRefreshLayout's own state.
     */
    private boolean isRefreshing = false;
    /**
     * Null until the page-manager observable delivers one. onRefresh and loadMissing return early
     * while it is null.
     */
    private PageManager pageManager = null;
    /**
     * Long-lived page listener. onViewCreated creates it only while this is null, and
     * onDestroyView resets it so a recreated view subscribes again.
     */
    private Subscription dataSubscription = null;
    /**
     * Shared by onRefresh and loadMissing. Each unsubscribes the previous one first, so at most
     * one explicit fetch is in flight.
     */
    private Subscription refreshSubscription  = null;
    /**
     * Created in onResume and released in onPause, so the night-mode callback runs only while the
     * fragment is resumed.
     */
    private Subscription nightModeSubs = null;
    /**
     * True between onResume and onPause.
     */
    private boolean isSectionFrontVisible = false;
    /**
     * Defaults to true. A PreferenceProvider host can turn it off, which stops the response being
     * stored in both the saved state and the arguments.
     */
    private boolean savePageResponseInBundle = true;

    /**
     * Raises the refresh flag before fetching. While the flag is up, the listener pipeline in
     * onViewCreated filters out pushed pages. The redirect message's clickable span reuses this
     * listener.
     */
    private final SwipeRefreshLayout.OnRefreshListener pullToRefreshClickListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            SingleSectionFrontFragment.this.onRefresh();
        }

    };

    /**
     * Builds the fragment with its arguments bundle. The title entry is omitted when it is null or
     * empty.
     */
    public static SingleSectionFrontFragment create(String sectionBundleName, String sectionTitle) {
        SingleSectionFrontFragment fragment = new SingleSectionFrontFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_BUNDLE_NAME, sectionBundleName);
        if (!TextUtils.isEmpty(sectionTitle)) {
            args.putString(PARAM_SECTION_TITLE, sectionTitle);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws ClassCastException if the host is not a SectionActivity, and NullPointerException if
     * the fragment is detached.
     */
    private ScreenSize getScreenSize() {
        return ((SectionActivity) getActivity()).getScreenSize();
    }

    public SectionLayoutView get_sectionLayout() {
        return _sectionLayout;
    }

    @Override
    public void onAttach(Context activity) {
        // Fails fast before super.onAttach, so the fragment never attaches to a host lacking
        // SectionActivity.
        if (!(activity instanceof SectionActivity)) {
            throw new IllegalArgumentException(String.format("To host %s fragment activity %s must implement %s interface",
                    SingleSectionFrontFragment.class.getName(), activity.getClass().getName(),
                    SectionActivity.class.getName()));
        }
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pushes the new screen size to the layout before the superclass handles the change.
        _sectionLayout.updateScreenSize(getScreenSize(),((SectionActivity) getActivity()).isPhone());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. create() always sets it.
        _blogName = getArguments().getString(PARAM_BUNDLE_NAME);
        _blogTitle = getArguments().getString(PARAM_SECTION_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.fragment_blog_front, container, false);
        
        //return early
        if(view == null) {
            return null;
        }

        this._view = view;

        // Scoped to the activity, so the same ViewModel instance is shared with other fragments in
        // that activity.
        trendingNewsViewModel=((TrendingNewsViewModel)new ViewModelProvider(requireActivity()).get(TrendingNewsViewModel.class));
        // The "page updated" banner starts hidden. onPageLoaded shows it when a newer page
        // arrives.
        pageUpdatedView = view.findViewById(R.id.content_refresh);
        pageUpdatedView.setVisibility(View.GONE);
        pageUpdatedDismissView = view.findViewById(R.id.content_refresh_dismiss);
        pageUpdatedDismissView.setOnClickListener(new DismissPageUpdates());

        // Stays enabled only while a PageManager exists (see setPageManager).
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(pullToRefreshClickListener);

        this._sectionLayout = (SectionLayoutView) view.findViewById(R.id.section_layout);
        FragmentActivity activity = getActivity();
        ILoader loader = null;
        AnimatedImageLoader imageLoader = null;
        _sectionLayout.setActivityContext(this);
        // Each optional capability comes from the host when it implements the matching interface.
        // Any capability the host lacks stays null and is passed to configure as null.
        if (activity instanceof ViewPoolActivity) {
            ViewPoolActivity poolActivity = (ViewPoolActivity) activity;
            _sectionLayout.setRecycledViewPool(poolActivity.getViewPool());
        }

        if (activity instanceof ImageLoaderProvider) {
            imageLoader = ((ImageLoaderProvider) activity).getImageLoader();
        }

        if (activity instanceof LoaderProvider) {
            loader = ((LoaderProvider) activity).getLoader();
        }

        AdViewFactory adViewFactory = null;
        if (activity instanceof AdViewFactoryProvider) {
            adViewFactory = ((AdViewFactoryProvider)activity).getAdViewFactory();
        }

        // The cast to SectionActivity is what supplies the live blog service URL.
        _sectionLayout.configure(loader, imageLoader, ((SectionActivity)activity).getLiveBlogSvcUrl(), adViewFactory);
        if (activity instanceof PopupTracker) {
            _sectionLayout.setPopupTracker((PopupTracker)activity);
        }

        // The host's preference decides whether page responses may be written into bundles.
        if (activity instanceof PreferenceProvider) {
            PreferenceProvider provider = (PreferenceProvider)activity;
            savePageResponseInBundle = provider.canSaveSectionsPageResponseInBundle();
        }

        this._statusCurtain = (TextView) view.findViewById(R.id.blog_front_status_curtain);
        this._statusCurtainScrollView = (NestedScrollView) view.findViewById(R.id.status_curtain_scroll_view);
        this._asyncAnim = (ImageView)view.findViewById(R.id.async_anim_image_view);

        //make text view links work
        this._statusCurtain.setMovementMethod(LinkMovementMethod.getInstance());

        // Both lookups give null on a first launch. With no saved page and no redirect URL, the
        // fragment starts in the loading state.
        PageBuilderAPIResponse outerPageResponse = savedInstanceState == null ? null : (PageBuilderAPIResponse)savedInstanceState.getSerializable(PARAM_SECTION_FRONT);
        String redirectUrlOuterResponse = savedInstanceState == null ? null : savedInstanceState.getString(PARAM_REDIRECT_URL);

        // A saved page takes priority over a saved redirect URL. For example, after rotation with
        // a page saved, content is shown at once without waiting for the network.
        if (outerPageResponse != null) {
            // The content state is set before showPage, and showPage may still switch to a
            // no-content or empty "your news" state.
            this.updateContentViewState(VIEW_CONTENT);
            showPage(outerPageResponse);
        }
        else if(null != redirectUrlOuterResponse){
                redirectUrlResponse = redirectUrlOuterResponse;
                pageResponse = null;
                this.updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
        } else {
            pageResponse = null;
            this.updateContentViewState(VIEW_LOADING);
        }

        return this._view;
    }

    @Override
    public void onDestroyView() {
        // Cancels both streams so no callback touches the views released below. Nulling
        // dataSubscription lets onViewCreated subscribe again for the next view.
        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        dataSubscription = null;
        refreshSubscription = null;

        // Detaches the shared pool before the layout recycles its views.
        _sectionLayout.setRecycledViewPool(null);
        _sectionLayout.recycleViews();

        super.onDestroyView();
        // Views are released after super.onDestroyView.
        this._sectionLayout = null;
        this._statusCurtain = null;
        this._view = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the night-mode subscription here pairs with its creation in onResume.
        isSectionFrontVisible = false;
        if (nightModeSubs != null) {
            nightModeSubs.unsubscribe();
            nightModeSubs = null;
        }
    }


    /**
     * Does nothing until a PageManager has arrived. Otherwise it clears the live cache, tells a
     * non-finishing host about the refresh and starts a forced fetch.
     */
    public void onRefresh() {
        if (pageManager == null) {
            return;
        }

        AndroidLiveCache.clearCache();

        if (getActivity() instanceof SectionActivity && !getActivity().isFinishing()) {
            ((SectionActivity) getActivity()).onRefreshSFPage(getBlogTitle());
        }

        // Cancels any fetch from a previous refresh or from loadMissing before starting a new one.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }

        refreshSubscription =  pageManager
                .updatePage(_blogName, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                    // Ends the spinner only while attached. The completion tracker runs either
                    // way.
                    public void onCompleted() {
                        if (getActivity() != null) {
                            setRefreshing(false);
                        }
                        SectionTrackerFactory.get(getContext()).trackSectionLoadComplete(_blogName);
                    }

                    public void onError(Throwable t) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        setRefreshing(false);
                        // On a FourFifteenException, the redirect URL is stored and the redirect
                        // message shown. For other errors, a no-content curtain appears only when
                        // no page is displayed yet, so a page already on screen stays visible.
                        if(t instanceof PageManager.FourFifteenException){
                               redirectUrlResponse = ((PageManager.FourFifteenException) t).getContentUrl();
                               updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
                        }else{
                            if (pageResponse == null) {
                                updateContentViewState(VIEW_NO_CONTENT);
                                Logger.d("Error loading page", Payload.extra(TAG, t.getCause()));
                            }

                            // When offline and the host can check connectivity, that check
                            // replaces the toast.
                            if (!isConnectedOrConnecting() && activity instanceof ConnectivityActivity) {
                                ((ConnectivityActivity) activity).checkConnectivity();
                            } else {
                                Toast.makeText(activity, R.string.section_unable_to_load_a_content_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, t);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                    }

                    // pageResponse is cleared before showPage, which sets it again to the new
                    // response when the fragment is attached.
                    public void onNext(PageBuilderAPIResponse pageBuilderAPIResponse) {
                        pageResponse = null;
                        showPage(pageBuilderAPIResponse);
                        SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A global flag forces the fragment to detach and reattach, which recreates its view. The
        // flag is reset so this happens once per request.
        if (Constants.IS_NEED_TO_REFRESH) {
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
            Constants.IS_NEED_TO_REFRESH = false;
        }

        // The screen size is re-applied each time the fragment resumes.
        _sectionLayout.updateScreenSize(getScreenSize(), ((SectionActivity) getActivity()).isPhone());
        isSectionFrontVisible = true;

        FragmentActivity fragmentActivity = getActivity();
        // Hosts that provide night mode push each status change into the layout while resumed.
        if (fragmentActivity instanceof  NightModeProvider) {
            nightModeSubs = ((NightModeProvider) fragmentActivity).getNightModeManager()
                    .getNightModeStatus()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            _sectionLayout.setNightModeEnabled(aBoolean);
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page and the redirect URL are saved independently. A refresh error can set the
        // redirect URL while a page is still displayed, so both may be saved, and onCreateView
        // then prefers the page.
        if (pageResponse != null && savePageResponseInBundle) {
            outState.putSerializable(PARAM_SECTION_FRONT, pageResponse);
        }
        if(null != redirectUrlResponse){
            outState.putString(PARAM_REDIRECT_URL, redirectUrlResponse);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-emits the title on every start, so subscribers get it again after a restart.
        titleSubject.onNext(_blogTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This subscribes only once per view, because of the dataSubscription guard.
        Observable<PageManager> pageManagerObs = getPageManagerObs();
        if (pageManagerObs != null && dataSubscription == null) {
            // setPageManager sees every manager emission, including nulls, which keep
            // swipe-to-refresh disabled. Only the first non-null manager passes take(1) and is
            // used to listen to the section.
            dataSubscription = pageManagerObs
                    .doOnNext(new Action1<PageManager>() {
                        @Override
                        public void call(PageManager pageManager) {
                            setPageManager(pageManager);
                        }
                    })
                    .filter(new Func1<PageManager, Boolean>() {
                        @Override
                        public Boolean call(PageManager pageManager) {
                            return pageManager != null;
                        }
                    })
                    .take(1)
                    .flatMap(new Func1<PageManager, Observable<PageBuilderAPIResponse>>() {
                        @Override
                        public Observable<PageBuilderAPIResponse> call(PageManager pageManager) {
                            return pageManager.listenToPage(_blogName);
                        }
                    })
                    .onBackpressureBuffer()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<PageBuilderAPIResponse>() {
                        @Override
                        public void call(PageBuilderAPIResponse pageBuilderAPIResponse) {
                            // A null response means no page is available yet, so loadMissing
                            // fetches one explicitly. The null is then dropped by the filter
                            // below.
                            if (pageBuilderAPIResponse == null) {
                                loadMissing();
                            }
                        }
                    })
                    .filter(new Func1<PageBuilderAPIResponse, Boolean>() {
                        @Override
                        public Boolean call(PageBuilderAPIResponse pageResponse) {
                            // Pages pushed during a refresh are dropped, because the refresh
                            // subscriber shows its own result.
                            return pageResponse != null && !isRefreshing();
                        }
                    })
                    .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors from the listening stream always replace the screen with the
                            // no-content curtain.
                            SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, e);
                            updateContentViewState(VIEW_NO_CONTENT);
                            Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                        }

                        @Override
                        public void onNext(PageBuilderAPIResponse pageBuilderAPIResponse) {
                            // onPageLoaded decides between showing the page and offering it
                            // through the banner. The page's trending stories are saved under this
                            // section's title in either case.
                            SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);
                            onPageLoaded(pageBuilderAPIResponse);
                            SectionTrendingNews trendingNews=new SectionTrendingNews(_blogTitle,-1,pageBuilderAPIResponse.getTrendingStories());
                            TrendingNewsViewModel.saveSectionTrendingNews(trendingNews);
                        }
                    });
            }
    }

    @Override
    public void scrollToTop() {
        // Scrolls the layout to position 0.
        this._sectionLayout.scrollTo(0);
    }

    /**
     * Renders the response and then stores it in the arguments bundle, but only when
     * savePageResponseInBundle allows it.
     */
    private void displaySectionFront(ScreenSize screenSize, boolean isHandsetDevice, PageBuilderAPIResponse pageBuilderAPIResponse) {
        setSectionLV(screenSize, isHandsetDevice, pageBuilderAPIResponse);
        final Bundle bundle = this.getArguments();
        // The response is also stored in the arguments bundle when savePageResponseInBundle
        // allows it.
        if (savePageResponseInBundle) {
            bundle.putSerializable(PARAM_SECTION_FRONT, pageBuilderAPIResponse);
        }
    }

    /*
     * This is where our view state management happens We aim for a very
     * declarative approach as this will simplify layout changes and additions
     */
    private void updateContentViewState(int viewId) {
        // Returns without changes when detached, because string lookups and menu invalidation need
        // the activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A non-null errorText at the end of the switch routes every error-like state through the
        // common curtain code below.
        SpannableStringBuilder errorText = null;
        switch (viewId) {

            // Hides the layout and starts the loading animation. The status curtain is left as it
            // is.
            case VIEW_LOADING: {
                this._sectionLayout.setVisibility(View.GONE);
                //this should be shown already if we are in a loading state, but just to have it declared explicitly by the viewIds.
                this.startAsyncLoadingAnim();
                break;
            }
            case VIEW_CONTENT:
                //we we are loading our content view we should of course hide out status curtain.
                AnimationHelper.fadeOut(_statusCurtainScrollView, null);
                this.stopAsyncLoadingAnim();
                AnimationHelper.fadeIn(_sectionLayout, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.supportInvalidateOptionsMenu();
                    }
                });
                // Clearing the spinner here also lowers the refresh flag, so pushed pages are
                // accepted again.
                this.setRefreshing(false);
                break;

            case VIEW_YOUR_NEWS_NO_CONTENT: {
                this.stopAsyncLoadingAnim();
                this.setRefreshing(false);
                errorText = new SpannableStringBuilder(
                        getString(R.string.your_news_no_content_msg));
                break;
            }
            case VIEW_NO_CONTENT: {
                // Asks a connectivity-aware host to check the network before showing the error
                // text.
                if (activity instanceof ConnectivityActivity) {
                    ((ConnectivityActivity) activity).checkConnectivity();
                }
                this.stopAsyncLoadingAnim();
                this.setRefreshing(false);
                errorText = new SpannableStringBuilder(
                        getString(R.string.articles_unable_to_load_a_content_msg));
                break;
            }

            case VIEW_WEB_VIEW_REDIRECT: {
                this.stopAsyncLoadingAnim();
                this.setRefreshing(false);
                // Needs a string array with at least four entries, or indexing throws.
                String[] messages = getContext().getResources().getStringArray(R.array.page_open_in_browser_msg);
                // The message is "m0 m1 m2 m3 ", with only m2 clickable. For example, if m0 is
                // "ab" and m1 is "cde", start is 7. If m2 is "fg", end is 9.
                errorText = new SpannableStringBuilder(messages[0]);
                errorText.append(" ").append(messages[1]).append(" ");
                int start = errorText.length();
                errorText.append(messages[2]);
                int end = errorText.length();
                errorText.append(" ").append(messages[3]).append(" ");
                errorText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // Tapping the span runs the pull-to-refresh path, which sets the spinner
                        // and retries the fetch.
                        pullToRefreshClickListener.onRefresh();
                    }
                }, start,end, 17);
                break;
            }

        }
        // Shows the curtain with the message, hides the layout and refreshes the options menu.
        if (errorText != null) {

            this._statusCurtainScrollView.setVisibility(View.VISIBLE);
            this._statusCurtain.setText(errorText);
            this._sectionLayout.setVisibility(View.GONE);
            activity.supportInvalidateOptionsMenu();
        }

    }

    /**
     * Tints the refresh container and runs the horizontal animation. The animation is loaded once
     * and reused on later calls.
     */
    private void startAsyncLoadingAnim() {
        if (this._asyncAnim == null) {
            return;
        }

        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sf_loading_spinner));
        this._asyncAnim.setVisibility(View.VISIBLE);
        if (this._asyncUILoadingAnimation == null) {
            this._asyncUILoadingAnimation = AnimationUtils.loadAnimation(
                    this.getContext(), R.anim.horizontal_anim);
        }
        this._asyncAnim.startAnimation(this._asyncUILoadingAnimation);
    }

    private void stopAsyncLoadingAnim() {
        // Skips work when the animation view is already gone, so repeated calls do not replay the
        // fade-out or reset the background.
        if (this._asyncAnim == null || this._asyncAnim.getVisibility() == View.GONE) {
            return;
        }
        this._asyncAnim.clearAnimation();
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.section_front_background));
        AnimationHelper.fadeOut(this._asyncAnim, null);
    }

    /**
     * Fills the layout and registers click listeners. A null response clears only the article,
     * breaking news, live video and live blog listeners, and leaves the save, label and web
     * listeners in place.
     */
    private void setSectionLV(ScreenSize screenSize, boolean isHandsetDevice, PageBuilderAPIResponse pageBuilderAPIResponse) {
        if (pageBuilderAPIResponse == null) {
            _sectionLayout.setOnArticleClickedListener(null);
            _sectionLayout.setOnBreakingNewsClickedListener(null);
            _sectionLayout.setOnLiveVideoClickedListener(null);
            _sectionLayout.setOnLiveBlogClickListener(null);
            return;
        }

        // The content is updated before the screen size is applied.
        _sectionLayout.update(pageBuilderAPIResponse);

        _sectionLayout.updateScreenSize(screenSize, isHandsetDevice);

        _sectionLayout.setOnArticleClickedListener(new SectionLayoutView.OnArticleClickedListener() {
            @Override
            public void onArticleClicked(String url, LinkType linkType, String offlineUrl, LinkType offlineLinkType, String itemId, boolean isCustomTabRequest) {
                // The host is looked up at click time, so a click after detach is ignored.
                SectionActivity activity = (SectionActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // Passes pageResponse and getAdKey() as they are at click time, not as they were
                // when the listener was registered.
                activity.openArticle(url, linkType, offlineUrl, offlineLinkType, pageResponse,
                        _blogTitle, itemId, getAdKey(), isCustomTabRequest);
            }
        });
        _sectionLayout.setOnSaveClickedListener(new SectionLayoutView.OnSaveClickedListener() {
            @Override
            public boolean isArticleSaved(String articleId) {
                SectionActivity activity = (SectionActivity) getActivity();
                // Reports the article as not saved when detached or when the id is null.
                if (activity != null && articleId != null) {
                    return activity.isArticleSaved(articleId);
                } else {
                    return false;
                }
            }

            @Override
            public void onSaveClicked(String articleId) {
                SectionActivity activity = (SectionActivity) getActivity();
                if (activity != null && articleId != null) {
                    activity.saveArticle(articleId);
                }

            }
        });

        _sectionLayout.setOnBreakingNewsClickedListener(new SectionLayoutView.OnBreakingNewsClickedListener() {
            @Override
            public void onBreakingNewsClicked(Item articleItem, String contentRefId) {
                SectionActivity activity = (SectionActivity) getActivity();
                // A null content reference id is ignored.
                if (activity != null && contentRefId != null) {
                    activity.openBreakingNews(contentRefId);
                }

            }

        });

        _sectionLayout.setOnLiveVideoClickedListener(new SectionLayoutView.OnLiveVideoClickedListener() {
            @Override
            public void onLiveVideoClicked(Item articleItem, String contentRefId) {
                SectionActivity activity = (SectionActivity) getActivity();
                if (activity != null && contentRefId != null) {
                    activity.openLiveVideo(contentRefId);
                }
            }
        });

        _sectionLayout.setOnLiveBlogClickListener(new SectionLayoutView.OnLiveBlogClickListener() {
            @Override
            public void onLiveBlogClicked(String contentRefId) {
                SectionActivity activity = (SectionActivity) getActivity();
                if (activity != null && contentRefId != null) {
                    activity.openLiveBlog(contentRefId);
                }

            }
        });

        _sectionLayout.setLabelClickListener(new SectionLayoutView.OnLabelClickListener() {
            @Override
            public void onLabelClicked(String url) {
                // Ignores clicks once the host is finishing or gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (getActivity() instanceof SectionActivity) {
                    ((SectionActivity) getActivity()).openWeb(url);
                }
            }
        });

        _sectionLayout.setWebClickListener(new SectionLayoutView.WebClickListener() {
            @Override
            public void onWebClicked(String url) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (getActivity() instanceof SectionActivity) {
                    ((SectionActivity) getActivity()).openWeb(url);
                }
            }
        });
    }

    /**
     * The public form always updates the widget as well as the flag.
     */
    public void setRefreshing(boolean isRefreshing) {
        setRefreshing(isRefreshing, true);
    }


    /**
     * Delegates to the layout so saved markers on its items can be refreshed.
     */
    public void updateSavedState() {
        _sectionLayout.updateSavedState();
    }

    private String getStoriesText(int newStoriesCount) {
        // Counts above 1 use the plural string with the number filled in. Any other count,
        // including 0, uses the singular string.
        if (newStoriesCount > 1) {
            return getString(R.string.new_stories_many, newStoriesCount);
        } else {
            return getString(R.string.new_stories_one);
        }
    }

    /**
     * Holds a newer page until the user taps the banner, then hides the banner, shows that page
     * and removes itself as listener.
     */
    private class ContentRefresher implements View.OnClickListener {
        private final PageBuilderAPIResponse pendingPage;

        public ContentRefresher(PageBuilderAPIResponse pendingPage) {
            this.pendingPage = pendingPage;
        }

        @Override
        public void onClick(View v) {
            pageUpdatedView.setVisibility(View.GONE);
            showPage(pendingPage);
            pageUpdatedView.setOnClickListener(null);
        }
    }

    private View pageUpdatedView;
    private View pageUpdatedDismissView;

    /**
     * Hides the banner and removes its click listener, which discards the pending page.
     */
    private class DismissPageUpdates implements View.OnClickListener {
        DismissPageUpdates(){}
        @Override
        public void onClick(View v) {
            pageUpdatedView.setOnClickListener(null);
            pageUpdatedView.setVisibility(View.GONE);
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private TrendingItems oldTrendingNews;
    private TrendingNewsViewModel trendingNewsViewModel;

    /**
     * Does nothing before onCreateView has set the swipe layout. When runUpdate is false, only the
     * local flag changes and the widget keeps its state.
     */
    private void setRefreshing(final boolean isRefreshing, boolean runUpdate) {
        if (swipeRefreshLayout == null) {
            return;
        }

        this.isRefreshing = isRefreshing;

        if (!runUpdate) {
            return;
        }

        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    private boolean isRefreshing() {
        // Either the local flag or the widget's own state counts as refreshing.
        return  isRefreshing || swipeRefreshLayout.isRefreshing();
    }

    private void onPageLoaded(PageBuilderAPIResponse response){
        // A newer page with a different checksum is offered through the banner and does not
        // replace the visible page. For example, displayed "a" and incoming "b" show the banner,
        // while equal checksums are ignored.
        if (isContentUpdated(pageResponse, response)) {
            pageUpdatedView.setOnClickListener(new ContentRefresher(response));
            pageUpdatedView.setVisibility(View.VISIBLE);
        } else {
            // When nothing is displayed, isContentUpdated is false and the incoming page is shown
            // directly.
            if(pageResponse == null){
                showPage(response);
            }
        }
    }



    private boolean isContentUpdated(PageBuilderAPIResponse oldResponse, PageBuilderAPIResponse newResponse) {

        // Returns false when the resource switch is off or when either response is null.
        // TextUtils.equals treats two null checksums as equal.
        if (getResources().getBoolean(R.bool.sections_content_refresh_enabled) && oldResponse != null && newResponse != null) {
            return !TextUtils.equals(oldResponse.getChecksum(), newResponse.getChecksum());
        }
        return false;
    }

    private void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
        // Swipe-to-refresh is enabled only while a manager is present, matching onRefresh's early
        // return.
        swipeRefreshLayout.setEnabled(pageManager != null);
    }

    // Fetches the page when none has been delivered yet
    private void loadMissing() {
        // Called from the listening pipeline when it emits null. It shares refreshSubscription
        // with onRefresh, so a new call cancels the previous fetch.
        if(pageManager == null){
            return;
        }

        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }

        refreshSubscription = pageManager.updatePage(_blogName, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                    }

                    @Override
                    public void onCompleted() {
                        // If the fetch completes without any page having been shown, the
                        // no-content curtain appears.
                        if (getActivity() != null && pageResponse == null) {
                            updateContentViewState(VIEW_NO_CONTENT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                           // A FourFifteenException turns into the redirect message. Any other
                           // error shows no-content.
                           if(e instanceof PageManager.FourFifteenException){
                               redirectUrlResponse = ((PageManager.FourFifteenException) e).getContentUrl();
                               updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
                           }else {
                               updateContentViewState(VIEW_NO_CONTENT);
                               Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                           }
                           SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, e);
                        }
                    }

                    @Override
                    public void onNext(PageBuilderAPIResponse response) {
                        showPage(response);
                        SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);
                    }

        });
    }

    /**
     * Does nothing while detached. Otherwise it records the response as the displayed page and
     * drops any redirect state.
     */
    private void showPage(PageBuilderAPIResponse response) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        pageResponse = response;
        redirectUrlResponse = null;

        if(pageResponse.getTracking()!=null) {
            SectionTrackerFactory.get(getContext()).trackPageDownloaded(getActivity(), _blogTitle, pageResponse.getTracking());
        }

        // For "app/stories" only, a page whose first main-region item is a Chain, with a first
        // child that is a Column holding no items, shows the empty "your news" message.
        // pageResponse has already been set at this point.
        if (pageResponse != null && pageResponse.getRegionsContainer() != null
                && pageResponse.getRegionsContainer().getMainRegion() != null
                && _blogName.equals("app/stories")) {
            List<Item> items = pageResponse.getRegionsContainer().getMainRegion().getItems();
            if (items != null && !items.isEmpty()) {
                Item item = items.get(0);
                if (item instanceof Chain) {
                    List<Item> chainItems = ((Chain) item).getItems();
                    if (chainItems != null && !chainItems.isEmpty()) {
                        Item chainItem = chainItems.get(0);
                        if (chainItem instanceof Column) {
                            List<Item> columnItems = ((Column) chainItem).getItems();
                            if (columnItems == null || columnItems.isEmpty()) {
                                updateContentViewState(VIEW_YOUR_NEWS_NO_CONTENT);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // A response without a regions container cannot be laid out, so it shows no-content.
        if (pageResponse.getRegionsContainer() != null) {
            updateContentViewState(VIEW_CONTENT);
            displaySectionFront(getScreenSize(), ((SectionActivity)getActivity()).isPhone(), response );
            // A host that listens for section changes gets the title, the ad key and the page
            // after it is rendered.
            if (activity instanceof OnSectionChangedListener) {
                ((OnSectionChangedListener)activity).onPageResponseSuccess(_blogTitle, getAdKey(), pageResponse);
            }
        } else {
            updateContentViewState(VIEW_NO_CONTENT);
        }
    }

    @Override
    public Observable<String> getFragmentTitle() {
        // Exposes the title stream read-only.
        return titleSubject.asObservable();
    }

    @Override
    public String getSectionName() {
        // Lower-cases the page name and appends ".json". For example, "World" gives "world.json".
        // Returns null when no page or name is available.
        if (pageResponse != null && pageResponse.getName() != null) {
            return pageResponse.getName().toLowerCase() + ".json";
        }
        return null;
    }

    public String getSectionTitle() {
        if (pageResponse == null) {
            return null;
        }
        return pageResponse.getName();
    }

    /**
     * Null until a page with tracking data has been shown.
     */
    public String getTrackingPageName() {
        if (pageResponse != null && pageResponse.getTracking() != null) {
            return pageResponse.getTracking().getPageName();
        }
        return null;
    }

    public String getBlogName() {
        return _blogName;
    }

    public String getBlogTitle() {
        return _blogTitle;
    }

    @Override
    public Tracking getTracking() {
        if(pageResponse == null){
            return null;
        }
        return pageResponse.getTracking();
    }

    /**
     * Caches the first ad key found. Once it is non-empty, later calls return it even after
     * pageResponse changes.
     */
    private String sectionsAdKeyOfFirstAdItem = null;
    @Override
    public String getAdKey() {
        if (!TextUtils.isEmpty(sectionsAdKeyOfFirstAdItem)) {
            return sectionsAdKeyOfFirstAdItem;
        }

        // Scans the main region in order and takes the commercial node of the first Feature whose
        // first entry is an AdItem. Features that begin with another item type are skipped. If
        // nothing matches, the result stays null and the scan runs again on the next call.
        if (pageResponse != null
                && pageResponse.getRegionsContainer() != null
                && pageResponse.getRegionsContainer().getMainRegion() != null) {
            final List<Item> items = pageResponse.getRegionsContainer().getMainRegion().getItems();
            if (items != null) {
                for (Item item : items) {
                    if(item instanceof Feature) {
                        Feature feature = (Feature)item;
                        List<BaseFeatureItem> featureItems = feature.getItems();
                        if (featureItems != null && featureItems.size() > 0) {
                            BaseFeatureItem featureItem = featureItems.get(0);
                            if (featureItem instanceof AdItem) {
                                sectionsAdKeyOfFirstAdItem = ((AdItem) featureItem).getCommercialNode();
                                break;
                            }
                        }
                    }
                }
            }
        }

        return sectionsAdKeyOfFirstAdItem;
    }
}
