/*
 * Binds a feature item to a cell that shows a pager of screenshot images, with tabs when there is
 * more than one image, plus optional headline, label, full-results link and countdown text. bind
 * resets every subview first, then either builds the pager through setupViews and setupAdapter or,
 * when the first item is not a live image item or has no screenshots, shows a single
 * homepage-story view instead. The pager adapter calls back into this holder for network changes,
 * image download starts and pager clicks. The holder keeps the selected tab, the adapter and the
 * page listener in fields across binds, and unbind releases the adapter and stops the timer.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.HomepageStoryView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveImageFeatureItem;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;
import com.evrerel.view.SlidingTabLayout;
import com.evrerel.view.SwipeDisabledViewPager;
import com.lorvalor.android.androidlive.countdowntimer.view.CountDownTimerTextView;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.List;

public class LiveImageViewHolder extends SectionLayoutView.VH
        implements LiveImagesPagerAdapter.NetworkListener, SwipeDisabledViewPager.PagerOnClickListener,
        LiveImagesPagerAdapter.ScreenshotImageDownloadListeners {

    private final String TAG = LiveImageViewHolder.class.getSimpleName();
    /**
     * Passed as both messages to the countdown view whenever a download for the selected tab
     * starts.
     */
    private final String COUNTDOWN_TIMER_MESSAGE = "Next Update: ";
    private boolean isNightMode;
    private LiveImagesPagerAdapter adapter;
    private int pagerWidth;
    private int pagerHeight;
    private Item item;
    private ScreenShotInfo screenShotInfo;
    private TextView tv_common;
    private Handler uiHandler;
    /**
     * Not cleared by bind, so a recycled holder reopens the tab last selected on it, if that tab
     * exists in the new item.
     */
    private int currentSelectedTab;
    private String linkText;
    private CountDownTimerTextView countDownTimerTextView;
    private int textColor;
    /**
     * Identifies the bound content by title and image URLs; see computeViewID.
     */
    private String viewID;
    /**
     * Kept so the next setupAdapter can remove it before adding a new one; otherwise listeners
     * would pile up on the same pager with each rebind.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    public LiveImageViewHolder(View itemView) {
        super(itemView);
        Log.d(TAG, "LiveImageViewHolder");
    }

    /**
     * Joins the title and every image URL, each followed by "::". For example, title "Map" with
     * URLs a and b gives "Map::a::b::"; a null or empty title is left out. Requires screenShotInfo
     * and its screenshot array to be non-null, which bind checks before setupViews runs.
     */
    private String computeViewID(String title) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            stringBuilder.append(title).append("::");
        }
        for (ScreenShotInfo.ScreenShots screenshot : screenShotInfo.getScreenshots()) {
            if (screenshot != null && screenshot.getImageURLS() != null) {
                final String[] images = screenshot.getImageURLS();
                for (String image : images) {
                    stringBuilder.append(image).append("::");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a story view from the feature item and puts it alone in the text-only container. bind
     * uses it when the item is not a live image item or has no screenshots. removeAllViews drops
     * any story view left there by an earlier bind of this recycled holder.
     */
    private void displayFallbackView(final FeatureItem fi) {
        Log.d(TAG, "displayFallbackView");
        AnimatedImageLoader imageLoader = null;
        if (getEnvironment() != null) {
            imageLoader = getEnvironment().getImageLoader();
        }
        final HomepageStoryView view = new HomepageStoryView(itemView.getContext().getApplicationContext(), null, R.style.Cell_HomepageStory);
        view.setNightMode(getEnvironment().isNightModeEnabled());
        final HomepageStory homepageStory = new HomepageStory(Alignment.LEFT, "homepage/story");
        homepageStory.setItem(fi);
        view.setFeatureItem(homepageStory, imageLoader, getItemId());
        final RelativeLayout articleContainer = itemView.findViewById(R.id.container_text_only);
        articleContainer.setVisibility(View.VISIBLE);
        articleContainer.removeAllViews();
        articleContainer.addView(view);
    }

    /**
     * Scales the tallest screenshot height by the ratio of pager width to the widest screenshot
     * width. The maximum height and maximum width are taken separately, so they can come from
     * different screenshots. Example: pager width 1080 and a largest size of 600 by 400 gives 1080
     * / 600 = 1.8, and 400 × 1.8 = 720. With no width, or with no usable screenshots, the result
     * is 0/0 = NaN, which Math.round turns into 0.
     */
    private int getPagerHeight() {
        int imageHeight = 0;
        int imageWidth = 0;
        // Screenshots with a null URL array are skipped, so they do not affect the size.
        if (pagerWidth > 0 && screenShotInfo != null && screenShotInfo.getScreenshots() != null) {
            Log.d(TAG, "Pager Width " + pagerWidth);
            for (ScreenShotInfo.ScreenShots screenshot : screenShotInfo.getScreenshots()) {
                if (screenshot != null && screenshot.getImageURLS() != null) {
                    if (screenshot.getWidth() > imageWidth) {
                        imageWidth = screenshot.getWidth();
                    }
                    if (screenshot.getHeight() > imageHeight) {
                        imageHeight = screenshot.getHeight();
                    }
                }
            }
        }
        int pagerHeight = Math.round(imageHeight * ((float) pagerWidth / imageWidth));
        Log.d(TAG, "pagerHeight= " + pagerHeight);
        return pagerHeight;
    }

    /**
     * Opens the first feature item's link URL through the environment. A missing link or an empty
     * URL makes the click do nothing. Assumes the bound item is a Feature with at least one item,
     * which bind checks.
     */
    private void handleOnClick() {
        final Feature feature = (Feature) item;
        final FeatureItem liveImageFeatureItem = (FeatureItem) feature.getItems().get(0);
        final Link link = liveImageFeatureItem.getLink();
        final String url = link == null ? null : link.getUrl();
        if (!TextUtils.isEmpty(url)) {
            LiveImageViewHolder.this.startWeb(url);
        }
    }

    /**
     * Only records the new ID; an unchanged ID is just logged.
     */
    private void handleViewRecycling(final String title) {
        final String viewID = computeViewID(title);
        if (viewID.equals(this.viewID)) {
            Log.d(TAG, "recycled view");
        } else {
            this.viewID = viewID;
        }
    }

    /**
     * Posts to the handler created in bind on the thread that bound the holder, so adapter
     * callbacks can change views. Before any live-image bind, the handler is null and the work is
     * dropped.
     */
    private void performUIWork(final Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    /**
     * Hides every optional subview and detaches the pager from its adapter and tabs, so a recycled
     * holder shows nothing from its previous item until the new setup makes parts visible again.
     */
    private void resetItems() {
        itemView.findViewById(R.id.tv_label).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_headline).setVisibility(View.GONE);
        final ViewPager mapsPager = itemView.findViewById(R.id.pager_live_election_maps);
        mapsPager.setAdapter(null);
        mapsPager.setVisibility(View.GONE);

        final SlidingTabLayout tabLayout = itemView.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(null);
        tabLayout.setVisibility(View.GONE);
        itemView.findViewById(R.id.layout_full_results).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_common).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_count_down_timer).setVisibility(View.GONE);
        itemView.findViewById(R.id.container_text_only).setVisibility(View.GONE);

        // cancel any running timers if already
        if (countDownTimerTextView != null) {
            countDownTimerTextView.cancelTimer();
        }
    }

    private void setOnClickListener() {
        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveImageViewHolder.this.handleOnClick();
                    }
                }
        );
    }

    /**
     * Creates a new adapter for this bind and passes this holder for both of its listener roles.
     * Tabs are shown only for more than one screenshot; a single image hides them and clears the
     * pager background. Then it swaps in a fresh page listener and restores the saved tab after
     * the pager has laid out.
     */
    private void setupAdapter(final int count, final SwipeDisabledViewPager
            swipeDisabledViewPager, final SlidingTabLayout slidingTabLayout, final String title) {
        Log.d(TAG, "setupAdapter");
        final Context context = itemView.getContext();
        adapter = new LiveImagesPagerAdapter(count, screenShotInfo, title, context, this, this,
                getEnvironment().getLoader());
        adapter.setPagerWidth(pagerWidth);
        adapter.setPagerHeight(pagerHeight);
        swipeDisabledViewPager.setAdapter(adapter);
        if (slidingTabLayout != null) {
            if (count > 1) {
                slidingTabLayout.setVisibility(View.VISIBLE);
                swipeDisabledViewPager.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.rectangle_top_opened));
                slidingTabLayout.setCustomTabView(R.layout.live_image_holder_tab_title, R.id
                        .live_image_holder_tab_title);
                slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                    // Returns 0 for every tab, which as an ARGB color is fully transparent, so no
                    // indicator is drawn.
                    @Override
                    public int getIndicatorColor(int position) {
                        return 0;
                    }
                });
                final int selectedTextColor = ContextCompat.getColor(itemView.getContext()
                        .getApplicationContext(), R.color
                        .articles_text_color);
                // In day mode the selected and unselected tab colors are the same; only night mode
                // uses a separate unselected color.
                final int unSelectedTextColor = isNightMode ? ContextCompat.getColor(itemView
                        .getContext().getApplicationContext(),
                        R.color.articles_text_color_night_mode) : selectedTextColor;
                slidingTabLayout.setTabTextColorizer(new SlidingTabLayout.TabTextColorizer() {
                    @Override
                    public int getSelectedTextColor() {
                        return selectedTextColor;
                    }

                    @Override
                    public int getUnSelectedTextColor() {
                        return unSelectedTextColor;
                    }
                });
                slidingTabLayout.setViewPager(swipeDisabledViewPager);
            } else {
                slidingTabLayout.setVisibility(View.GONE);
                swipeDisabledViewPager.setBackgroundColor(0);
            }
        }
        swipeDisabledViewPager.setOnclickListener(this);
        if (pageChangeListener != null) {
            swipeDisabledViewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter is null after unbind, so a late page change neither updates nor
                // tracks anything.
                if (adapter == null) {
                    return;
                }
                currentSelectedTab = position;
                adapter.setCurrentSelectedPosition(currentSelectedTab);
                final String liveImageTrackingName = adapter.getLiveImageTrackingName();
                getEnvironment().getTracker().trackLiveImageToggle(liveImageTrackingName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        swipeDisabledViewPager.addOnPageChangeListener(pageChangeListener);

        // Runs after the pager attaches its adapter. Tab 0 is already the default, so only indexes
        // from 1 to count − 1 are restored; a saved tab beyond the new count is ignored.
        swipeDisabledViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (swipeDisabledViewPager!= null && currentSelectedTab > 0 && currentSelectedTab < count) {
                    swipeDisabledViewPager.setCurrentItem(currentSelectedTab);
                }
            }
        });
    }

    /**
     * Prefers the single blurb text, otherwise joins all blurb items' texts with no separator, and
     * clears the text when neither is present.
     */
    private void setupBlurb(final FeatureItem fi) {
        tv_common = itemView.findViewById(R.id.tv_common);
        tv_common.setVisibility(View.VISIBLE);
        if (fi.getBlurbText() != null) {
            tv_common.setText(fi.getBlurbText());
        } else if (fi.getBlurbs() != null) {
            final StringBuilder blurbText = new StringBuilder();
            for (final BlurbItem blurbItem : fi.getBlurbs().getItems()) {
                blurbText.append(blurbItem.getText());
            }
            tv_common.setText(blurbText);
        } else {
            tv_common.setText(null);
        }
    }

    private void setupCountDownTimerView() {
        countDownTimerTextView = itemView.findViewById(R.id.tv_count_down_timer);
        countDownTimerTextView.setVisibility(View.VISIBLE);
        countDownTimerTextView.setTextColor(textColor);
    }

    /**
     * A null link text hides the full-results row. Any non-null text, even an empty one, shows the
     * row and makes it open the same link as a click on the cell.
     */
    private void setupFullResults() {
        final View fullResultsLayout = itemView.findViewById(R.id.layout_full_results);
        if (linkText == null) {
            fullResultsLayout.setVisibility(View.GONE);
            return;
        }
        fullResultsLayout.setVisibility(View.VISIBLE);
        fullResultsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveImageViewHolder.this.handleOnClick();
            }
        });
        final TextView fullResults = fullResultsLayout.findViewById(R.id.tv_full_results);
        fullResults.setText(linkText);
        fullResults.setTextColor(textColor);
        fullResults.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isNightMode ? R.drawable.liveblog_arrow_white
                : R.drawable.liveblog_arrow, 0);

    }

    /**
     * Shows the headline only for the "screenshot-and-headline" screenshot type and only when its
     * text is non-empty. Otherwise the headline stays hidden. The returned title, which can be
     * null, feeds the view ID and the adapter.
     */
    private String setupHeadline(final LiveImageFeatureItem liveImageFeatureItem) {
        String title = null;
        final TextView headlineTV = itemView.findViewById(R.id.tv_headline);
        final boolean isHeadlineScreenshot = "screenshot-and-headline".equals
                (screenShotInfo.getScreenshotType());
        if (isHeadlineScreenshot) {
            if (liveImageFeatureItem.getHeadline() != null) {
                title = liveImageFeatureItem.getHeadline().getText();
            }
            if (!TextUtils.isEmpty(title)) {
                headlineTV.setVisibility(View.VISIBLE);
                headlineTV.setText(title);
                headlineTV.setTextColor(textColor);
            }
        } else {
            headlineTV.setVisibility(View.GONE);
        }
        return title;
    }

    private void setupLabel() {
        final CellLabelView labelView = (CellLabelView) itemView.findViewById(R.id.tv_label);

        // The label view is found by its ID and cast to CellLabelView, so the layout must use that
        // view type there.
        if (item.getLabel() == null) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabel(item.getLabel(), ModelHelper.getItemAlignment(item), getEnvironment().isNightModeEnabled());
        }
    }

    /**
     * Must run after bind has set item and a non-empty screenShotInfo. The first feature item is
     * cast to LiveImageFeatureItem, which bind has already confirmed.
     */
    private void setupViews() {
        final List<BaseFeatureItem> items = ((Feature) item).getItems();
        final LiveImageFeatureItem liveImageFeatureItem = (LiveImageFeatureItem) items.get(0);
        final int count = screenShotInfo.getScreenshots().length;
        final String title = setupHeadline(liveImageFeatureItem);
        final SwipeDisabledViewPager swipeDisabledViewPager = itemView.findViewById(R.id.pager_live_election_maps);
        swipeDisabledViewPager.setVisibility(View.VISIBLE);
        final SlidingTabLayout slidingTabLayout = itemView.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setVisibility(View.VISIBLE);
        slidingTabLayout.setNightMode(getEnvironment().isNightModeEnabled());
        // Uses the available width while the holder is in its initial state, and the cell width
        // otherwise; it falls back to 0 when there is no cell info.
        pagerWidth = isInInitState() ? availableWidth : (cellInfo == null ? 0 : cellInfo
                .getWidth());
        pagerHeight = getPagerHeight();
        Log.d(TAG, String.format("Pager width and height %d, %d", pagerWidth, pagerHeight));
        // A zero height leaves the layout height from the XML as it is.
        if (pagerHeight > 0) {
            final ViewGroup.LayoutParams lp = swipeDisabledViewPager.getLayoutParams();
            lp.height = pagerHeight;
            swipeDisabledViewPager.setLayoutParams(lp);
        }
        setupFullResults();
        setupCountDownTimerView();
        // Stored so the network callbacks can reuse the blurb view for the offline message.
        tv_common = itemView.findViewById(R.id.tv_common);
        handleViewRecycling(title);
        setupAdapter(count, swipeDisabledViewPager, slidingTabLayout, title);
    }

    private void startWeb(final String url) {
        if (getEnvironment() != null) {
            getEnvironment().onWebClicked(url);
        }
    }

    @Override
    protected void bind(Item data, int itemId) {
        Log.d(TAG, "bind");
        super.bind(data, itemId);
        resetItems();
        item = data;
        // Casts data to Feature without a check, so any other Item type fails here.
        final List<BaseFeatureItem> items = ((Feature) data).getItems();
        // An empty item list, or a first item that is not a FeatureItem, hides the whole cell
        // instead of rendering.
        if (!items.isEmpty() && items.get(0) instanceof FeatureItem) {
            itemView.setVisibility(View.VISIBLE);
            setupLabel();
            setOnClickListener();
            isNightMode = getEnvironment().isNightModeEnabled();
            textColor = ContextCompat.getColor(itemView.getContext(),
                    isNightMode ? R.color.articles_text_color_night_mode : R.color.articles_text_color);
            final FeatureItem fi = (FeatureItem) items.get(0);
            if (fi instanceof LiveImageFeatureItem) {
                final LiveImageFeatureItem liveImageFeatureItem = (LiveImageFeatureItem) fi;
                this.screenShotInfo = liveImageFeatureItem.getScreenShotInfo();
                linkText = liveImageFeatureItem.getLinkText();
                if (screenShotInfo == null || screenShotInfo.getScreenshots() == null
                        || screenShotInfo.getScreenshots().length <= 0) {
                    displayFallbackView(fi);
                    return;
                }
                // A new Handler() binds to the calling thread's Looper, so bind has to run on a
                // thread that has one, normally the main thread.
                uiHandler = new Handler();
                setupViews();
            } else {
                displayFallbackView(fi);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Pager clicks behave the same as clicks on the cell itself.
     */
    @Override
    public void onClick() {
        // catch click from viewPager
        LiveImageViewHolder.this.handleOnClick();
    }

    /**
     * INVISIBLE rather than GONE keeps the blurb's space, so the layout does not shift when the
     * offline message goes away.
     */
    @Override
    public void onNetworkAvailable() {
        performUIWork(new Runnable() {
            @Override
            public void run() {
                if (tv_common != null) {
                    tv_common.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onNetworkNotAvailable() {
        performUIWork(new Runnable() {
            @Override
            public void run() {
                if (tv_common == null) return;

                // Uses the application context to load the color and the offline message string.
                Context context = tv_common.getContext().getApplicationContext();
                if (context == null) return;

                tv_common.setVisibility(View.VISIBLE);
                tv_common.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.sf_module_blurb_white : R.color.sf_module_blurb));
                tv_common.setText(context.getResources().getString(R.string.network_is_disabled_message_live_blog));
            }
        });
    }

    /**
     * Starts the countdown only when the download belongs to the tab on screen, so downloads for
     * other tabs leave the timer alone.
     */
    @Override
    public void onStartScreenshotImageDownload(int index) {
        if (currentSelectedTab == index) {
            if (countDownTimerTextView != null) {
                countDownTimerTextView.startTimer(COUNTDOWN_TIMER_MESSAGE, COUNTDOWN_TIMER_MESSAGE, 60, true);
            }
        }
    }

    /**
     * Stops the adapter's image refresh timer and drops the adapter, which also turns a later
     * onPageSelected into a no-op. The countdown is cancelled here as well as in resetItems.
     */
    @Override
    protected void unbind() {
        Log.d(TAG, "unbind");
        super.unbind();
        if (adapter != null) {
            Log.d(TAG, "free adapter");
            adapter.cancelBackgroundTimerForImages();
            adapter = null;
        }
        if (countDownTimerTextView != null) {
            countDownTimerTextView.cancelTimer();
        }
    }
}
