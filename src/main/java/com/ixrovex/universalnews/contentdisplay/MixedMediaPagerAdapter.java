/*
 * Maps pager indexes to fragments for a list of content items. Type 5 becomes an image fragment
 * and type 3 a video fragment, while null items and unknown types become busy placeholders. When
 * the interstitial flag is set, index 9 holds an ad fragment and later items move up by one. A map
 * of pager index to fragment is filled in getItem and cleared in destroyItem. That map lets
 * configureAtIndex stop neighbouring videos and start the selected one, and lets getImageView
 * reach image views. An autoplay request for a page not yet built is held and applied when getItem
 * creates that video.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.ixrovex.universalnews.BusyFragment;
import com.ixrovex.universalnews.customviews.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MixedMediaPagerAdapter extends FragmentStatePagerAdapter {

    String TAG = MixedMediaPagerAdapter.class.getSimpleName();
    private boolean mAutoPlay = false;
    /**
     * When true, pager index 9 holds the ad page and later items sit one index higher.
     */
    private boolean mShowInterstitialAd = false;
    /**
     * mCurrentPlayIndex and mAutoPlay hold an autoplay request for a page whose fragment does not
     * exist yet. getItem applies it once.
     */
    private int mCurrentPlayIndex = 0;
    private ArrayList<ContentItem> mContentItems;
    /**
     * Fragments keyed by pager index, not list index, added in getItem and removed in destroyItem.
     */
    private HashMap<Integer, Fragment> mActiveFragments = new HashMap<>();
    private FrontPageItem frontPageItem;
    private String mParentAltThumbUrl;

    MixedMediaPagerAdapter(FragmentManager fm, ArrayList<ContentItem> childItems, FrontPageItem fpi,
                           String parentAltThumbUrl, boolean showInterstitialAd) {
        super(fm);
        mContentItems = childItems;
        frontPageItem = fpi;
        mParentAltThumbUrl = parentAltThumbUrl;
        mShowInterstitialAd = showInterstitialAd;
    }


    /**
     * A page that already exists is configured at once. Otherwise the video created for that index
     * in getItem autoplays.
     */
    public void setSelected(int position) {
        if (mActiveFragments.containsKey(position)) {
            configureAtIndex(position);
        } else {
            mCurrentPlayIndex = position;
            mAutoPlay = true;
        }
    }

    /**
     * Stops videos on the pages before and after, then attempts autoplay at position. Keys that
     * are absent give null, so missing neighbours are skipped.
     */
    public void configureAtIndex(int position) {
        if (position - 1 >= 0) {
            Fragment f;
            f = mActiveFragments.get(position - 1);
            if (f != null && f instanceof VideoFragment) {
                ((VideoFragment) f).stopPlayback();
            }
        }

        if (position + 1 <= mContentItems.size()) {
            Fragment f;
            f = mActiveFragments.get(position + 1);
            if (f != null && f instanceof VideoFragment) {
                ((VideoFragment) f).stopPlayback();
            }
        }

        if (position <= mContentItems.size() && position >= 0) {
            Fragment f = mActiveFragments.get(position);
            if (f != null && f instanceof VideoFragment) {
                ((VideoFragment) f).attemptAutoPlay();
            }
        }
    }

    /**
     * Does not pass the saved state to the superclass, so pages are not restored from it; only
     * notifyDataSetChanged runs.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        notifyDataSetChanged();
    }

    /**
     * For example, with the ad and 12 items, index 9 gives the ad fragment and index 10 gives list
     * item 9. A null list item gives a BusyFragment that is not tracked. A tracked fragment is
     * returned again rather than rebuilt.
     */
    @Override
    public Fragment getItem(int position) {
        // Check if we need the cube ad...
        Fragment returnFragment;
        if (position == 9 && mShowInterstitialAd){
            returnFragment = createCubeAdFragment(frontPageItem);
            addReplaceActiveFragments(position, returnFragment);
        } else {
            int itemPosition = position;
            if (position > 9 && mShowInterstitialAd){
                itemPosition = position - 1;
            }

            if (mContentItems.get(itemPosition) == null) {
                returnFragment = new BusyFragment();
            } else if (mActiveFragments.containsKey(position)) {
                returnFragment = mActiveFragments.get(position);
                } else {
                switch (mContentItems.get(itemPosition).get_type()) {
                    case 5:
                        // add new image fragment
                        returnFragment = createImageFragment(mContentItems.get(itemPosition));
                        addReplaceActiveFragments(position, returnFragment);
                        break;
                    case 3:
                        // add new video fragment
                        VideoFragment videoFragment = createVideoFragment(mContentItems.get(itemPosition), frontPageItem);
                        // Applies a pending setSelected request once, when the video for that
                        // index is first created.
                        if (position == mCurrentPlayIndex && mAutoPlay) {
                            videoFragment.attemptAutoPlay();
                            mAutoPlay = false;
                        }
                        addReplaceActiveFragments(position, videoFragment);
                        returnFragment = videoFragment;
                        break;

                        // Unknown content type: show a busy placeholder
                    default:
                        returnFragment = new BusyFragment();
                        addReplaceActiveFragments(position, returnFragment);
                        break;
                }
            }
        }

        return returnFragment;
    }


    private VideoFragment createVideoFragment(ContentItem item, FrontPageItem fpi) {

        VideoFragment vf = new VideoFragment();

        Bundle args = new Bundle();

        args.putParcelable("k_content_item", item);
        args.putParcelable("k_front_page_item", fpi);
        args.putString("k_parent_alt_thumb", mParentAltThumbUrl);
        vf.setArguments(args);

        return vf;
    }

    private Fragment createCubeAdFragment(FrontPageItem fpi) {

        CubeAdFragment caf = new CubeAdFragment();

        Bundle args = new Bundle();

        args.putParcelable("k_front_page_item", fpi);
        caf.setArguments(args);

        return caf;
    }

    private Fragment createImageFragment(ContentItem item) {

        ImageFragment imf = new ImageFragment();

        Bundle args = new Bundle();

        args.putParcelable("k_content_item", item);
        imf.setArguments(args);

        return imf;
    }

    /**
     * For example, 9 items with the ad give 10 pages with the ad last, while 8 items give 8 pages
     * and no ad page.
     */
    @Override
    public int getCount() {
        int returnNumber = mContentItems.size();

        // one extra page for the interstitial ad
        if (returnNumber >= 9 && mShowInterstitialAd) {
            returnNumber++;
        }

        return returnNumber;
    }

    /**
     * Maps a pager index to its list item, returning null for the ad page and for indexes past the
     * list.
     */
    public ContentItem getItemData(int position) {
        if (position == 9 && mShowInterstitialAd) return null;
        int itemPosition = position;
        if (position > 9 && mShowInterstitialAd) itemPosition = position - 1;
        if (mContentItems == null || mContentItems.size() <= itemPosition) {
            return null;
        } else {
            return mContentItems.get(itemPosition);
        }
    }

    public boolean getShowIntersticial(){
        return mShowInterstitialAd;
    }

    /**
     * Returns any tracked fragment, not only videos.
     */
    public Fragment getVideoPlayerFragment(int position) {
        return mActiveFragments.containsKey(position) ? mActiveFragments.get(position) : null;
    }

    /**
     * Untracks the page so that getItem and configureAtIndex do not reach a destroyed fragment.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        removeActiveFragments(position);
    }

    private void addReplaceActiveFragments(int position, Fragment fragment) {
        if (mActiveFragments.containsKey(position))
            mActiveFragments.remove(position);
        mActiveFragments.put(position, fragment);
    }

    private void removeActiveFragments(int position) {
        if (mActiveFragments.containsKey(position))
            mActiveFragments.remove(position);
    }

    /**
     * Returns null for out-of-range, untracked or non-image pages.
     */
    public TouchImageView getImageView(int position){
        TouchImageView tiv = null;
        if (position < getCount() && position >= 0){
            Fragment f = mActiveFragments.get(position);
            if (f != null && f instanceof ImageFragment){
                tiv = ((ImageFragment)f).getImageView();
            }
        }

        return tiv;
    }

    /**
     * Ignores pages that are untracked or are not videos.
     */
    public void stopPlayback(int position) {
        if (mActiveFragments.containsKey(position) && mActiveFragments.get(position) instanceof VideoFragment)
            ((VideoFragment)mActiveFragments.get(position)).stopPlayback();
    }


}
