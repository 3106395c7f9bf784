/*
 * Supplies one page fragment per content item to a view pager. Complete items get detail
 * fragments, while incomplete items get busy placeholders and are fetched through the
 * application's data manager. Created fragments are cached by position and reused by getItem. When
 * a fetch succeeds, the item is swapped into the list, any pending callback for its content id
 * runs once, and a delayed notifyDataSetChanged lets the pager rebuild placeholders. Failed
 * fetches show an offline state and retry on a connectivity change.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.util.ConnectivityChangeRetryManager;
import com.ixrovex.universalnews.util.GenericCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentItemPagerAdapter extends FragmentStatePagerAdapter {

    String TAG = ContentItemPagerAdapter.class.getSimpleName();
    /**
     * Holds the list reference passed to the constructor, not a copy, so successful fetches
     * replace entries in the caller's list too.
     */
    private ArrayList<ContentItem> mContentItems;
    private FrontPageItem mFrontPageItem;
    private MainCallbacks mCallbacks;
    /**
     * Fragment cache keyed by page position; destroyItem drops entries except the one for
     * mCurrentItem.
     */
    private Map<Integer, Fragment> registeredFragments = new HashMap<>();
    /**
     * Callbacks keyed by content id; each runs at most once, when that item finishes loading.
     */
    private Map<String, GenericCallback> mPendingLoadedTasks = new HashMap<>();
    private int mCurrentItem;
    private Handler mHandler;
    /**
     * Position whose gallery should open full screen; -1 means none.
     */
    private int mLinkInIndex = -1;


    private Context mContext;


    public ContentItemPagerAdapter(final FragmentManager fm, final ArrayList<ContentItem> items, final FrontPageItem frontPageItem, final MainCallbacks callbacks, final Context context) {

        super(fm);
        this.mContentItems = items;
        this.mFrontPageItem = frontPageItem;
        mCallbacks = callbacks;
        // The no-argument Handler binds to the constructing thread's looper, so the delayed
        // refresh runs on that thread.
        mHandler = new Handler();
        mContext = context;
    }


    /**
     * Returns the following item's title, or "" when at the last position or when the title is
     * null or empty; for example, position 4 of a 5-item list gives "".
     */
    private String getNextArticleTitle(final int currentPosition) {
        String nextTitle = "";
        if ((currentPosition + 1) < mContentItems.size()) {
            ContentItem nextItem = mContentItems.get(currentPosition + 1);
            nextTitle = nextItem.get_title();
            if (TextUtils.isEmpty(nextTitle)) {
                nextTitle = "";
            }
        }

        return nextTitle;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The current page stays cached, so coming back to it reuses the same fragment instance.
        if (position != mCurrentItem) {
            registeredFragments.remove(position);
        }
        final Fragment fragment = (Fragment) object;
        // Only fragments still added to their manager go through the superclass removal.
        if (fragment.isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {

        return null == mContentItems ? 0 : mContentItems.size();
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment returnedFragment = null;
        // A negative position, an out-of-range position or a missing list returns null.
        if (position >= 0 && null != mContentItems && position <= (mContentItems.size() - 1)) {
            ContentItem itemToCreate = mContentItems.get(position);
            // Complete items are built or taken from the cache; anything else gets an uncached
            // busy fragment and a fetch, so each call while the item is incomplete starts a new
            // fetch.
            if (null != itemToCreate && !itemToCreate.isIncomplete()) {
                if (registeredFragments.containsKey(position)) {
                    returnedFragment = registeredFragments.get(position);
                } else {
                    // Types 0 to 6 all build a detail fragment with its position stored under
                    // "page"; unknown types get a busy fragment, which is also cached.
                    switch (mContentItems.get(position).get_type()) {
                        case 0:
                            returnedFragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
                            returnedFragment.getArguments().putInt("page", position);
                            break;
                        case 1:
                            returnedFragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
                            returnedFragment.getArguments().putInt("page", position);
                            break;
                        case 2:
                            returnedFragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
                            returnedFragment.getArguments().putInt("page", position);
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:

                            returnedFragment = ArticleDetailFragment.newInstance(mFrontPageItem, mContentItems.get(position), getNextArticleTitle(position));
                            returnedFragment.getArguments().putInt("page", position);
                            // Only for types 3 to 6, the link-in position opens the gallery, and
                            // the index is cleared so this happens once.
                            if (mLinkInIndex == position) {
                                ((ArticleDetailFragment) returnedFragment).startGalleryFull();
                                mLinkInIndex = -1;
                            }
                            break;
                        default:
                            returnedFragment = new BusyFragment();
                    }
                    registeredFragments.put(position, returnedFragment);
                }
            } else {
                BusyFragment busyFragment = new BusyFragment();
                returnedFragment = busyFragment; 
                // The section id is the front page id as text, or "" when there is no front page.
                loadIncompleteItem(itemToCreate, busyFragment, null != mFrontPageItem ? String.valueOf(mFrontPageItem.getId()) : "");
            }
        }

        return returnedFragment;
    }

    public ContentItem getItemData(final int position) {
        // Returns null past the end of the list or when there is no list.
        return null != mContentItems && position < mContentItems.size() ? mContentItems.get(position) : null;
    }

    @Override
    public int getItemPosition(final Object object) {
        // After notifyDataSetChanged, busy placeholders are dropped and requested again through
        // getItem, while other fragments keep their place.
        return object instanceof BusyFragment ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
        // The superclass is not called, so saved fragment state is not restored; the pager is
        // simply refreshed.
        notifyDataSetChanged();

    }

    private void loadIncompleteItem(final ContentItem contentItem, final BusyFragment busyFragment, final String sectionId) {
        UniversalNewsApplication app = (UniversalNewsApplication) mContext.getApplicationContext();
        app.getDataManager().getContentItem(contentItem, sectionId, new CompletionListener() {

            @Override
            public void onCompletion(final boolean success, final Object responseObject) {

                if (success) {
                    ContentItem updatedItem = (ContentItem) responseObject;
                    busyFragment.fadeOutProgressBar();
                    String contentIdToUpdate = updatedItem.get_content_id();
                    // Linear search by content id; only the first matching entry is replaced.
                    int numItems = mContentItems.size();
                    for (int i = 0; i < numItems; i++) {
                        String nextId = mContentItems.get(i).get_content_id();
                        if (nextId.equals(contentIdToUpdate)) {
                            mContentItems.set(i, updatedItem);
                            break;
                        }
                    }

                    if (mPendingLoadedTasks.containsKey(updatedItem.get_content_id())) {
                        mPendingLoadedTasks.get(updatedItem.get_content_id()).run();
                        mPendingLoadedTasks.remove(updatedItem.get_content_id());
                    }
                    // The refresh runs 1000 ms later, after the busy fragment has begun fading out
                    // its progress bar.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 1000);
                } else {
                    if (null != busyFragment) {
                        busyFragment.showOffline();
                        final String finalSectionId = sectionId;
                        // On a connectivity change, the same load is retried with the same item,
                        // placeholder and section id.
                        ConnectivityChangeRetryManager.getInstance(mContext, new ConnectivityChangeRetryManager.ConnectivityChangeCallback() {

                            @Override
                            public void doCallback() {
                                loadIncompleteItem(contentItem, busyFragment, finalSectionId);
                            }
                        }, false);
                    }
                }
            }

        });

    }

    /**
     * Registers work to run when the item with this content id loads; a later call with the same
     * id replaces the earlier callback.
     */
    public void addPendingLoadedTask(final String id, final GenericCallback callback) {
        mPendingLoadedTasks.put(id, callback);
    }

    public void setCurrentItem(final int currentItemIndex) {
        mCurrentItem = currentItemIndex;

    }

    /**
     * Takes effect only if the fragment for that position is not already cached and its type is 3
     * to 6.
     */
    public void setLinkInIndex(final int linkInIndex) {
        this.mLinkInIndex = linkInIndex;
    }

}
