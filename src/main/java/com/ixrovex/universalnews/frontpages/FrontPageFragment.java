/*
 * Shows one front-page section as a staggered grid of content items with pull-to-refresh, an
 * offline view and an empty view for saved articles. onCreateView builds the adapter over the
 * shared mContentItems list and starts the first load. Taxonomy pages fetch topic items through
 * the activity's MainCallbacks; other pages read the section from the application's DataManager,
 * from disk for Saved and from cached network otherwise. Each load ends in notifyDataChanged,
 * which refills the list in place, rebinds, and can scroll back to the last-read article.
 * Broadcast receivers registered in onResume and unregistered in onPause trigger rebinds or
 * reloads when articles are saved or read.
 */
package com.ixrovex.universalnews.frontpages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.cyvarix.next.util.NetworkUtilities;
import com.google.android.gms.ads.AdSize;
import com.ixrovex.subscription.util.Callback;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.ContentItemListener;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

public class FrontPageFragment extends Fragment {

  private static final String TAG = FrontPageFragment.class.getName();

  /**
   * Bundle key under which newInstance stores the FrontPageItem and onCreate reads it back.
   */
  private static final String           ARG_PAGE_DATA = "k_front_page_item";
  protected            FrontPageItem    mFrontPageItem;
  protected            MainCallbacks    mCallbacks;
  /**
   * The same list object is handed to the adapter in onCreateView, so it is cleared and refilled
   * in place, never reassigned, and the adapter sees every change after notifyDataSetChanged.
   */
  protected            ArrayList<ContentItem>         mContentItems;
  protected            View             mRootView;
  protected            RecyclerView     mRecyclerView;
  protected            FrontPageContentItemAdapter mContentItemAdapter;
  private              StaggeredGridLayoutManager mStaggeredGridLayoutManager;
  private              ViewGroup        mContainer;
  private              BroadcastReceiver mSaveBroadcastReceiver;
  private              BroadcastReceiver mReadBroadcastReceiver;
  private              UniversalNewsApplication App;
  private DataManager.Cancellable mCancellableTask;
  private              FrontPageFragment mFragment;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * True from the start of any load until resetRefreshLayout clears it; while true,
   * pull-to-refresh only dismisses the spinner instead of starting another request.
   */
  private boolean mIsDataLoading;
  /**
   * to see if front
   * page fragment must
   * show ads
   */
  private              boolean          mSupportsAds  = false;

  /**
   * Expects the recently viewed id as "sectionId/articleId". For example "news/123" on a page
   * whose id is "NEWS" matches case-insensitively and returns the adapter position of "123". Any
   * other section, an empty article id, or fewer than two parts leaves the position at 0, the top
   * of the grid.
   */
  private int getScrollOffset() {
    // Scroll to the recently viewed article so slides correctly into position.
    String recentlyViewed = mCallbacks.onRecentlyViewedArticleId("");

    String[] ids = recentlyViewed.split("/");
    int scrollPosition = 0;

    if (ids.length >= 2) {
      String articleSectionID = ids[0];
      String articleID = ids[1];

      // Only scroll if the article id exists and belongs to this section.
      if (articleID.length() != 0 && mFrontPageItem.getId().equalsIgnoreCase
          (articleSectionID)) {
        scrollPosition = mContentItemAdapter.getAdapterPositionOfContentId(articleID);
      }

    }
    return scrollPosition;
  }

  private void hideOffline() {
    mRootView.findViewById(R.id.offline).setVisibility(View.GONE);
  }

  /**
   * Requests up to 100 items for the page's taxonomy id. A null or empty result goes through the
   * same keep-or-offline rule in notifyDataChanged; the error message is not used.
   */
  private void loadFollowing(FrontPageItem theSection, final boolean setPositon) {
    mIsDataLoading = true;

    TaxonomyItem taxonomyItem = theSection.getTaxonomyItem();

    mCallbacks.onFetchTopicContentItems(taxonomyItem.getId(),
        100, new ContentItemListener() {
          @Override
          public void onContentItemsReceived(ArrayList<ContentItem> contentItems,
                                             String errorMessage) {
            notifyDataChanged(contentItems, setPositon);
            resetRefreshLayout();
          }
        });

  }

  public static FrontPageFragment newInstance(FrontPageItem data) {
    FrontPageFragment f = new FrontPageFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PAGE_DATA, data);
    f.setArguments(args);
    return f;
  }

  /**
   * A non-empty result replaces the list and hides the offline view. An empty or null result keeps
   * whatever is already shown and still rebinds. Only when the result is empty and the adapter has
   * no items does it show the offline view and return early. For example, a refresh that returns 0
   * items over 20 shown keeps those 20. The current ad flag is pushed to the adapter before each
   * rebind.
   */
  private void notifyDataChanged(ArrayList<ContentItem> contentItems, boolean setPosition) {
    if (contentItems != null && contentItems.size() > 0) {
      hideOffline();
      mContentItems.clear();
      mContentItems.addAll(contentItems);
    } else if (mContentItemAdapter.getItemCount() <= 0) {
      showOffline();
      return;
    }

    mContentItemAdapter.setSupportsAds(mSupportsAds);
    mContentItemAdapter.notifyDataSetChanged();

    // Scroll to the row containing the previous article.
    if (setPosition) {
      int scrollOffset = getScrollOffset();
      mStaggeredGridLayoutManager.scrollToPosition(scrollOffset);
    }

    // Stop showing the spinner.
    mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
    mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
  }

  /**
   * Every caller passes mFrontPageItem, so the type checked and the item loaded are the same page.
   */
  private void refreshContent(FrontPageItem theSection, boolean setPositon) {
    mIsDataLoading = true;
    FrontPageItem.PageType pageType = theSection.getPageType();
    switch (pageType) {
      case TAXONOMY:
        loadFollowing(mFrontPageItem, setPositon);
        break;
      default:
        loadSection(mFrontPageItem, setPositon);
    }
  }

  /**
   * mIsDataLoading is cleared only here, so a load that finishes while there is no swipe layout
   * leaves the flag set.
   */
  private void resetRefreshLayout() {
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
      mIsDataLoading = false;
    }
  }

  /**
   * The adapter receives the width-based value before the photo-section override.
   * notifyDataChanged and onConfigurationChanged's rebind later work from the final mSupportsAds.
   * Ads already ruled out by width stay off whatever the metadata says; ads allowed by width are
   * turned off when "IsPhotoSection" is "1".
   */
  private void setSupportAds(Configuration configuration) {
    //verify given
    //configuration is capable of
    //showing the ads
    this.mSupportsAds = supportsAds(configuration);
    if (mContentItemAdapter != null) {
      this.mContentItemAdapter.setSupportsAds(mSupportsAds);
    }

    // Only show ads right now in non-image based sections.
    if (mFrontPageItem.getSectionItem() != null) {
      String valueOfMetaDataKey = OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(), "IsPhotoSection");
      if (valueOfMetaDataKey != null && this.mSupportsAds) {
        this.mSupportsAds = !valueOfMetaDataKey.equals("1");
      }
    }
  }

  private void setupSwipeRefreshLayout() {
    mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color1, R.color.refresh_color2, R.color.refresh_color3, R.color.refresh_color4);

    FrontPageItem.PageType pageType = mFrontPageItem.getPageType();
    // Pull to refresh is available for sections and followed topics.
    if (pageType == FrontPageItem.PageType.SECTION || pageType == FrontPageItem.PageType.TAXONOMY) {
      mSwipeRefreshLayout.setEnabled(true);
      // The listener is installed only for SECTION and TAXONOMY pages. Other page types get no
      // refresh action.
      mSwipeRefreshLayout.setOnRefreshListener(
          new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              // When offline, a toast is shown and the spinner is stopped right away; no request
              // is made.
              if (!NetworkUtilities.isOnline(FrontPageContentItemAdapter.mActivity)) {
                NetworkUtilities.showOfflineToast(FrontPageContentItemAdapter.mActivity);
                resetRefreshLayout();
                return;
              } else if (!mIsDataLoading) {
                // Only refresh when previous refresh has finished
                refreshContent(mFrontPageItem, false);
              } else {
                // A load is still running, so only the extra spinner started by this pull is
                // dismissed.
                mSwipeRefreshLayout.setRefreshing(false);
              }
            }
          }
      );
    }

    if (pageType == FrontPageItem.PageType.SAVED) {
      // Do not allow pull to refresh on Saved Articles screen
      mSwipeRefreshLayout.setEnabled(false);
    }
  }

  /**
   * Used after Saved loads and save broadcasts. The empty message is visible exactly when the list
   * is empty.
   */
  private void showHideEmptyScreen() {
    hideOffline();
    mRootView.findViewById(R.id.saved_empty).setVisibility(mContentItems.size() <= 0 ? View.VISIBLE : View.GONE);
  }

  private void showOffline() {
    mRootView.findViewById(R.id.busy_progress).setVisibility(View.GONE);
    mRootView.findViewById(R.id.centered_logo).setVisibility(View.GONE);
    mRootView.findViewById(R.id.offline).setVisibility(View.VISIBLE);
  }

  /**
   * Ads fit only if a medium rectangle is strictly narrower than one future grid cell. A medium
   * rectangle is 300dp wide. With a screen width of 600dp and 2 columns the cell is 300dp, so
   * there are no ads; at 720dp and 2 columns the cell is 360dp, so ads are shown. The column count
   * is read from resources, so it follows the current configuration.
   */
  private boolean supportsAds(Configuration configuration) {
    Resources resources = getResources();
    int cols = resources.getInteger(R.integer.front_page_column_count);
    int requiredSpace = AdSize.MEDIUM_RECTANGLE.getWidth();
    int futureCellWidth = configuration.screenWidthDp / cols;
    return requiredSpace < futureCellWidth;
  }

  public FrontPageItem getFrontPageItem() {
    return mFrontPageItem;
  }

  /**
   * Saved pages read from disk; all other pages use the cached-network source. For non-saved
   * pages, an empty result shows the offline view and waits for connectivity. When the connection
   * returns, the callback re-runs this same load with the same scroll flag.
   */
  public void loadSection(final FrontPageItem frontPageItem, final boolean setPositon) {
    mIsDataLoading = true;

    final boolean isSavedSection = frontPageItem.getPageType() == FrontPageItem.PageType.SAVED;
    DataManager.DataSource dataSource = isSavedSection ? DataManager.DataSource.DISK : DataManager.DataSource.CACHED_NETWORK;

    App.getDataManager().getSection(dataSource, frontPageItem.getId(), new ContentCompletionListener() {
      @Override
      public void onCompletion(ArrayList<ContentItem> results) {
        notifyDataChanged(results, setPositon);
        // Stop showing the spinner.
        resetRefreshLayout();

        if (isSavedSection) {
          showHideEmptyScreen();
        } else if (results.size() <= 0) {
          showOffline();
          UIUtilities.listenForConnection(mFragment.getContext(), new Callback() {
            @Override
            public void run() {
              loadSection(frontPageItem, setPositon);
            }
          });
        }
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The application object is kept for its DataManager, which loadSection uses.
    App = (UniversalNewsApplication)activity.getApplication();
    // Check that the activity is using the MainCallbacks interface.
    try {
      mCallbacks = (MainCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement MainCallbacks.");
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The work is deferred to the container's next layout pass, so column count and screen width
    // reflect the new configuration. The listener removes itself so it runs once per change.
    mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
        .OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onGlobalLayout() {
        // The fragment may be detached by the time layout happens; getResources and the adapter
        // would then be unusable.
        if(!isAdded()){
          return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        setSupportAds(newConfig);
        Resources resources = getResources();
        int cols = resources.getInteger(R.integer.front_page_column_count);
        mStaggeredGridLayoutManager.setSpanCount(cols);
        // Triggers a full rebind.
        mContentItemAdapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragment = this;
    mContentItems = new ArrayList<>();

    Bundle bundle = getArguments();
    try {
      // An unreadable argument makes the fragment remove itself and skip the ad setup.
      // mFrontPageItem stays null, which onCreateView checks before building anything.
      mFrontPageItem = bundle.getParcelable(ARG_PAGE_DATA);
    }catch (BadParcelableException e) {
      getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
      return;
    }

    setSupportAds(getResources().getConfiguration());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_content_front_page, container, false);
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.sectionRecyclerView);
    mContainer = container;
    // Without the page item (unreadable argument) onCreate is removing this fragment.
    if (mFrontPageItem == null) {
      return mRootView;
    }
    // The Lanvalor placement key defaults to the resource value. When the section has metadata, the
    // value under "android_lanvalor_section_key" replaces it.
    String defaultLanvaLorViewKey = getString(R.string.lanvalor_default_section_placement_id);
    String sectionViewKey = defaultLanvaLorViewKey;
    //given item has content section details
    if(mFrontPageItem != null &&
            mFrontPageItem.getSectionItem() != null && mFrontPageItem.getSectionItem().getMetadata() != null){
      final String ym_section_id = "android_lanvalor_section_key";
      //try getting section ad ym section id
      sectionViewKey = OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(),
                      ym_section_id);
    }
    // The adapter is given mContentItems itself, the list that notifyDataChanged refills.
    mContentItemAdapter = new FrontPageContentItemAdapter(getActivity(),
        mContentItems, mFrontPageItem);

    mContentItemAdapter.setYMConfigurationView(sectionViewKey);

    mRecyclerView.setAdapter(mContentItemAdapter);
    Resources resources = getResources();
    int cols = resources.getInteger(R.integer.front_page_column_count);
    // The span count comes from a resource, so it can differ by screen configuration.
    // onConfigurationChanged updates it later.
    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(cols,
        StaggeredGridLayoutManager.VERTICAL);
    mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
    setupSwipeRefreshLayout();
    // The first load passes true so the grid scrolls to the last-read article of this section.
    refreshContent(mFrontPageItem, true);
    return mRootView;
  }

  @Override
  public void onDestroy() {
    // cancelPendingInputEvents exists from API 19; this check runs it only above KITKAT.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      if (null != mSwipeRefreshLayout) {
        mSwipeRefreshLayout.cancelPendingInputEvents();
      }
    }
    // onPause has usually unregistered both receivers already, so these calls can throw
    // IllegalArgumentException, which is ignored.
    try {
      getActivity().unregisterReceiver(mSaveBroadcastReceiver);
    }catch(IllegalArgumentException ignored) {

    }
    try {
      getActivity().unregisterReceiver(mReadBroadcastReceiver);
    }catch(IllegalArgumentException ignored) {
      //receiver sometimes not registered when this method is called
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if(mCancellableTask != null){
      mCancellableTask.cancel();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume; new receiver objects are created on every resume.
    if (mSaveBroadcastReceiver != null) {
      getActivity().unregisterReceiver(mSaveBroadcastReceiver);
    }
    if (mReadBroadcastReceiver != null) {
      getActivity().unregisterReceiver(mReadBroadcastReceiver);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Start listening for broadcasts
    mSaveBroadcastReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        // On the Saved page, the list is reloaded from storage only when the "saved" extra is
        // true, for example after an article is saved. The empty screen is updated either way.
        if (mFrontPageItem.getPageType() == FrontPageItem.PageType.SAVED) {
          // if saved state passed back in intent is true, reload data from storage.
          if (intent.getBooleanExtra("saved", false /* error default */)) {
            refreshContent(mFrontPageItem, true);
          }
          // Show the empty screen if nothing is saved anymore.
          showHideEmptyScreen();
        } else {
          // Other pages rebind only while not visible to the user.
          if(!mFragment.getUserVisibleHint()) {
            mContentItemAdapter.notifyDataSetChanged();
          }
        }
      }
    };
    mReadBroadcastReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        // A rebind lets item views reflect the newly read article.
        mContentItemAdapter.notifyDataSetChanged();
      }
    };
    // Register to receive save messages.
    getActivity().registerReceiver(mSaveBroadcastReceiver,
        new IntentFilter(getResources().getString(R.string.deep_link_save_article_action)));
    // Register to receive new read article messages.
    getActivity().registerReceiver(mReadBroadcastReceiver,
        new IntentFilter(getResources().getString(R.string.article_read_action)));
  }
}
