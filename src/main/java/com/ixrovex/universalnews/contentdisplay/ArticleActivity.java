/*
 * Opens one article from an incoming intent, such as a push notification or a VIEW link. Depending
 * on the intent, it shows the article natively, loads a page in a web fragment, opens a URL
 * outside the app, or finishes. Native display fetches a ContentItem on a background AsyncTask,
 * marks it read, reports a story view to analytics and then attaches an ArticleDetailFragment to
 * the container. If a fetch finds no item, it shows an error text or falls back to the web
 * fragment. onNewIntent runs the same routing again for each later intent, and the MainCallbacks
 * members that matter here are read marking, link clicks, orientation lock and the autoplay
 * prompt.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.next.ct.R;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.tracking.OmnitureAnalytics;
import com.ixrovex.universalnews.BaseActivity;
import com.ixrovex.universalnews.ContentItemListener;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.notifications.UAUtils;
import com.ixrovex.universalnews.util.AlreadyReadManager;
import com.ixrovex.universalnews.util.ContentUtilities;
import com.ixrovex.universalnews.util.GenericBooleanCallback;
import com.ixrovex.universalnews.util.UIUtilities;

import java.util.ArrayList;

public class ArticleActivity extends BaseActivity implements MainCallbacks {

    private Handler mHandler;
    private TextView mErrorTextView;
    /**
     * This is set to true when an intent's "source-key" extra is "src-notification", and it is not
     * cleared for later intents on this instance.
     */
    private boolean mBypassPaywall = false;
    private View mProgressBar;
    private Activity mActivity;
    /**
     * This is set in onDestroy and checked before renderContentItem attaches a fragment.
     */
    private boolean mIsDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mIsDestroyed = false;
        mHandler = new Handler();
        mErrorTextView = (TextView) findViewById(R.id.deep_link_error);
        mProgressBar = findViewById(R.id.deep_link_progress);

        // Routing runs after the views are looked up, because the tasks it starts later use the
        // progress bar and the error text.
        loadAndDisplayArticle(getIntent());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_article;
    }

    /**
     * The task takes one parameter, the cleaned content id from loadAndDisplayArticle.
     */
    private class LoadAndDisplayArticleTask extends AsyncTask<String, Void, ContentItem> {

        @Override
        protected ContentItem doInBackground(String... params) {
            return DSWebCacheInterface.PullSingleContentItem(ArticleActivity.this, params[0], String.valueOf(1000001), 0, 1, "full", "Article,BlogPost,Columnist,Column", true, "&tax_include=true&include_related=false", true);
        }

        @Override
        protected void onPostExecute(ContentItem contentItem) {
            // The progress bar is hidden whether or not the fetch returned an item.
            mProgressBar.setVisibility(View.GONE);

            if (contentItem != null) {
                String currentUserId = AuthManager.Instance.getMasterId(mActivity);
                String contentId;

                // The item is marked read before the analytics call below, which reads the
                // already-read state for the same id.
                onMarkContentItemRead(contentItem.get_content_id());

                // For items opened from a notification, the item is marked free. If AuthManager
                // does not already authorize its id, the id is added to the approved content and
                // the meter is told.
                if (mBypassPaywall) {
                    contentItem.setSubscription_type("free");
                    if (!AuthManager.Instance.isAuthorized(mActivity, contentItem.get_content_id())) {
                        AuthManager.Instance.addApprovedContent(contentItem.get_content_id());
                        AuthManager.Instance.onMeterChanged(ArticleActivity.this);
                    }
                }

                ContentItem titem = ContentUtilities.getFirstChildItem(contentItem);

                // The type string comes from the first child item, falling back to type 7 when
                // there is no child.
                contentId = titem != null ? ContentItem.getStringForType(titem.get_type()) : ContentItem.getStringForType(7);

                OmnitureAnalytics.getSingleInstance().trackStoryView(mActivity, contentItem, contentId, 1000000, AuthManager.Instance.isLoggedIn(), AlreadyReadManager.getSingleInstance().isAlreadyRead(contentItem.get_content_id()), currentUserId, contentItem.getSubscription_type(), OmnitureAnalytics.ArticleViewType.ArticleViewFromPush);
                renderContentItem(contentItem);
            } else {
                // A null item means nothing was fetched, so the error text is shown and the
                // activity stays open.
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getSectionAdZone(String sectionId) {
        try {
            Integer.parseInt(sectionId);
        } catch (NumberFormatException e) {
        }
        return "";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This runs the routing again for the new intent; getIntent() still returns the intent the
        // activity started with, because setIntent is not called.
        loadAndDisplayArticle(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
    }

    /**
     * Routes are checked in order: an http(s) URL, then a VIEW action with a non-http URL, then a
     * "p2pid-key" content id. A route that starts work returns early, and anything else falls
     * through to finish().
     */
    private void loadAndDisplayArticle(Intent intent) {
        String contentId;

        if (intent != null) {
            String source = intent.getStringExtra("source-key");

            if ("src-notification".equals(source))
                mBypassPaywall = true;

            String action = intent.getAction();
            String url = intent.getDataString();

            // The intent's data URI wins over the "url-key" extra.
            if (url == null) {
                String key = "url-key";
                url = intent.getStringExtra(key);
            }

            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                // The URL itself is stored as the read id for these routes.
                onMarkContentItemRead(url);

                // Story URLs and whitelisted URLs stay in the app in a web fragment. Any other
                // http URL is opened outside the app, recorded as read, and this activity
                // finishes.
                if (url.contains("-htmlstory") || url.contains("-story") || UAUtils.checkAgainstWhiteListForInternalDisplay(mActivity, url)) {
                    addWebFragment(url);
                    return;
                } else {
                    UIUtilities.openUrlExternal(mActivity, url);
                    AlreadyReadManager.getSingleInstance().add(url);
                    AlreadyReadManager.getSingleInstance().writeAlreadyRead(mActivity.getApplicationContext());
                    mActivity.finish();
                    return;
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                if (!TextUtils.isEmpty(url)) {
                    String slug = ContentUtilities.getSlug(url);
                    // Only a link that has a slug and contains the base_url resource is loaded
                    // natively, using a "p2p-" prefix and the slug as the content id.
                    if (!TextUtils.isEmpty(slug) && url.contains(getString(R.string.base_url))) {
                        new LoadAndDisplayOrphanContentItem().execute("p2p-" + slug, String.valueOf(1000001), url, "isFree");
                    }
                    return;
                }
            } else {
                contentId = intent.getStringExtra("p2pid-key");
                if (!TextUtils.isEmpty(contentId)) {
                    // The id is cleaned before the fetch; for example "abc 123-story" becomes
                    // "abc123".
                    contentId = contentId.replace("-story", "");
                    contentId = contentId.replaceAll("\\s", "");
                    new LoadAndDisplayArticleTask().execute(contentId);
                    return;
                }
            }
        }
        // This is reached for a null intent, or when no route matched or no content id was given.
        finish();
    }

    /**
     * The item is wrapped in a section with id 1000001 and an empty ad zone, and its detail
     * fragment is added to the container.
     */
    private void renderContentItem(ContentItem recentlyReadItem) {
        SectionItem currentSectionItem = new SectionItem();

        currentSectionItem.setId(1000001);
        currentSectionItem.setAdzone("");
        FrontPageItem currentFrontPageItem = new FrontPageItem(currentSectionItem);

        // Activity.isDestroyed() only exists from API 17, so it is called behind the SDK check and
        // the mIsDestroyed flag is checked as well.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !mActivity.isDestroyed()) || !mIsDestroyed) {
            ArticleDetailFragment articleDetailFragment = ArticleDetailFragment.newInstance(currentFrontPageItem, recentlyReadItem, "");
            // commitAllowingStateLoss lets this commit run from a task result even after the
            // activity's state has been saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, articleDetailFragment)
                    .commitAllowingStateLoss();

            articleDetailFragment.setSelected();
        }
    }

    /**
     * Unlike renderContentItem, this replaces the container's content through UIUtilities, marks
     * the fragment selected before attaching it, and does nothing once the activity is finishing.
     */
    public void addSingleContentFragment(ContentItem recentlyReadItem) {
        if (this == null || isFinishing()) {
            return;
        }

        SectionItem currentSectionItem = new SectionItem();

        currentSectionItem.setId(1000001);
        currentSectionItem.setAdzone(getSectionAdZone(""));
        FrontPageItem currentFrontPageItem = new FrontPageItem(currentSectionItem);

        ArticleDetailFragment articleDetailFragment = ArticleDetailFragment.newInstance(currentFrontPageItem, recentlyReadItem, "");
        articleDetailFragment.setSelected();

        UIUtilities.replaceFragment(R.id.container, articleDetailFragment, this);
    }

    /**
     * The container's content is replaced by a web fragment for the URL; nothing happens once the
     * activity is finishing.
     */
    public void addWebFragment(final String url) {
        if (this == null || isFinishing()) {
            return;
        }

        final GenericWebFragment webFragment = GenericWebFragment.newInstance(url);
        UIUtilities.replaceFragment(R.id.container, webFragment, this);
    }

    //////////////////////////////////////////////////
    ////////////////// MainCallbacks//////////////////
    //////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish() after the default back handling closes the activity whatever the
        // default handling did.
        finish();
    }

    @Override
    public void onLockPortrait(boolean lock) {
        if (lock) {
            // When locked, the screen follows the sensor but stays in portrait; when unlocked, it
            // follows the sensor in any orientation.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    public void onShowOfflineMessage() {

    }

    /**
     * The id may be a content id or a URL. It is added and saved right away, and a read broadcast
     * is then sent.
     */
    @Override
    public void onMarkContentItemRead(String id) {
        AlreadyReadManager.getSingleInstance().add(id);
        AlreadyReadManager.getSingleInstance().writeAlreadyRead(mActivity.getApplicationContext());

        UIUtilities.sendArticleReadIntent(mActivity.getApplicationContext());
    }

    @Override
    public void onWebLinkClicked(String url) {
        String slug = ContentUtilities.getSlug(url);
        // This uses the same slug and base_url test as VIEW intents. A match is loaded natively,
        // with an empty fourth parameter, and any other link opens in a web fragment.
        if (!TextUtils.isEmpty(slug) && url.contains(getString(R.string.base_url))) {
            new LoadAndDisplayOrphanContentItem().execute("p2p-" + slug, String.valueOf(1000001), url, "");
        } else {
            addWebFragment(url);
        }
    }

    @Override
    public void onShowEnableVideoAutoPlay(GenericBooleanCallback callback) {
        UIUtilities.showEnableVideoAutoPlay(mActivity, mActivity.findViewById(R.id.video_autoplay), callback);
    }

    @Override
    public void onContentItemSelected(String sectionName, ArrayList<ContentItem> contentItems, String uniqueAttribute) {

    }

    @Override
    public void onFrontPagesUpdated(ArrayList<FrontPageItem> frontPageItems) {
    }

    /**
     * Returns null, so callers here get no front-page list.
     */
    @Override
    public ArrayList<FrontPageItem> getFrontPageItems() {
        return null;
    }

    @Override
    public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> itemArrayList, String clickedItemURL) {

    }

    @Override
    public void onFetchTopicContentItems(String topicId, int numberOfItems, ContentItemListener contentItemListener) {

    }

    @Override
    public int onTickStoryViewedInSection(String sectionURL, String storyId) {
        return 0;
    }

    @Override
    public String onRecentlyViewedArticleId(String id) {
        return "";
    }

    /**
     * Parameters are the content id, the section id and the source URL. The URL is kept in a field
     * for the fallback in onPostExecute.
     */
    private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, ContentItem> {
        String contentId;
        String sectionId;
        String url;

        @Override
        protected ContentItem doInBackground(String... params) {
            contentId = params[0];
            sectionId = params[1];
            url = params[2];
            // "-story" is removed from the id before the fetch, as in the "p2pid-key" route.
            contentId = contentId.replace("-story", "");
            return DSWebCacheInterface.PullSingleContentItem(ArticleActivity.this, contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", false, null, true);
        }

        @Override
        protected void onPostExecute(ContentItem contentItem) {
            if (contentItem != null) {
                onMarkContentItemRead(contentItem.get_content_id());
                String currentUserId = AuthManager.Instance.getMasterId(mActivity);

                // Items loaded this way are always treated as free, and "free" is also the
                // subscription type reported to analytics.
                contentItem.setSubscription_type("free");

                ContentItem titem = ContentUtilities.getFirstChildItem(contentItem);

                // Unlike the other task, this has no fallback type, so the type is null when the
                // item has no child.
                String contentId = titem != null ? ContentItem.getStringForType(titem.get_type()) : null;
                int pageId = 1000000;

                OmnitureAnalytics.getSingleInstance().trackStoryView(mActivity, contentItem, contentId, pageId, AuthManager.Instance.isLoggedIn(), AlreadyReadManager.getSingleInstance().isAlreadyRead(contentItem.get_content_id()), currentUserId, "free", OmnitureAnalytics.ArticleViewType.ArticleViewFromPush);

                addSingleContentFragment(contentItem);
            } else {
                //try push url as direct weblink
                onMarkContentItemRead(url);
                // When no item comes back, the source URL is marked read and shown as a web page
                // instead.
                addWebFragment(url);
            }
        }
    }
}
