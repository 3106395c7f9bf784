/*
 * Feeds a ViewPager with one ImageView per page and keeps the selected page's image fresh.
 * instantiateItem creates each page and records it in pages by position. load then fetches that
 * screenshot's first image URL through the ILoader at the pager's width and height, keeping each
 * subscription in loads. A main-thread Handler runs refresh, which reloads the selected page. Each
 * finished load, failed load or offline check of that page posts refresh again one minute later,
 * so the cycle runs until cancelBackgroundTimerForImages removes it and unsubscribes the loads.
 * The pager's width and height are read when a load starts, so they apply only to loads started
 * after they are set.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;
import com.lorvalor.android.wapocontent.ILoader;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The pages of a live image: one per screenshot, its first image URL loaded at the pager's size. The selected
 * page's image is loaded again every minute while shown.
 */
public class LiveImagesPagerAdapter extends PagerAdapter {

    public interface NetworkListener {
        void onNetworkAvailable();

        void onNetworkNotAvailable();
    }

    public interface ScreenshotImageDownloadListeners {
        void onStartScreenshotImageDownload(int index);
    }

    /**
     * One minute between reloads of the selected page.
     */
    private static final long REFRESH_MS = 60_000L;

    private final int count;
    private final ScreenShotInfo screenShotInfo;
    private final String title;
    private final Context context;
    private final NetworkListener networkListener;
    private final ScreenshotImageDownloadListeners downloadListeners;
    private final ILoader loader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Indexed by page position; slots of pages never created, or already destroyed, hold null.
     */
    private final List<ImageView> pages = new ArrayList<>();
    /**
     * Every load started, kept so cancelBackgroundTimerForImages can unsubscribe them all at once.
     */
    private final List<Subscription> loads = new ArrayList<>();
    private int pagerWidth;
    private int pagerHeight;
    /**
     * The page that refresh reloads; loads of any other page finish without scheduling another
     * refresh.
     */
    private int currentSelectedPosition;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Skips a selected page that is not created yet or was destroyed: selecting page 3
            // while pages has two slots does nothing here, and that page's own load schedules the
            // next refresh once it is instantiated.
            if (currentSelectedPosition < pages.size() && pages.get(currentSelectedPosition) != null) {
                load(currentSelectedPosition, pages.get(currentSelectedPosition));
            }
        }
    };

    public LiveImagesPagerAdapter(int count, ScreenShotInfo screenShotInfo, String title, Context context,
                                  NetworkListener networkListener, ScreenshotImageDownloadListeners downloadListeners,
                                  ILoader loader) {
        this.count = count;
        this.screenShotInfo = screenShotInfo;
        this.title = title;
        this.context = context;
        this.networkListener = networkListener;
        this.downloadListeners = downloadListeners;
        this.loader = loader;
    }

    public void setPagerWidth(int pagerWidth) {
        this.pagerWidth = pagerWidth;
    }

    public void setPagerHeight(int pagerHeight) {
        this.pagerHeight = pagerHeight;
    }

    /**
     * Removing before posting keeps a single pending refresh, so switching pages reloads the new
     * page at once and restarts the one-minute cycle rather than stacking timers.
     */
    public void setCurrentSelectedPosition(int position) {
        currentSelectedPosition = position;
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    /**
     * Stops the refresh cycle and unsubscribes every load, so no bitmap reaches a page afterwards;
     * a later setCurrentSelectedPosition starts the cycle again.
     */
    public void cancelBackgroundTimerForImages() {
        handler.removeCallbacks(refresh);
        for (Subscription s : loads) {
            s.unsubscribe();
        }
        loads.clear();
    }

    /** The name tracked for the selected page: the live image's title and the page's number. */
    public String getLiveImageTrackingName() {
        // Positions are zero-based, so page 0 of a live image titled "Markets" is tracked as
        // "Markets:1".
        return title + ":" + (currentSelectedPosition + 1);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ScreenShotInfo.ScreenShots shot = shot(position);
        return shot == null ? String.valueOf(position + 1) : String.valueOf(position + 1);
    }

    /**
     * Null when there is no info, no screenshot array, or the position is past its end; a count
     * larger than the array gives pages that stay empty.
     */
    private ScreenShotInfo.ScreenShots shot(int position) {
        if (screenShotInfo == null || screenShotInfo.getScreenshots() == null
                || position >= screenShotInfo.getScreenshots().length) {
            return null;
        }
        return screenShotInfo.getScreenshots()[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Without a known height the page fills the container.
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                pagerHeight > 0 ? pagerHeight : ViewGroup.LayoutParams.MATCH_PARENT));
        // Pads the list with nulls so set(position) is in range: instantiating page 2 first grows
        // an empty list to three slots.
        while (pages.size() <= position) {
            pages.add(null);
        }
        pages.set(position, image);
        load(position, image);
        return image;
    }

    private void load(final int position, final ImageView image) {
        ScreenShotInfo.ScreenShots shot = shot(position);
        // Any missing piece leaves the page blank and schedules no refresh, so the cycle stops on
        // such a page until the selection changes.
        if (shot == null || shot.getImageURLS() == null || shot.getImageURLS().length == 0 || loader == null) {
            return;
        }
        // Offline, no request is made, but the selected page still retries after a minute.
        if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
            networkListener.onNetworkNotAvailable();
            if (position == currentSelectedPosition) {
                handler.removeCallbacks(refresh);
                handler.postDelayed(refresh, REFRESH_MS);
            }
            return;
        }
        networkListener.onNetworkAvailable();
        downloadListeners.onStartScreenshotImageDownload(position);
        // Only the first URL is requested; the callbacks run on the main thread because they touch
        // the view and the handler.
        loads.add(loader.loadImage(new LiveImageRequestData(shot.getImageURLS()[0], pagerWidth, pagerHeight))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        image.setImageBitmap(bitmap);
                        // Only the selected page drives the cycle; removing before postDelayed
                        // keeps just one refresh pending.
                        if (position == currentSelectedPosition) {
                            handler.removeCallbacks(refresh);
                            handler.postDelayed(refresh, REFRESH_MS);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is reported as a lost network, and the selected page
                        // retries a minute later.
                        networkListener.onNetworkNotAvailable();
                        if (position == currentSelectedPosition) {
                            handler.removeCallbacks(refresh);
                            handler.postDelayed(refresh, REFRESH_MS);
                        }
                    }
                }));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so refresh skips a page that is no longer in the pager.
        if (position < pages.size()) {
            pages.set(position, null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by their ImageView itself, the object instantiateItem returns.
        return view == object;
    }
}
