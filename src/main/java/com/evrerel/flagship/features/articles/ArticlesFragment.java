/*
 * Shows a list of articles in a paging recycler view, wired to collaborators that the host
 * activity supplies through provider interfaces. Loading, error and share events pass back up to
 * the activity. On view creation it reads the ids and start position from the arguments built by
 * create, or the position saved in onSaveInstanceState, and adds a scroll listener that reports
 * the page once scrolling settles. A live blog view model shared with the activity signals when
 * fresh data may be fetched; fetchArticle then reloads the article and pushes new live blog
 * entries into the nested adapter on screen. currentTrackingIndex and openedArticle record the
 * last article reported as shown, so a shown event goes out only when the page changes and a
 * closed event goes out when the view is destroyed.
 */
package com.evrerel.flagship.features.articles;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.ArticleLayoutManager;
import com.evrerel.flagship.features.articles.recycler.ArticlesRecyclerView;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider;
import com.evrerel.flagship.features.articles.tracking.SimpleArticleTracker;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ArticlesFragment extends BaseArticleFragment implements
		OnArticleLoadedListener, OnArticleLoadErrorListener,
		ArticleShareCallback {

	/**
	 * Also serves as the log tag for the errors this class logs.
	 */
	public static final String TAG = "ArticlesFragment.fragmentTag";

	/**
	 * Bundle keys for the arguments written by create; KEY_CURRENT_PAGE_ITEM is also used for the
	 * position saved in onSaveInstanceState.
	 */
	private static final String KEY_ARTICLES_META = "ArticlesFragment.KEY_ARTICLES_META";
	private static final String KEY_CURRENT_PAGE_ITEM = "ArticlesFragment.KEY_CURRENT_PAGE_ITEM";
	private static final String KEY_IS_ARTICLE = "ArticlesFragment.KEY_IS_ARTICLE";
	private static final String KEY_IS_PHONE = "ArticlesFragment.KEY_IS_PHONE";
	private static final String KEY_SHOULD_BYPASS_CACHE = "ArticlesFragment.KEY_SHOULD_BYPASS_CACHE";
	
	/**
	 * Resolved lazily by getArticleTracker and stays null until first requested.
	 */
	@Nullable
	private ArticleTracker articleTracker;
	/**
	 * Position last reported to the tracker as shown. It is -1 right after view creation, which
	 * makes onArticleLoaded call onPageChanged for the current page.
	 */
	private int currentTrackingIndex;
	private ArticlesRecyclerView rv;

	/**
	 * Last article reported on screen by onPageChanged; it gets the closed event when the view is
	 * destroyed.
	 */
	private ArticleModel openedArticle;

	private LiveBlogViewModel liveBlogViewModel;
	/**
	 * Set only on a fresh start, when there is no saved state; while it is null,
	 * updateCurrentArticleOpenedInfo skips updating the opened url.
	 */
	List<String> articleIds;

	/**
	 * Forwards to the activity when it implements the same interface; otherwise there is no click
	 * handler and zoom on scroll defaults to true.
	 */
	private final ArticleItemsClickProvider articleItemsClickProvider = new ArticleItemsClickProvider() {
		@Override public ArticleItemsClick getArticleItemsClick() {
			FragmentActivity newsWhaleActivity = getActivity();
			if (newsWhaleActivity instanceof ArticleItemsClickProvider) {
				return ((ArticleItemsClickProvider) newsWhaleActivity).getArticleItemsClick();
			}
			return null;
		}

		@Override public boolean shouldZoomOnScroll() {
			FragmentActivity newsWhaleActivity = getActivity();
			if (newsWhaleActivity instanceof ArticleItemsClickProvider) {
				return ((ArticleItemsClickProvider) newsWhaleActivity).shouldZoomOnScroll();
			}
			return true;
		}
	};

	/**
	 * The ids are copied into a new ArrayList because Bundle stores string lists as ArrayList.
	 * showPosition is used only when no saved state exists.
	 */
	public static ArticlesFragment create(List<String> articleIds, int showPosition, boolean isPhone, boolean shouldBypassCache, boolean isArticle) {
		ArticlesFragment fragment = new ArticlesFragment();

		Bundle args = new Bundle();
		args.putStringArrayList(KEY_ARTICLES_META, new ArrayList<>(articleIds));
		args.putInt(KEY_CURRENT_PAGE_ITEM, showPosition);
		args.putBoolean(KEY_SHOULD_BYPASS_CACHE, shouldBypassCache);
		args.putBoolean(KEY_IS_PHONE, isPhone);
		args.putBoolean(KEY_IS_ARTICLE, isArticle);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Waits for the ArticleManager observable, then requests the article at the given url. Results
	 * are observed on the main thread because updateLiveBlogContent works with views; failures of
	 * the fetch and of the update are only logged.
	 */
	private void fetchArticle(String currentArticleUrl) {
		getArticleManager()
				.flatMap(new Func1<ArticleManager, Observable<ArticleModel>>() {
					@Override
					public Observable<ArticleModel> call(ArticleManager articleManager) {
						return articleManager.getArticle(currentArticleUrl, false, true);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ArticleModel>() {
							   @Override
							   public void onCompleted() {
							   }

							   @Override
							   public void onError(Throwable e) {
								   Log.e(TAG, "getArticleOnErrorException", e);
							   }

							   @Override
							   public void onNext(ArticleModel articleModel) {
								   try {
									   updateLiveBlogContent(articleModel);
								   } catch (Exception e) {
									   Log.e(TAG, "updateLiveBlogContentException", e);
								   }
							   }
						   }
				);
	}

	@Nullable
	private AdInjector getAdInjector() {
		FragmentActivity newsWhaleActivity = getActivity();
		if (newsWhaleActivity instanceof AdInjectorProvider) {
			return ((AdInjectorProvider) newsWhaleActivity).getAdInjector();
		}
		return null;
	}

	/**
	 * Caches the activity's tracker on the first call. It falls back to SimpleArticleTracker when
	 * the activity provides none or returns null, so the result is never null.
	 */
	@NonNull
	private ArticleTracker getArticleTracker() {
		if (articleTracker == null) {
			FragmentActivity newsWhaleActivity = getActivity();
			if (newsWhaleActivity instanceof ArticleTrackerProvider) {
				articleTracker = ((ArticleTrackerProvider) newsWhaleActivity).getArticleTracker();
			}

			if (articleTracker == null) {
				articleTracker = new SimpleArticleTracker();
			}
		}
		return articleTracker;
	}

	@Nullable
	private FooterAd getFooterAd() {
		FragmentActivity activity = getActivity();
		if (activity instanceof FooterAdProvider) {
			return ((FooterAdProvider) activity).getFooterAd();
		}
		return null;
	}

	@Nullable
	private AnimatedImageLoader getImageLoader() {
		FragmentActivity newsWhaleActivity = getActivity();
		if (newsWhaleActivity instanceof ImageLoaderProvider) {
			return ((ImageLoaderProvider) newsWhaleActivity).getImageLoader();
		}
		return null;
	}

	private void invalidateOptionsMenu() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Sends a closed event only if some article was reported on screen.
	 */
	private void stopGalrerelArticleTracking() {
		if (openedArticle != null) {
			getArticleTracker().onArticleClosed(openedArticle);
		}
	}
	/**
	 * Stores the position in the shared view model, and also the article id at that position when
	 * ids came from the arguments. Any exception is logged and swallowed so the scroll callbacks
	 * that call this keep running.
	 */
	private void updateCurrentArticleOpenedInfo(int position){
		try {
			liveBlogViewModel.setCurrentArticlePosition(position);
			if (articleIds != null) {
				liveBlogViewModel.setCurrentArticleOpenedUrl(rv.getArticleMeta(position).getId());
			}
		} catch (Exception e)
		{
			Log.e(TAG, "updateCurrentArticleOpenedInfoException", e);
		}
	}
	/**
	 * Locates the body view holder of the current page and, inside its nested article adapter, the
	 * live blog item. The fetched entries are then handed to that item's own adapter. Nothing is
	 * updated unless the fetched article holds a live blog and the view model has a rendered one.
	 */
	private void updateLiveBlogContent(ArticleModel articleModel){
		updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
		LiveBlogModel liveBlogRendered = liveBlogViewModel.getLiveBlogRendered();
		LiveBlogModel newLiveBlog = null;

		List<ArticleModelItem> fullList = articleModel.getItems();
		// Only the first live blog item in the fetched article is used.
		for (ArticleModelItem articleModelItem : fullList) {
			if (articleModelItem instanceof LiveBlogModel) {
				newLiveBlog = (LiveBlogModel) articleModelItem;
				break;
			}
		}
		if (newLiveBlog != null) {
			ArticleContentRecyclerAdapter articleAdapter = null;
			LiveBlogContentRecyclerAdapter liveBlogAdapter = null;

			ArticleBodyViewHolder articleBodyViewHolder = (ArticleBodyViewHolder) rv.findViewHolderForAdapterPosition(rv.getCurrentPosition());
			articleAdapter =  (ArticleContentRecyclerAdapter) articleBodyViewHolder.articleContentView.getAdapter();
			List<Object> items = articleAdapter.getItems();
			// Stays -1 unless the adapter holds a LiveBlogModel; the loop does not stop at the
			// first match.
			int liveBlogPosition = -1;
			for (Object item : items) {
				if (item instanceof LiveBlogModel) {
					liveBlogPosition = items.indexOf(item);
				}
			}
			if (articleAdapter != null) {
				RecyclerView recyclerView = articleAdapter.getRecyclerView();
				liveBlogAdapter = (LiveBlogContentRecyclerAdapter) ((LiveBlogEntryViewHolder) recyclerView.findViewHolderForAdapterPosition(liveBlogPosition)).getLiveBlogRecycler().getAdapter();
			}
			if (liveBlogAdapter != null && liveBlogRendered != null && newLiveBlog != null) {
				liveBlogAdapter.updateItems(newLiveBlog.getEntries());
			}
		}

	}

	@Nullable
	public ArticleModel getArticle(int position) {
		return rv.getArticle(position);
	}

	@Nullable
	public ArticleData getArticleMeta(int position) {
		return rv.getArticleMeta(position);
	}

	/**
	 * Looks up the article at whatever page the recycler currently shows.
	 */
	@Nullable
	public ArticleModel getCurrentArticleModel() {
		return rv.getArticle(rv.getCurrentPosition());
	}

	/**
	 * Returns 0 before the view exists or while no adapter is set, for example after onDestroyView
	 * clears it.
	 */
	public int getPagerItemCount() {
		if (rv != null && rv.getAdapter() != null) {
			return rv.getAdapter().getItemCount();
		}
		return 0;
	}

	@Nullable
	public ArticleLayoutManager getRecyclerManager() {
		if (rv.getLayoutManager() instanceof ArticleLayoutManager) {
			return (ArticleLayoutManager) rv.getLayoutManager();
		}
		return null;
	}

	public boolean isCurrentArticleAtTop() {
		return rv.isCurrentArticleAtTop();
	}

	public boolean isSelectionActive() {
		return this.rv.isSelectionActive();
	}

	/**
	 * Forwards to the activity. While currentTrackingIndex is still -1, the first loaded article
	 * triggers onPageChanged, so the start page is reported without waiting for a scroll.
	 */
	@Override
	public void onArticleLoaded(ArticleModel articleModel, int position) {
		FragmentActivity activity = getActivity();
		if (activity instanceof OnArticleLoadedListener) {
			((OnArticleLoadedListener) activity).onArticleLoaded(articleModel, position);
		}
		if (currentTrackingIndex == -1) {
			onPageChanged(rv.getCurrentPosition());
		}
	}

	@Override
	public void onArticleLoadingError(@NonNull String articleTitle, int position) {
		FragmentActivity activity = getActivity();
		if (activity instanceof OnArticleLoadErrorListener) {
			((OnArticleLoadErrorListener) activity).onArticleLoadingError(articleTitle, position);
		}
	}

	/**
	 * Keeps this instance across configuration changes, so fields such as articleIds survive; the
	 * saved-state branch of onViewCreated does not reload them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_articles, container, false);
	}

	/**
	 * Detaches the adapter and stops live blog updates before the view goes. The closed event for
	 * the last shown article is sent after the base teardown.
	 */
	@Override
	public void onDestroyView() {
		rv.setAdapter(null);
		liveBlogViewModel.disableLiveBlogUpdate();
		super.onDestroyView();
		stopGalrerelArticleTracking();
	}

	/**
	 * Reapplies the global font adjustment to the recycler's text, then lets the recycler refresh
	 * its pages.
	 */
	public void onFontSizeChanged(int fontSize) {
		GlobalFontAdjustmentSpan.onTextSizeChanged(GlobalFontAdjustmentSpan.fontSizeAdjustment, rv);
		rv.notifyFontSizeChanged();
	}

	/**
	 * Tells the recycler about the page first. Then, only if the activity implements
	 * ArticlePageEvent and the page's article is loaded, it records that article as opened and
	 * reports its content url (for NativeContent sources) and its on-screen state. A shown event
	 * is sent when the position differs from the last tracked one. Example: settling on page 2
	 * twice sends one shown event, since currentTrackingIndex becomes 2 after the first.
	 */
	public void onPageChanged(int position) {
		rv.onPageChanged(position);
		ArticleData data;
		ArticlePageEvent callback = null;

		// Without a listening activity, the tracking below is skipped as well.
		if (getActivity() instanceof ArticlePageEvent)
			callback = (ArticlePageEvent) getActivity();
		else
			return;

		data = rv.getArticleMeta(position);
		if (data != null) {
			if (data.getArticleContent() != null) {
				final ArticleModel article = data.getArticleContent();
				openedArticle = article;

				if (article.getSource() instanceof NativeContent) {
					NativeContent content = (NativeContent) article.getSource();
					callback.onArticleUrlChanged(content.getContentUrl(), content.getLmt(), false);
				}
				callback.onPageOnScreen(position, article, data.getId());

				if (currentTrackingIndex != position) {
					getArticleTracker().onArticleShown(article);
					currentTrackingIndex = position;
				}
			} else if (data.getArticleContent() != null && data.getArticleContent().getLmt() != null) {
				callback.onArticleUrlChanged(data.getId(), data.getArticleContent().getLmt(), true);
			}
		}
	}

	/**
	 * Night mode is read on every resume, so a change made while paused is applied; it stays false
	 * when the activity provides no night mode manager.
	 */
	@Override
	public void onResume() {
		super.onResume();

		boolean nightMode = false;
		if (getActivity() instanceof NightModeProvider) {
			NightModeProvider provider = ((NightModeProvider) getActivity());
			nightMode = provider.getNightModeManager().getImmediateNightModeStatus();
		}
		rv.setNightMode(nightMode);
	}

	/**
	 * Saves the page actually on screen; onViewCreated prefers it over the creation argument.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_PAGE_ITEM, rv.getCurrentPosition());
	}

	/**
	 * Order matters here: the view model must exist before rv.init receives it, and all
	 * collaborators and listeners are set before the articles and the position are applied.
	 */
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final boolean isArticle = getArguments().getBoolean(KEY_IS_ARTICLE);
		// Scoped to the activity, so the instance is shared with anything else that obtains it
		// from the same activity.
		liveBlogViewModel = new ViewModelProvider(requireActivity()).get(LiveBlogViewModel.class);
		// Each value pairs a go-ahead flag with the url to fetch. Observing with the view
		// lifecycle stops delivery once the view is destroyed.
		liveBlogViewModel.getCanGetArticleDataLD().observe(getViewLifecycleOwner(), result -> {
			boolean canGetData = result.getFirst();
			String url = result.getSecond();
			if (canGetData) {
				fetchArticle(url);
			}
		});
		rv = view.findViewById(R.id.native_article_rv);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rv.getLayoutParams();
		lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin);
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin);
		rv.setLayoutParams(lp);
		((ViewGroup)rv.getParent()).setClipChildren(false);
		rv.setArticleItemsProvider(articleItemsClickProvider);
		rv.setFooterAd(getFooterAd());
		rv.setTrackingProvider(getArticleTracker());
		rv.init(getImageLoader(), liveBlogViewModel);
		rv.setAdInjector(getAdInjector());
		rv.setArticleManager(getArticleManager());
		rv.setActionShareCallback(this);
		rv.setArticleLoadedListener(this);
		rv.setArticleLoadErrorListener(this);
		int showPosition;
		// After recreation only the position is restored; the articles are set only on a fresh
		// start.
		if (savedInstanceState != null) {
            showPosition = savedInstanceState.getInt(KEY_CURRENT_PAGE_ITEM, 0);
		} else {
			articleIds = getArguments().getStringArrayList(KEY_ARTICLES_META);
			if (articleIds != null) {
				liveBlogViewModel.setSectionArticleUrls(articleIds);
			}
			rv.setArticles(articleIds);
			rv.setShouldBypassCache(true);
			showPosition = getArguments().getInt(KEY_CURRENT_PAGE_ITEM, 0);
		}
		rv.setIsArticle(isArticle);
		rv.setCurrentPosition(showPosition);
		// Reports the page only when scrolling settles, but updates the view model position on
		// every scroll step.
		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int pos = rv.getCurrentPosition();
					onPageChanged(pos);
					updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
				}
			}
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
			}
		});
		// Reset so that the first load or settled scroll reports the start page as shown.
		currentTrackingIndex = -1;
		invalidateOptionsMenu();
	}

	/**
	 * Does nothing when no adapter is set, for example before the view is created or after it is
	 * destroyed.
	 */
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		RecyclerView.Adapter adapter = rv.getAdapter();
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}
	}

	public void setCurrentPosition(int position) {
		rv.setCurrentPosition(position);
	}

	public void setSelectionEnabled(boolean active) {
		rv.setSelectionEnabled(active);
	}

	/**
	 * Forwards to the activity; the share is dropped if the activity does not implement
	 * ArticleShareCallback.
	 */
	@Override
	public void shareArticle(ArticleModel articleToShare, CharSequence targetComponent) {
		FragmentActivity activity = getActivity();
		if (activity instanceof ArticleShareCallback) {
			((ArticleShareCallback) activity).shareArticle(articleToShare, targetComponent);
		}
	}

	public void smoothScrollToPosition(int position) {
		rv.smoothScrollToPosition(position);
	}

	/**
	 * Does nothing when no adapter is set, matching registerAdapterDataObserver.
	 */
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		RecyclerView.Adapter adapter = rv.getAdapter();
		if (adapter != null) {
			adapter.unregisterAdapterDataObserver(observer);
		}
	}
}
