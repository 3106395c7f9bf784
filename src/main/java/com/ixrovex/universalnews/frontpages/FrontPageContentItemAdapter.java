/*
 * Binds a front page's articles to a RecyclerView and mixes in rows that are not articles: ad
 * slots, a smart cell at row 5 and a newsletter cell. getItemViewType decides what kind each row
 * is. contentIndex maps a row back to an article index by subtracting the injected rows before it,
 * which injectedItemCount counts; that count also writes the second-ad and newsletter row fields
 * that getItemViewType reads. onCreateViewHolder builds a holder for each kind and
 * onBindViewHolder fills it, loading incomplete articles through the data manager and checking a
 * stored content id so late results skip a reused row. onViewRecycled resets holders, and article
 * and media rows share a save button that toggles the saved state and shows a snackbar.
 */
package com.ixrovex.universalnews.frontpages;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Pinkamena;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.cyvarix.next.managers.DataManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.contentdisplay.VideoFragment;
import com.ixrovex.universalnews.customviews.AdMobDFP;
import com.ixrovex.universalnews.customviews.RoundNetworkImageView;
import com.ixrovex.universalnews.smartcell.NewsletterSmartCell;
import com.ixrovex.universalnews.smartcell.SmartCell;
import com.ixrovex.universalnews.smartcell.SmartCellManager;
import com.ixrovex.universalnews.smartcell.SubscriptionSmartCell;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.UIUtilities;
import com.ixrovex.universalnews.util.VolleySingleton;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.util.ArrayList;
import java.util.Locale;

public class FrontPageContentItemAdapter extends RecyclerView.Adapter<FrontPageContentItemAdapter.ViewHolder>{
    /**
     * View type codes. They are stored in ViewHolder.viewType when a holder is created, and
     * onCreateViewHolder, onBindViewHolder and onViewRecycled all switch on them.
     */
    final private int ViewTypeNormal = 0;
    final private int ViewTypeHeader = 1; // This is a full size variant of ViewTypeNormal
    final private int ViewTypeGoogleAd = 2;
    final private int ViewTypeGoogleAdBanner = 3;
    final private int ViewTypeLanvaLorAd = 4;
    final private int ViewTypePhoto = 5;
    final private int ViewTypeMedia = 6;
    final private int ViewTypeSmartCell = 7;
    final private int ViewTypeNewsletterSmartCell = 8;
    /**
     * -1 means not yet known. injectedItemCount sets it to 14 (six rows past the second ad at 8)
     * the first time it runs for a row past 8 with ads on, and getItemViewType shows the
     * newsletter row only after that.
     */
    private int mNewsletterPositon = -1;
    /**
     * Row of the second ad, 8 with the offset of 2. injectedItemCount writes it for any row of 2
     * or more while ads are on, and getItemViewType compares against it.
     */
    private int mSecondPositon;
    /**
     * Cache for showSecondaryNewsletter. After the first check the answer stays fixed for the
     * adapter's lifetime.
     */
    private boolean mHasAlreadyCheckedSecondaryNewsletter = false;
    private boolean mCachedSecondaryNewsletter = false;
    /**
     * Cache for showNewsletterCache, so UIUtilities.showNewsletter runs at most once per adapter.
     */
    private boolean mHasAlreadyCheckedShowNewsletter = false;
    private boolean mCachedSShowNewsletter = false;

    /**
     * The article list itself, as the caller passed it. It is indexed through contentIndex and
     * handed whole to onContentItemSelected on a click.
     */
    protected ArrayList<ContentItem> mContentItems;
    protected FrontPageItem mFrontPageItem;
    /**
     * Read once in the constructor from the isTablet resource. setContent and setMediaContent use
     * it to choose title and description styling.
     */
    boolean isTablet = false;
    /**
     * False until setSupportsAds(true). While false there are no ad rows, injectedItemCount
     * ignores ads, and the newsletter row position is never set.
     */
    boolean supportsAds = false;
    /**
     * Taken from SmartCellManager for this front page. When it is non-null it occupies row 5.
     */
    SmartCell mSmartCell = null;

    /**
     * Built again on every LanvaLor ad bind, so it always holds the view from the latest bind.
     */
    protected YMPlacementView mYMView;
    private String mYMAdId;
    private NewsletterSmartCell mSecondaryNewsletterSmartCell;

    /**
     * Static, and every constructor overwrites it, like mActivity below. All instances therefore
     * share the values from the adapter built last.
     */
    static UniversalNewsApplication App;
    /**
     * Static. The inner view holders and their click listeners read it, and the code casts it to
     * MainCallbacks, so the activity must implement that interface.
     */
    protected static Activity mActivity;
    /**
     * First ad row. The second ad is 6 rows later, and after that one ad comes every 11 rows.
     */
    private static int mAdInitialOffset = 2;

    /**
     * Static guard shared by every adapter instance. handleSaveButtonClick sets it for the length
     * of one toggle.
     */
    static boolean isSaving = false;

    /**
     * The activity must be hosted by a UniversalNewsApplication because of the cast below. The
     * smart cell is looked up by the front page item.
     */
    public FrontPageContentItemAdapter(Activity context, ArrayList<ContentItem> items, FrontPageItem frontPageId) {
        mActivity = context;
        mContentItems = items;

        mFrontPageItem = frontPageId;

        App = (UniversalNewsApplication)mActivity.getApplication();
        isTablet = mActivity.getResources().getBoolean(R.bool.isTablet);
        mSmartCell = SmartCellManager.getInstance(mActivity).getSmartCell(frontPageId);
        for(int i=0; i < 100; i++) {

            contentIndex(i);
        }
    }

    /**
     * A lead (header) cell is used only when the layout has a single front page column.
     */
    private boolean leadCellEnabled() {
        return mActivity.getResources().getInteger(R.integer.front_page_column_count) == 1;
    }

    private boolean isPortrait() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Only in portrait with one column is an ad a banner: row 0 always, other rows only on
     * tablets. Anywhere else every ad is full size. For example, on a phone in portrait with one
     * column, the ad at row 8 gets ViewTypeGoogleAd.
     */
    private boolean isBanner(int position) {

        boolean bannerValue = false;

        if (isPortrait() && mActivity.getResources().getInteger(R.integer.front_page_column_count) == 1) {
            if (position != 0) {
                bannerValue = mActivity.getResources().getBoolean(R.bool.isTablet);
            } else {
                bannerValue = true;
            }

        }

        return bannerValue;
    }

    private void bindViewTypeNormal(ViewHolder holder, int position) {
        // onBindViewHolder calls this only for Header and Normal holders, which are always
        // ViewHolder_Content, so the cast holds.
        final ViewHolder_Content contentHolder = (ViewHolder_Content)holder;
        int index = contentIndex(position);
        ContentItem article = mContentItems.get(index);

        // Set before any load starts, so the completion callback can tell whether this holder
        // still shows the same article.
        contentHolder.currentId = article.get_content_id();
        if (! article.isIncomplete()) {
            setContent(contentHolder, article);
        } else {
            // An incomplete article is loaded asynchronously. The task is kept so that
            // onViewRecycled can cancel it when the holder is reused.
            contentHolder.cancelableTask = App.getDataManager().getContentItem(
                    article,
                    mFrontPageItem.getId(),
                    new CompletionListener() {
                        @Override
                        public void onCompletion(boolean success, Object result) {
                            // NO_POSITION means the holder has left the adapter. The id comparison
                            // covers a holder that was rebound to another article while the load
                            // ran.
                            if (contentHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                ContentItem loadedArticle = (ContentItem)result;
                                if (contentHolder.currentId.equals(loadedArticle.get_content_id())) {
                                    setContent(contentHolder, loadedArticle);
                                }
                            }
                        }
                    }
            );
        }
    }

    private void bindViewTypeMedia(ViewHolder holder, int position) {
        final ViewHolder_Media videoContentHolder = (ViewHolder_Media)holder;
        // Rows after the first get top and bottom padding of video_card_margin, and row 0 gets
        // none. Both branches set padding because holders are reused between rows.
        if (position > 0 )
            videoContentHolder.vMainCellArea.setPadding(0,mActivity.getResources().getDimensionPixelOffset(R.dimen.video_card_margin), 0, mActivity.getResources().getDimensionPixelOffset(R.dimen.video_card_margin));
        else
            videoContentHolder.vMainCellArea.setPadding(0, 0, 0, 0);
        int index = contentIndex(position);
        ContentItem article = mContentItems.get(index);

        videoContentHolder.currentId = article.get_content_id();
        // The image stays hidden until the response listener in setImageURLOnIV makes it visible.
        videoContentHolder.vImageView.setVisibility(View.GONE);
        if (! article.isIncomplete()) {
            setMediaContent(videoContentHolder, article);
        } else {
            videoContentHolder.cancelableTask = App.getDataManager().getContentItem(
                    article,
                    mFrontPageItem.getId(),
                    new CompletionListener() {
                        @Override
                        public void onCompletion(boolean success, Object result) {
                            if (videoContentHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                ContentItem loadedArticle = (ContentItem)result;
                                if (videoContentHolder.currentId.equals(loadedArticle.get_content_id())) {
                                    setMediaContent(videoContentHolder, loadedArticle);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Example with ads on and a smart cell: row 6 has 2 injected rows before it (the ad at 2 and
     * the smart cell at 5), so it maps to article 4. Through injectedItemCount, this call can also
     * write mSecondPositon and mNewsletterPositon.
     */
    private int contentIndex(int position) {
        return position - injectedItemCount(position);
    }

    /**
     * Article types 3, 4, 5 and 6 count as photo or video. Any other type does not.
     */
    private boolean isPhotoOrVideo(ContentItem article){

        boolean yesPhotoOrVideo = false;

        switch(article.get_type()) {
            case 3:
            case 4:
            case 5:
            case 6:
                yesPhotoOrVideo = true;
        }
        return yesPhotoOrVideo;
    }

    /**
     * True only when the front page has a section whose "IsPhotoSection" metadata is exactly "1"
     * and the article is a photo or video type. Without a section the answer is always false.
     */
    public boolean isMediaItemType(ContentItem article){
        boolean isMediaSelection = false;
        FrontPageItem frontPageItem = mFrontPageItem;

        // Only need to check for Media Item if article is in the Media section
        // So, there has to be a section

        if (frontPageItem.getSectionItem() != null ) {

            String isMediaSectionString = OmnitureAnalytics.getMetadataValue(frontPageItem.getSectionItem().getMetadata(), "IsPhotoSection");
            if (isMediaSectionString != null && isMediaSectionString.equals("1")) {
                isMediaSelection = isPhotoOrVideo(article);
            }
        }

        return isMediaSelection;
    }

    /**
     * Scans every row from the top and compares only Normal and Media rows, so a Header row at 0
     * is never matched by id. Returns 0 when no row matches.
     */
    public int getAdapterPositionOfContentId(String contentId) {
        for (int position = 0; position < getItemCount(); position++) {
            if (getItemViewType(position) == ViewTypeNormal || getItemViewType(position) == ViewTypeMedia) {
                int index = contentIndex(position);
                ContentItem article = mContentItems.get(index);
                if (article != null && article.get_content_id().equals(contentId)) {
                    return position;
                }
            }
        }
        return 0;
    }

    /**
     * The order of the checks decides the type: the newsletter row first, then the smart cell at
     * 5, then the header at row 0, then ad rows, then plain articles. The default, Media, covers
     * articles in a media section, including one at row 0.
     */
    @Override
    public int getItemViewType(int position) {

        // Runs first on purpose. Besides the index, this call sets mSecondPositon and
        // mNewsletterPositon, which the checks below read. For an injected row, the article
        // fetched here is only used by the header and media checks.
        int index = contentIndex(position);
        ContentItem article = mContentItems.get(index);
        int returnValue = ViewTypeMedia;
        // The newsletter row needs its position known, a user who is not subscribed, and the
        // cached showNewsletter answer. The subscription state is read live on every call.
        if ( mNewsletterPositon != -1
                && position == mNewsletterPositon
                && !AuthManager.Instance.isSubscribed()
                && showNewsletterCache()
                ) {
            returnValue = ViewTypeNewsletterSmartCell;
        } else if (position == 5 && mSmartCell != null) {
            returnValue = ViewTypeSmartCell;
        } else if (position == 0
                && ! isAd(position)
                && leadCellEnabled()) {
            if (! isMediaItemType(article)) {
                returnValue = ViewTypeHeader;
            }
        } else if (isAd(position)) {
            // The second ad slot, mSecondPositon, becomes a YMPlacementView only when the
            // is_lanvalor_enabled resource is set. Otherwise it follows the same banner and
            // full-size rule as the other ads.
            if (position == mSecondPositon && mActivity.getResources().getBoolean(R.bool.is_lanvalor_enabled) ) {
                returnValue = ViewTypeLanvaLorAd;
            } else if (isBanner(position)) {
                returnValue = ViewTypeGoogleAdBanner;
            } else {
                returnValue = ViewTypeGoogleAd;
            }
        } else if (! isMediaItemType(article)){
            returnValue = ViewTypeNormal;
        }

        return returnValue;
    }

    /**
     * With ads on, the ad rows are 2, 8, 19, 30, 41 and so on. The remainder test runs in float,
     * and the "> 0" check keeps it to rows past the second ad.
     */
    private boolean isAd(int position){
        boolean returnValue = false;

        int injector = mAdInitialOffset + 6;
        if ( supportsAds
                && (position == mAdInitialOffset
                || position == injector
                || (position - injector) % 11.0f == 0.0f && position - injector > 0)) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * The first call stores UIUtilities.showNewsletter's answer, and later calls return it without
     * asking again.
     */
    private boolean showNewsletterCache() {
        if (mHasAlreadyCheckedShowNewsletter) {
            return mCachedSShowNewsletter;
        } else {
            mCachedSShowNewsletter = UIUtilities.showNewsletter(mActivity, mFrontPageItem);
            mHasAlreadyCheckedShowNewsletter = true;
            return mCachedSShowNewsletter;
        }

    }

    /**
     * The position matters only on the first call. injectedItemCount calls this only for rows past
     * mNewsletterPositon, and whatever that first check finds, true or false, is cached from then
     * on.
     */
    private boolean showSecondaryNewsletter(int position) {
        if (mHasAlreadyCheckedSecondaryNewsletter) {
            return mCachedSecondaryNewsletter;
        } else {
            boolean value = false;
            if (position > mNewsletterPositon && ! AuthManager.Instance.isSubscribed() && showNewsletterCache()) value = true;
            mHasAlreadyCheckedSecondaryNewsletter = true;
            mCachedSecondaryNewsletter = value;
            return value;
        }

    }
    /**
     * Counts the injected rows that come before the given row. Example with ads on, a smart cell
     * and the newsletter shown, row 20: 1 for the smart cell, 1 for the ad at 2, ceil(12/11) = 2
     * for the ads at 8 and 19, and 1 for the newsletter at 14, a total of 5. Row 20 therefore
     * shows article 15.
     */
    private int injectedItemCount(int position) {
        int count = 0;
        // The smart cell sits at row 5, so only rows after it are shifted by it.
        if (position > 5 && mSmartCell != null ) count++;
        if (supportsAds) {
            if (position >= mAdInitialOffset) {
                // The first ad is counted from row 2 onward. Row 2 itself is the ad, so its own
                // index is never shown.
                count++;
                // Side effect: this records the second ad row for getItemViewType.
                mSecondPositon = 6 + mAdInitialOffset;
                if (position > mSecondPositon) {
                    // Counts the ads from row 8 onward that come before this row. Row 9 gives
                    // ceil(1/11) = 1 (the ad at 8), row 19 also gives 1, and row 20 gives
                    // ceil(12/11) = 2.
                    count += Math.ceil(((position - mSecondPositon) / 11.0f));
                    // Side effect: once any row past 8 is counted, the newsletter row is fixed at
                    // 14 and stays set.
                    mNewsletterPositon = 6 + mSecondPositon;
                    if (position > mNewsletterPositon  &&  showSecondaryNewsletter(position)) {
                        count += 1 ;
                    }
                }
            }
            if (count < 0) count = 0;
        }

        return count;
    }

    @Override
    public int getItemCount() {

        // The loop below calls injectedItemCount for growing totals, so counting the rows also
        // sets the ad and newsletter row fields.
        int size = mContentItems.size();
        // Rows are added until the rows that are not injected hold every article. Example with ads
        // on and a smart cell: 10 articles give 10 + 1 + 1 + ceil(2/11) = 13 rows. Those are the
        // ads at 2 and 8, the smart cell at 5, and 10 articles.
        int total = size;
        while (total - injectedItemCount(total) < size) total++;
        return total;
    }

    /**
     * Row count, row types and the mapping from rows to articles all depend on this flag.
     */
    public void setSupportsAds(boolean value) {
        supportsAds = value;
    }

    /**
     * Passed as the first placementId to the YMPlacementView builder in bindViewTypeLanvaLorAd.
     */
    public void setYMConfigurationView(String ymAdId) {
        mYMAdId = ymAdId;
    }

    /**
     * Inflates one layout per row kind. Each holder stores its view type, and later binding and
     * recycling switch on that stored type, not on the row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder;
        View regularCell;

        switch (viewType) {
            case ViewTypeGoogleAd:
                regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_google, viewGroup, false);
                viewHolder = new ViewHolder_GoogleAd(regularCell);
                break;
            case ViewTypeGoogleAdBanner:
                regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_google_banner, viewGroup, false);
                viewHolder = new ViewHolder_GoogleAdBanner(regularCell);
                break;
            case ViewTypeSmartCell: {
                // A NewsletterSmartCell, or any smart cell other than an ad-view
                // SubscriptionSmartCell, supplies its own holder.
                if (mSmartCell instanceof NewsletterSmartCell) {
                    viewHolder = mSmartCell.getViewHolder(viewGroup, viewType);
                } else if (mSmartCell instanceof SubscriptionSmartCell && ((SubscriptionSmartCell)mSmartCell).getBooleanConfigValue("ad_view")) {
                    if (((SubscriptionSmartCell)mSmartCell).hasStringConfigValue("full_ad_tag")) {
                        regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_google, viewGroup, false);
                        viewHolder = new ViewHolder_GoogleAd(regularCell);
                    } else {
                        regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_google_banner, viewGroup, false);
                        viewHolder = new ViewHolder_GoogleAdBanner(regularCell);
                    }
                } else {
                    viewHolder = mSmartCell.getViewHolder(viewGroup, viewType);
                }
                break;
            }
            case ViewTypeNewsletterSmartCell:
                // Each newsletter holder creation makes a fresh NewsletterSmartCell and replaces
                // the field. onBindViewHolder then binds through whichever one was created last.
                mSecondaryNewsletterSmartCell = new NewsletterSmartCell(mActivity, mFrontPageItem);
                viewHolder = mSecondaryNewsletterSmartCell.getViewHolder(viewGroup, viewType);

                break;
            case ViewTypeLanvaLorAd:
                regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_yield_mo, viewGroup, false);
                viewHolder = new ViewHolder_LanvaLorAd(regularCell);
                break;
            // Photo and Media rows share the media card layout, and ViewHolder_Media records which
            // of the two it is.
            case ViewTypePhoto:
            case ViewTypeMedia:
                regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_card, viewGroup, false);
                viewHolder = new ViewHolder_Media(regularCell, viewType);
                break;
            // Normal and Header rows both use the article card. ViewHolder_Content picks a
            // different stub inside it for each.
            default: // regular cells
                regularCell = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.article_card, viewGroup, false);
                viewHolder = new ViewHolder_Content(regularCell, viewType);
                break;
        }
        return viewHolder;
    }

    /**
     * Returns a holder to its loading state: the progress bar is shown, text cleared and images
     * hidden, so a reused row shows nothing stale before it is bound again.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        switch(holder.viewType) {
            case ViewTypeHeader:
            case ViewTypeNormal: {
                final ViewHolder_Content contentHolder = (ViewHolder_Content) holder;
                contentHolder.vProgressBar.setVisibility(View.VISIBLE);
                setToEmpty(contentHolder.vTitle);
                setToEmpty(contentHolder.vDescription);
                setToEmpty(contentHolder.vKicker);
                setToEmpty(contentHolder.vDate);
                if (contentHolder.vImageView != null) {
                    contentHolder.vImageView.setImageBitmap(null);
                    contentHolder.vImageView.setVisibility(View.GONE);
                    if (contentHolder.vImageViewContainer != null) {
                        contentHolder.vImageViewContainer.setVisibility(View.GONE);
                    }

                }
                // Cancelling stops the old article's load from completing into a holder that now
                // serves another row.
                if (contentHolder.cancelableTask != null) {
                    contentHolder.cancelableTask.cancel();
                    contentHolder.cancelableTask = null;
                }
                break;
            }
            // Ad containers are emptied so the ad view added on the next bind does not stack on
            // the old one.
            case ViewTypeGoogleAd: {
                ViewHolder_GoogleAd googleAdHolder = (ViewHolder_GoogleAd) holder;
                if (googleAdHolder.vAdContainerView != null) {
                    googleAdHolder.vAdContainerView.removeAllViews();
                }
                break;
            }
            case ViewTypeGoogleAdBanner: {
                ViewHolder_GoogleAdBanner googleAdBannerHolder = (ViewHolder_GoogleAdBanner) holder;
                if (googleAdBannerHolder.vAdContainerView != null) {
                    googleAdBannerHolder.vAdContainerView.removeAllViews();
                }
                break;
            }
            // Media holders get the same reset, apart from the image container and the pending
            // task.
            case ViewTypeMedia: {
                final ViewHolder_Media videoContentHolder = (ViewHolder_Media)holder;
                videoContentHolder.vProgressBar.setVisibility(View.VISIBLE);
                setToEmpty(videoContentHolder.vTitle);
                setToEmpty(videoContentHolder.vMediaKicker);
                if (videoContentHolder.vImageView != null) {
                    videoContentHolder.vImageView.setImageBitmap(null);
                }

                break;
            }
        }
        super.onViewRecycled(holder);

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Dispatches on the holder's stored type. Smart-cell holders built as ads carry ad types,
        // so they reach the ad binders.
        switch (holder.viewType) {
            case ViewTypeHeader:
            case ViewTypeNormal: {
                bindViewTypeNormal(holder, position);
                break;
            }
            case ViewTypeGoogleAd: {
                bindViewTypeGoogleAd(holder, position);
                break;
            }
            case ViewTypeGoogleAdBanner: {
                bindViewTypeGoogleAdBanner(holder, position);
                break;
            }
            case ViewTypeSmartCell: {
                // The smart cell binds the holders it created itself.
                mSmartCell.onBindViewHolder(holder, position);
                break;
            }
            case ViewTypeNewsletterSmartCell: {
                // Binds through the NewsletterSmartCell created most recently in
                // onCreateViewHolder.
                mSecondaryNewsletterSmartCell.onBindViewHolder(holder, position);
                break;
            }
            case ViewTypeLanvaLorAd: {
                bindViewTypeLanvaLorAd(holder);
                break;
            }
            case ViewTypeMedia: {
                bindViewTypeMedia(holder, position);
                break;
            }
        }
    }



    /**
     * Chooses the ad zone and hands the container to AdMobDFP. The callbacks do nothing, so the
     * result of the ad request has no effect here.
     */
    private void bindViewTypeGoogleAd(final ViewHolder holder, int position) {

        final ViewHolder_GoogleAd googleAdHolder = (ViewHolder_GoogleAd) holder;
        // Ad rows get an id of "ad" plus the row, for example "ad8".
        googleAdHolder.currentId = "ad" + position;

        String googleAdZoneId;

        // Row 5 reaches this binder only as a SubscriptionSmartCell with ad_view and a
        // full_ad_tag. That cell's tag is the zone, and both flags passed to initFrontAd are true.
        if (mSmartCell != null && position == 5 && mSmartCell instanceof SubscriptionSmartCell){
            googleAdZoneId = ((SubscriptionSmartCell)mSmartCell).getStringConfigValue("full_ad_tag");
            if (mActivity != null) {
                AdMobDFP.Ad.INSTANCE
                        .initFrontAd(mActivity, R.id.dfp_ad_container, googleAdZoneId, true, true, googleAdHolder.vAdContainerView, new AdResponseCallbacks() {
                            @Override
                            public void onReceiveAd(View mAdView) {}

                            @Override
                            public void onFailedReceivingAd(String error) {}

                            @Override
                            public void onReceiveAd(Bitmap mAd) {}
                        });
            }
        } else {

            // Without a front page, section or section ad zone, the global "Default Ad Zone"
            // preference is used.
            if (mFrontPageItem == null
                    || mFrontPageItem.getSectionItem() == null
                    || mFrontPageItem.getSectionItem().getAdzone() == null) {
                googleAdZoneId = DSCacheAccessHelper.getGlobalPrefValue(mActivity, "Default Ad Zone");
            } else {
                googleAdZoneId = mFrontPageItem.getSectionItem().getAdzone();
            }

            if (mActivity != null) {
                AdMobDFP.Ad.INSTANCE
                        .initFrontAd(mActivity, R.id.dfp_ad_container, googleAdZoneId, false, false, googleAdHolder.vAdContainerView, new AdResponseCallbacks() {
                            @Override
                            public void onReceiveAd(View mAdView) {

                            }

                            @Override
                            public void onFailedReceivingAd(String error) {

                            }

                            @Override
                            public void onReceiveAd(Bitmap mAd) {

                            }
                        });
            }
        }

    }

    /**
     * Banner ad rows. The zone comes from the smart cell's "ad_tag" at row 5, otherwise from the
     * section's ad zone, otherwise from the global default. Section metadata
     * "A9_Android_Section_Leaderboard" chooses between the DTBAdRequest path and the direct
     * banner.
     */
    private void bindViewTypeGoogleAdBanner(final ViewHolder holder, int position) {

        final ViewHolder_GoogleAdBanner googleAdBannerHolder = (ViewHolder_GoogleAdBanner) holder;
        // Null when the front page has no section, which sends the bind to the direct banner
        // branch below.
        String amazonSlotDimensions = mFrontPageItem.getSectionItem() == null ? null : OmnitureAnalytics.getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(), "A9_Android_Section_Leaderboard");
        googleAdBannerHolder.currentId = "ad" + position;


        // Final so that the DTB callbacks below can read it.
        final String fAdZone;
        if (mSmartCell != null
                && position == 5
                && mSmartCell instanceof SubscriptionSmartCell){
            fAdZone = ((SubscriptionSmartCell)mSmartCell).getStringConfigValue("ad_tag");
        } else if (mFrontPageItem == null
                || mFrontPageItem.getSectionItem() == null
                || mFrontPageItem.getSectionItem().getAdzone() == null) {
            fAdZone = DSCacheAccessHelper.getGlobalPrefValue(mActivity, "Default Ad Zone");
        } else {
            fAdZone = mFrontPageItem.getSectionItem().getAdzone();
        }

        if (amazonSlotDimensions != null) {
            // A request is built only when the section names a leaderboard slot, which is passed
            // as the DTBAdSize slot argument.
            final DTBAdRequest amazonAdLoader = new DTBAdRequest();

             amazonAdLoader.setSizes(new DTBAdSize(320, 50, amazonSlotDimensions)); //320x50 mobile leaderboard ad
             // On failure, the same hard-coded banner as the branch without slot metadata is used.
             // On success, a PublisherAdView is built for the zone and placed into the container.
             DTBAdCallback callback = new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.i("zl3", "onFailure " + adError.getMessage());
                    /**
                     * Log error information
                     */
                    Log.e("AdError",  "Oops banner ad load has failed: " + adError.getMessage());

                    // The activity is static and can be null, so the fallback banner is requested
                    // only while one is set.
                    if (mActivity != null) {
                        AdMobDFP.Ad.INSTANCE.initAdBannerHardCode(mActivity, R.id.dfp_banner_container, fAdZone,
                                googleAdBannerHolder.vAdContainerView,
                                new AdResponseCallbacks() {
                                    @Override
                                    public void onReceiveAd(View mAdView) {

                                    }

                                    @Override
                                    public void onFailedReceivingAd(String error) {

                                    }

                                    @Override
                                    public void onReceiveAd(Bitmap mAd) {

                                    }
                                });


                    }
                }

                @Override
                public void onSuccess(final DTBAdResponse response) {
                    Log.i("zl3", "onSuccess " + response.getAdCount());
                    Log.i("zl3", "getBidId " + response.getBidId());
                    Log.i("zl3", "DTBAdRequest.A9_BID_ID_KEY amzn_b");

                    // set-up google ad
                    final PublisherAdView adView = new PublisherAdView(mActivity);
                    adView.setAdSizes(AdSize.BANNER);
                    adView.setAdUnitId(fAdZone);

                    UIUtilities.injectAdView(R.id.dfp_banner_container, adView, googleAdBannerHolder.vAdContainerView);
                    DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(response).build();
                    // Every listener method only logs.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Log.d("zl3", "onAdClosed");
                        }
                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.d("zl3", "onAdFailedToLoad " + i);
                        }
                        @Override
                        public void onAdLeftApplication() {
                            Log.d("zl3", "onAdLeftApplication");
                        }
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.i("zl3", "getInterstitialAdView(): onAdLoaded()");

                        }
                        @Override
                        public void onAdOpened() {
                            Log.d("zl3", "onAdOpened");
                        }
                    });
                    Pinkamena.DianePie();

                }

            };

            Pinkamena.DianePie();

        } else if (mActivity != null){

            AdMobDFP.Ad.INSTANCE
                    .initAdBannerHardCode(mActivity, R.id.dfp_banner_container, fAdZone,
                            googleAdBannerHolder.vAdContainerView, new AdResponseCallbacks() {
                        @Override
                        public void onReceiveAd(View mAdView) {

                        }

                        @Override
                        public void onFailedReceivingAd(String error) {

                        }

                        @Override
                        public void onReceiveAd(Bitmap mAd) {

                        }
                    });
        }
    }


    /**
     * The placement comes from the section's "android_lanvalor_section_key" metadata, or from the
     * default placement resource when that key is missing or there is no section. mYMView is a
     * single field, so each bind replaces the view kept from the previous bind.
     */
    private void bindViewTypeLanvaLorAd(ViewHolder holder) {
        final ViewHolder_LanvaLorAd lanvaLorAdHolder = (ViewHolder_LanvaLorAd) holder;

        String sectionValue = null;
        if (mFrontPageItem.getSectionItem() != null) {
            sectionValue = OmnitureAnalytics
                    .getMetadataValue(mFrontPageItem.getSectionItem().getMetadata(),
                            "android_lanvalor_section_key");
        }

        final String defaultKey = mActivity.getString(R.string.lanvalor_default_section_placement_id);
        final String YMSectionKey =
                sectionValue == null ? defaultKey : sectionValue;

        // The builder gets placementId twice, first mYMAdId and then the section key.
        mYMView = new YMPlacementView.Builder(mActivity)
                .placementId(mYMAdId)
                .listener(new YMPlacementListener() {
                    @Override
                    public void adDisplayFailed(YMException e) {
                        e.printStackTrace();
                        // A failure whose message contains "An internal error occurred" adds a
                        // placeholder view to the container and shows it through AdMobDFP. Any
                        // other failure switches the placement to the default key.
                        if (e.getMessage().contains(
                                "An internal error occurred")) {
                            View placeholder = UIUtilities.createLanvaLorPlaceholder(mActivity);
                            lanvaLorAdHolder.vAdContainerView.addView(placeholder);
                            AdMobDFP.showPlaceholderView(mActivity, placeholder, lanvaLorAdHolder.vAdContainerView);
                        } else {
                            mYMView.setPlacementId(defaultKey);
                        }
                    }

                    @Override public void adDisplayed() {}
                    @Override public void adClicked() {}
                    @Override public void adLeavesApplication() {}
                })
                .placementId(YMSectionKey)
                .build();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Cleared first so that binding the same holder again does not stack placement views.
        lanvaLorAdHolder.vAdContainerView.removeAllViews();
        lanvaLorAdHolder.vAdContainerView.addView(mYMView, params);
    }

    /**
     * Null-safe clear, because some layouts lack some of these text views.
     */
    private void setToEmpty(TextView view) {
        if (view != null) {
            view.setText("");
        }
    }

    /**
     * The image view becomes visible only when a response arrives, so on an error it keeps the
     * visibility it had. Images load through VolleySingleton's shared ImageLoader.
     */
    private void setImageURLOnIV(final NetworkImageView iv, String urlString) {
        iv.setImageUrl(urlString, VolleySingleton.getInstance(mActivity).getImageLoader(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                iv.setVisibility(View.VISIBLE);
                return false;

            }
        });
    }

    /**
     * A trailing "/N/WxH" path part is replaced with a size that fits the card. For a non-normal
     * card with a width of 1080 and a window height of 1920, "…/750/750x422" becomes "…/1080x640".
     * The normal branch writes the row image size in whole pixels in the same form, so a 120px
     * size gives "/120/120x120".
     */
    private String formatPhotoUrl(ViewHolder holder, NetworkImageView iv, String articleImageUrl) {
        String newImageUrl;

        if (holder.viewType != ViewTypeNormal) {
            // The height is an integer third of the window, so a height of 1000 gives 333.
            newImageUrl = articleImageUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + iv.getLayoutParams().width + "x" + mActivity.getWindow().getDecorView().getHeight() / 3);
        } else {

            // Normal rows use the row image size in pixels for both dimensions.
            int size = mActivity.getResources().getDimensionPixelSize(R.dimen.article_row_image_size);
            newImageUrl = articleImageUrl.replaceFirst("/[0-9]+/[0-9]+x[0-9]+$", "/" + size + "/" + size + "x" + size);
        }

        return newImageUrl;
    }

    /**
     * Fills an article card. It shows the thumbnail, kicker, date and title color according to
     * read state and row type, adds a media icon and a colored title prefix chosen by article
     * type, and wires the save button.
     */
    public void setContent(final ViewHolder_Content viewHolder, final ContentItem article) {

        // The content is ready, so the spinner that onViewRecycled showed is hidden.
        viewHolder.vProgressBar.setVisibility(View.GONE);

        // Tags the cell with its content id under p2p_content_id.
        viewHolder.vMainCellArea.setTag(R.id.p2p_content_id, article.get_content_id());

        NetworkImageView imageView;
        String url;

        // The thumbnail comes from the article's alternate thumbnail, else from the first child's,
        // else the image and its container are hidden.
        if (((url = article.getAlternate_thumbnail_url()) != null)) {
            imageView = viewHolder.vImageView;
            url = formatPhotoUrl(viewHolder, imageView, url);
            if (imageView != null) {
                viewHolder.vImageView.setVisibility(View.VISIBLE);
                if (viewHolder.vImageViewContainer != null) {
                    viewHolder.vImageViewContainer.setVisibility(View.VISIBLE);
                }
                setImageURLOnIV(imageView, url);
            }
        } else if (article.get_childContentItems().length > 0 && ((url = article.get_childContentItems()[0].getAlternate_thumbnail_url()) != null)) {
            imageView = viewHolder.vImageView;

            if (imageView != null) {
                viewHolder.vImageView.setVisibility(View.VISIBLE);
                if (viewHolder.vImageViewContainer != null) {
                    viewHolder.vImageViewContainer.setVisibility(View.VISIBLE);
                }
                url = formatPhotoUrl(viewHolder, imageView, url);
                setImageURLOnIV(viewHolder.vImageView, url);
            }

        }  else {
            viewHolder.vImageView.setVisibility(View.GONE);

            if (viewHolder.vImageViewContainer != null) {
                viewHolder.vImageViewContainer.setVisibility(View.GONE);
            }
        }
        String kickerText = article.getKicker_text();
        if (! TextUtils.isEmpty(kickerText)) {
            // A non-empty kicker is shown uppercased in the default locale. An empty one is
            // cleared and hidden.
            viewHolder.vKicker.setText(kickerText.toUpperCase(Locale.getDefault()));
            viewHolder.vKicker.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vKicker.setText("");
            viewHolder.vKicker.setVisibility(View.GONE);
        }

        // Timestamps appear only when the showTimestamps resource is set. The last-modified time
        // is used, or the creation time when that is 0.
        if (mActivity.getResources().getBoolean(R.bool.showTimestamps)) {
            long date = article.get_last_modified();
            if (date == 0L) {
                date = article.get_created_on();
            }
            viewHolder.vDate.setVisibility(View.VISIBLE);
            viewHolder.vDate.setText(UIUtilities.dateFormatted(date));
        } else {
            viewHolder.vDate.setVisibility(View.GONE);
        }

        // Tablet Normal rows show the brief, parsed as HTML, and color both title and description
        // by read state.
        if (viewHolder.viewType == ViewTypeNormal && isTablet) {
            if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
                viewHolder.vDescription.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
            } else {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.black));
                viewHolder.vDescription.setTextColor(mActivity.getResources().getColor(R.color.material_gray));
            }
            if (article.get_brief() != null) {
                viewHolder.vDescription.setText(Html.fromHtml(article.get_brief()));
                viewHolder.vDescription.setVisibility(View.VISIBLE);
            }
        } else {
            // Every other row hides the description. Header titles are white unless already read,
            // Normal titles black unless already read.
            viewHolder.vDescription.setText("");
            viewHolder.vDescription.setVisibility(View.GONE);
            if (viewHolder.viewType == ViewTypeHeader) {
                if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                    viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
                } else {
                    viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                }

            } else if (viewHolder.viewType == ViewTypeNormal) {
                if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                    viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
                } else {
                    viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.black));
                }
            }
        }
        // A null title becomes empty, and an empty title leaves vTitle untouched below.
        String tempTitle = "";
        if(article.get_title() != null){
            tempTitle = article.get_title();
        }
        // The prefix is chosen by article type and colored later. It stays empty for type 0 and
        // for unlisted types.
        String prepend = "";
        switch(article.get_type()){


            // Type 0 with a first child that is a video (3) or a gallery (4) gets a media icon.
            // For a gallery, the icon depends on the gallery's own first item.
            case 0:
                if (article.get_childContentItems().length > 0 && (article.get_childContentItems()[0].get_type() == 3 || article.get_childContentItems()[0].get_type() == 4)) {
                    if(article.get_childContentItems()[0].get_type() == 4) { //gallery
                        // The gallery is pulled in the background and its first child is returned,
                        // or null. onPostExecute runs on the main thread.
                        new AsyncTask<ContentItem, Void, ContentItem>() {


                            @Override
                            protected ContentItem doInBackground(ContentItem... params) {

                                ContentItem newArticle = DSWebCacheInterface.PullSingleContentItem(mActivity, article.get_childContentItems()[0].get_content_id(), article.get_childContentItems()[0].getParent_id(), 0, 1, "full", "Gallery", true, null, false);
                                if (newArticle != null && newArticle.get_childContentItems() != null && newArticle.get_childContentItems().length > 0) {
                                    return newArticle.get_childContentItems()[0];
                                }
                                return null;

                            }

                            @Override
                            protected void onPostExecute(ContentItem gotMediaContent) {
                                // If the holder was rebound to another article while the pull ran,
                                // the result is dropped.
                                if (!TextUtils.equals(article.get_content_id(), viewHolder.currentId)) return;

                                // No gallery content hides the icon. A video item shows the play
                                // icon, and any other item shows the photo icon.
                                if (gotMediaContent == null) {
                                    viewHolder.vMediaImage.setVisibility(View.GONE);


                                } else if (gotMediaContent.get_type() == 3) {
                                    viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                                    viewHolder.vMediaImage.setImageResource(R.drawable.article_video_play);
                                } else {
                                    viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                                    viewHolder.vMediaImage.setImageResource(R.drawable.frontpage_photo_icon);
                                }
                            }
                        }.execute(article.get_childContentItems()[0]);

                    }
                    else if (article.get_childContentItems()[0].get_type() == 3){ //video
                        viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                        viewHolder.vMediaImage.setImageResource(R.drawable.article_video_play);
                    } else { //photo
                        viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                        viewHolder.vMediaImage.setImageResource(R.drawable.frontpage_photo_icon);
                    }
                }
                else {
                    viewHolder.vMediaImage.setVisibility(View.GONE);
                }

                break;
            // Types 5 and 6 are photos: photo icon, prefix "Photo: ".
            case 5: //photo
            case 6:
                viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                viewHolder.vMediaImage.setImageResource(R.drawable.frontpage_photo_icon);
                prepend = "Photo: ";
                break;
            // A gallery container takes its icon from the first child and a singular or plural
            // prefix from the child count. For example, three video children give "Videos ". With
            // no children, neither icon nor prefix changes.
            case 4: // gallery with container article
                if(article.get_childContentItems().length > 0) {
                    if (article.get_childContentItems()[0].get_type() == 3) { //video
                        viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                        viewHolder.vMediaImage.setImageResource(R.drawable.article_video_play);
                        if(article.get_childContentItems().length > 1){
                            prepend = "Videos ";
                        }
                        else{
                            prepend = "Video ";
                        }
                    } else {
                        viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                        viewHolder.vMediaImage.setImageResource(R.drawable.frontpage_photo_icon);
                        if(article.get_childContentItems().length > 1){
                            prepend = "Photos: ";
                        }
                        else{
                            prepend = "Photo: ";
                        }

                    }

                }
                break;

            // Type 3 is a video: play icon, prefix "Video: ".
            case 3:
                viewHolder.vMediaImage.setVisibility(View.VISIBLE);
                viewHolder.vMediaImage.setImageResource(R.drawable.article_video_play);
                prepend = "Video: ";
                break;


            // Any other type hides the media icon.
            default:
                viewHolder.vMediaImage.setVisibility(View.GONE);
                break;

        }

        // Example: type 5 with the title "Lake view" becomes "Photo: Lake view". A title that
        // already contains the prefix anywhere is not prefixed again, and every "Pictures: " is
        // removed.
        if(tempTitle.length()>0){
            if(!tempTitle.contains(prepend)){
                tempTitle = prepend + tempTitle;
            }
            if(tempTitle.contains("Pictures: ")){
                tempTitle = tempTitle.replaceAll("Pictures: ","");
            }
            viewHolder.vTitle.setVisibility(View.VISIBLE);
            Spannable word = new SpannableString(Html.fromHtml(tempTitle));
            // The color span covers the first prefix.length() characters of the parsed text, for
            // example 7 for "Photo: ". An empty prefix makes a zero-length span.
            word.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.photo_video_prepend)), 0, prepend.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.vTitle.setText(word);
        }


        // Final so the click listener can pass the card to handleSaveButtonClick for tinting.
        final CardView fCardView = viewHolder.vCardView;

        // set up the save button
        viewHolder.vSaveButton.setTag(R.id.front_page_content_item, article);
        // UIUtilities.applyLargerTouchDeligateToButton is applied to the save button on every
        // bind.
        UIUtilities.applyLargerTouchDeligateToButton(viewHolder.vSaveButton);
        viewHolder.vSaveButton.setVisibility(View.VISIBLE);
        // Image level 1 shows the saved state and 0 the unsaved state. handleSaveButtonClick sets
        // the same levels.
        int finalImageLevelValue = (App.getSaveManager().isSaved(article.get_content_id())) ? 1 : 0;
        viewHolder.vSaveButton.setImageLevel(finalImageLevelValue);
        viewHolder.vSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSaveButtonClick(v, fCardView);
            }
        });
        // Reset to white because a save toggle on the saved page can tint the card, and holders
        // are reused.
        viewHolder.vCardView.setCardBackgroundColor(Color.WHITE);

    }

    /**
     * Fills a media card in the same way as setContent, but with a media icon and a media kicker
     * instead of kicker, date and description. The prefix stays empty here, so titles get no
     * colored prefix.
     */
    public void setMediaContent(final ViewHolder_Media viewHolder, final ContentItem article) {

        viewHolder.vProgressBar.setVisibility(View.GONE);

        viewHolder.vMainCellArea.setTag(R.id.p2p_content_id, article.get_content_id());

        RoundNetworkImageView imageView;
        String url;

        if (((url = article.getAlternate_thumbnail_url()) != null)) {
            imageView = viewHolder.vImageView;
            url = formatPhotoUrl(viewHolder, imageView, url);
            if (imageView != null) {
                viewHolder.vImageView.setVisibility(View.VISIBLE);
                if (viewHolder.vImageViewContainer != null) {
                    viewHolder.vImageViewContainer.setVisibility(View.VISIBLE);
                }
                setImageURLOnIV(imageView, url);
            }
        } else if (article.get_childContentItems().length > 0 && ((url = article.get_childContentItems()[0].getAlternate_thumbnail_url()) != null)) {
            imageView = viewHolder.vImageView;

            if (imageView != null) {
                viewHolder.vImageView.setVisibility(View.VISIBLE);
                if (viewHolder.vImageViewContainer != null) {
                    viewHolder.vImageViewContainer.setVisibility(View.VISIBLE);
                }
                url = formatPhotoUrl(viewHolder, imageView, url);
                setImageURLOnIV(viewHolder.vImageView, url);
            }

        }  else {
            viewHolder.vImageView.setVisibility(View.GONE);

            if (viewHolder.vImageViewContainer != null) {
                viewHolder.vImageViewContainer.setVisibility(View.GONE);
            }
        }

        if (viewHolder.viewType == ViewTypeNormal && isTablet) {
            if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
            } else {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.black));
            }
        } else if (viewHolder.viewType == ViewTypeHeader) {
            if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
            } else {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.white));
            }
        } else if (viewHolder.viewType == ViewTypeNormal) {
            if (AlreadyReadManager.getSingleInstance().isAlreadyRead(article.get_content_id())) {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(R.color.story_already_read));
            } else {
                viewHolder.vTitle.setTextColor(mActivity.getResources().getColor(android.R.color.black));
            }
        }

        String tempTitle = "";
        if(article.get_title() != null){
            tempTitle = article.get_title();
        }
        String prepend = "";
        // The article type sets the media icon and whether the media kicker shows a count.
        switch(article.get_type()){
            case 3: //video
                viewHolder.vMediaKicker.setVisibility(View.GONE);
                viewHolder.vMediaIcon.setImageResource(R.drawable.play);
                break;
            case 4: { // gallery
                viewHolder.vMediaKicker.setVisibility(View.GONE);
                // The count shown is the larger of the stored child count and the loaded children.
                // For example, a child count of 3 with 5 loaded children shows "5 Photos".
                int childCount = article.getChild_count();
                if (article.get_childContentItems().length > 0) {
                    if (article.get_childContentItems().length > childCount) {
                        childCount = article.get_childContentItems().length;
                    }
                    if (article.get_childContentItems()[0].get_type() == 3) {
                        viewHolder.vMediaIcon.setImageResource(R.drawable.play);
                        viewHolder.vMediaKicker.setVisibility(View.VISIBLE);
                        viewHolder.vMediaKicker.setText(childCount + " Videos");
                    } else {
                        viewHolder.vMediaIcon.setImageResource(R.drawable.photo);
                        viewHolder.vMediaKicker.setVisibility(View.VISIBLE);
                        viewHolder.vMediaKicker.setText(childCount + " Photos");
                    }
                }
                break;
            }
            case 5: //photo
            case 6:
                viewHolder.vMediaKicker.setVisibility(View.GONE);
                viewHolder.vMediaIcon.setImageResource(R.drawable.photo);
                break;
            // Other types leave the icon and the kicker as they were.
            default:
                break;
        }

        if(tempTitle.length()>0){
            if(!tempTitle.contains(prepend)){
                tempTitle = prepend + tempTitle;
            }
            if(tempTitle.contains("Pictures: ")){
                tempTitle = tempTitle.replaceAll("Pictures: ","");
            }
            viewHolder.vTitle.setVisibility(View.VISIBLE);
            Spannable word = new SpannableString(Html.fromHtml(tempTitle));
            word.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.photo_video_prepend)), 0, prepend.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.vTitle.setText(word);
        }

        // set up the save button
        viewHolder.vSaveButton.setTag(R.id.front_page_content_item, article);
        UIUtilities.applyLargerTouchDeligateToButton(viewHolder.vSaveButton);
        viewHolder.vSaveButton.setVisibility(View.VISIBLE);
        int finalImageLevelValue = (App.getSaveManager().isSaved(article.get_content_id())) ? 1 : 0;
        viewHolder.vSaveButton.setImageLevel(finalImageLevelValue);
        viewHolder.vSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No card is passed, so media cards are never tinted.
                handleSaveButtonClick(v, null);
            }
        });
    }

    /**
     * Toggles the saved state of the article tagged on the button, then updates the button level,
     * the card tint on the saved page and the saved list, and shows a snackbar.
     */
    private void handleSaveButtonClick(View saveIndicatorView, CardView fCardView) {
        // The flag is set for the length of this call, so a click that arrives while one is being
        // handled is ignored.
        if (isSaving == false) {
            isSaving = true;
            // The article comes from the tag that setContent or setMediaContent put on the button.
            ContentItem article = (ContentItem) saveIndicatorView.getTag(R.id.front_page_content_item);

            boolean savedStatusAnswer = false;
            if (App.getSaveManager().isSaved(article.get_content_id()) == false) {

                // On the saved page the article is saved with its sequence. Elsewhere a plain save
                // is used. Either way the answer is save's result.
                if (mFrontPageItem.getPageType() == FrontPageItem.PageType.SAVED) {
                    savedStatusAnswer = App.getSaveManager().save(article, article.getSequence());
                } else {
                    savedStatusAnswer = App.getSaveManager().save(article);
                }

                //Audit Saved Articles 
                String strUserId = AuthManager.Instance.getMasterId(mActivity);
                // The analytics event is sent only when saving, with the login state and master
                // id.
                OmnitureAnalytics.getSingleInstance().trackStorySaveAction(mActivity, article, AuthManager.Instance.isLoggedIn(), strUserId);
            } else {
                // A failed unsave leaves the article saved, so the answer stays true.
                if (App.getSaveManager().unsave(article.get_content_id()) == false) {
                    savedStatusAnswer = true;
                } else {
                    savedStatusAnswer = false;

                }
            }
            // Only cards on the saved page are tinted: unsaved_state_background when no longer
            // saved, white when saved.
            if (fCardView != null) {
                if (mFrontPageItem.getPageType() == FrontPageItem.PageType.SAVED) {
                    if (savedStatusAnswer == false) {
                        fCardView.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.unsaved_state_background));
                    } else {
                        fCardView.setCardBackgroundColor(Color.WHITE);
                    }
                }
            }
            // A saved-list refresh intent is sent after every toggle, whether or not the save or
            // unsave worked.
            UIUtilities.sendSavedRefreshIntent(mActivity, mFrontPageItem);

            int imageLevelValue = 0;
            if (savedStatusAnswer) {
                imageLevelValue = 1;
            }
            ((ImageView)saveIndicatorView).setImageLevel(imageLevelValue);

            // Only type 3 is called "Video". For example, unsaving a video shows "Video Unsaved".
            String titleText = "Article";

            if (article.get_type() == 3) {
                titleText = "Video";
            }

            String snackBarMessage = titleText;
            if (savedStatusAnswer)
                snackBarMessage += " Saved";
            else
                snackBarMessage += " Unsaved";

            // Anchored to drawer_layout, so the activity's layout must contain a view with that
            // id.
            Snackbar mSnackbar =
                    Snackbar.make(mActivity.findViewById(R.id.drawer_layout),
                            snackBarMessage,
                            Snackbar.LENGTH_LONG);

            UIUtilities.centerSnackBarText(mSnackbar);

            mSnackbar.show();

            // Cleared at the end so the next click is handled.
            isSaving = false;
        }
    }


    /**
     * Base holder for every row kind. viewType is fixed at creation, and currentId starts empty;
     * articles get their content id and ads get "ad" plus the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        String currentId;
        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            currentId = "";
        }
    }



    /**
     * Inner (non-static) class so that its click listener can read the adapter's list, its front
     * page and contentIndex.
     */
    public class ViewHolder_Media extends ViewHolder {
        private TextView vTitle;
        private TextView vMediaKicker;
        private RoundNetworkImageView vImageView;
        private View vImageViewContainer;
        private View vMainCellArea;
        /**
         * Pending article load. Set in bindViewTypeMedia.
         */
        private DataManager.Cancellable cancelableTask;
        private ImageView vSaveButton;
        private ProgressBar vProgressBar;
        private ImageView vMediaIcon;

        public ViewHolder_Media(View view, int viewType) {
            super(view, viewType);
            vTitle = (TextView)view.findViewById(R.id.cell_title);
            vMediaKicker = (TextView)view.findViewById(R.id.media_kicker);
            vImageView = (RoundNetworkImageView)view.findViewById(R.id.cell_main_image);
            // Only Media rows get the minimum height; Photo rows keep the layout's own.
            if (viewType == ViewTypeMedia) {
                vImageView.setMinimumHeight((int)mActivity.getResources().getDimension(R.dimen.media_card_height));
            }
            vImageViewContainer = view.findViewById(R.id.cell_main_image_container);
            vMainCellArea = view;
            vSaveButton = (ImageView)view.findViewById(R.id.cell_button_save);
            vProgressBar = (ProgressBar)view.findViewById(R.id.article_progress_bar);
            vMediaIcon = (ImageView)view.findViewById(R.id.media_icon);


            // Set listener to whole cell area
            if (this.vMainCellArea != null) {
                // The cell opens its item. The listener is attached to the whole view.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is -1 for a holder that has left the adapter, and
                        // such clicks are ignored.
                        if (getAdapterPosition() >= 0){
                        if (contentIndex(getAdapterPosition()) >= 0) {
                            ContentItem contentItem = mContentItems.get(contentIndex(getAdapterPosition()));
                            ((MainCallbacks)mActivity).onRecentlyViewedArticleId(mFrontPageItem.getId() + '/' +contentItem.get_content_id());


                            // A video (type 3) plays directly through VideoFragment. Any other
                            // item opens through onContentItemSelected with the full article list.
                            if(contentItem.get_type() == 3) {
                                VideoFragment.playVideo(mActivity, contentItem, mFrontPageItem);
                            }else {
                                String frontPageItemId = mFrontPageItem.getId();
                                ((MainCallbacks) mActivity).onContentItemSelected(frontPageItemId, mContentItems, contentItem.get_content_id());
                            }

                        }
                    }
                    }
                });
            }
        }
    }
    /**
     * Holder for the LanvaLor placement. bindViewTypeLanvaLorAd fills its container.
     */
    public class ViewHolder_LanvaLorAd extends ViewHolder {
        private FrameLayout vAdContainerView;
        public ViewHolder_LanvaLorAd(View view) {
            super(view, ViewTypeLanvaLorAd);
            vAdContainerView = (FrameLayout) view.findViewById(R.id.ymview_container);

        }
    }

    /**
     * Holder for banner ads. Its container is the dfp_banner_container that the banner binders
     * fill and onViewRecycled empties.
     */
    public class ViewHolder_GoogleAdBanner extends ViewHolder {
        private ViewGroup vAdContainerView;

        public ViewHolder_GoogleAdBanner(View view) {
            super(view, ViewTypeGoogleAdBanner);
            vAdContainerView = (ViewGroup) view.findViewById(R.id.dfp_banner_container);
        }
    }

    /**
     * Holder for full-size ads, filled through dfp_ad_container. The advertisement label is looked
     * up, but no shown code changes it.
     */
    public class ViewHolder_GoogleAd extends ViewHolder {
        private ViewGroup vAdContainerView;
        private TextView vAdvertisementLabel;

        public ViewHolder_GoogleAd(View view) {
            super(view, ViewTypeGoogleAd);
            vAdContainerView = (ViewGroup) view.findViewById(R.id.dfp_ad_container);
            vAdvertisementLabel = (TextView) view.findViewById(R.id.tv_advertisement_label);
        }
    }




    /**
     * Holder for Normal and Header article cards. It inflates a different story stub for each and
     * finds its views in the result.
     */
    public class ViewHolder_Content extends ViewHolder {
        private TextView vTitle;
        private TextView vDescription;
        private NetworkImageView vImageView;
        private View vImageViewContainer;
        private View vMainCellArea;
        /**
         * Pending article load. Set in bindViewTypeNormal and cancelled in onViewRecycled.
         */
        private DataManager.Cancellable cancelableTask;
        private CardView vCardView;
        private ImageView vSaveButton;
        private ProgressBar vProgressBar;
        private ImageView vMediaImage;
        private TextView vKicker;
        private TextView vDate;

        public ViewHolder_Content(View view, int viewType) {
            super(view, viewType);
            // Normal rows inflate story_stub; any other type gets first_story_stub.
            ViewStub stub = (ViewStub) view.findViewById(
                    viewType == ViewTypeNormal? R.id.story_stub:R.id.first_story_stub);


                View inflated = stub.inflate();
            if (viewType == ViewTypeHeader) {
                // Header cells get a minimum height of a third of the window's decor view height
                // as measured when the holder is created.
                inflated.setMinimumHeight(mActivity.getWindow().getDecorView().getHeight()/3);
            }
            vTitle = (TextView)view.findViewById(R.id.cell_title);
            vDescription = (TextView)view.findViewById(R.id.cell_description);
            vImageView = (NetworkImageView)view.findViewById(R.id.cell_main_image);
            vImageViewContainer = view.findViewById(R.id.cell_main_image_container);
            vMainCellArea = view.findViewById(R.id.cell_main_area);
            vCardView = (CardView)view.findViewById(R.id.card_view);
            // The media icon's view id also depends on the row type: a round image for Normal,
            // cell_media otherwise.
            vMediaImage = (ImageView)view.findViewById(
                    viewType == ViewTypeNormal?R.id.cell_media_round_image:R.id.cell_media);
            vKicker = (TextView)view.findViewById(R.id.cell_kicker);
            vDate = (TextView) view.findViewById(R.id.cell_date);
            vSaveButton = (ImageView)view.findViewById(R.id.cell_button_save);
            vProgressBar = (ProgressBar)view.findViewById(R.id.article_progress_bar);

            if (vMainCellArea != null) {
                // On click, the article under the current row is found through contentIndex and
                // opened with the full list. Its "frontPageId/contentId" is reported as recently
                // viewed both before and after the selection call.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getAdapterPosition() >= 0){
                            if (contentIndex(getAdapterPosition()) >= 0) {
                                ContentItem contentItem = mContentItems.get(contentIndex(getAdapterPosition()));
                                ((MainCallbacks)mActivity).onRecentlyViewedArticleId(mFrontPageItem.getId() + '/' +contentItem.get_content_id());


                                String frontPageItemId = mFrontPageItem.getId();
                                ((MainCallbacks)mActivity).onContentItemSelected(frontPageItemId, mContentItems, contentItem.get_content_id());
                                ((MainCallbacks)mActivity).onRecentlyViewedArticleId(mFrontPageItem.getId() + '/' +contentItem.get_content_id());

                            }
                        }

                    }
                });
            }
        }
    }

}
