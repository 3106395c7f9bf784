/*
 * Loads a popup page's content and shows it, or an error card when loading fails. loadContent
 * shows the progress bar, then loadPageContent fills the page from what it already holds, then
 * from the file at its full path, then from its url through the content manager. The listener
 * passes the group on to loadWebView or the failure on to onPageLoadFailed, but only while
 * usable() holds. The error card's refresh button calls loadContent again, so the same path runs
 * anew. The fragment registers as an action observer in setupComponents and removes itself in
 * onDestroy, and it tracks the current and previous orientation across configuration changes.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;
import com.sollario.reader_sdk.fragment.page.PageFragment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A popup (article) page of the pager: the page's content (its file in the edition's folder,
 * else its url) is loaded into the page (loadPageContent), then shown by loadWebView in a web view
 * fragment (getWebViewFragment) in R.id.webViewContainer; a progress bar shows while it loads and
 * an error card when it fails.
 */
public abstract class PopupPageFragment extends PageFragment implements IActionListener {

    /**
     * Used as the source of the ContentExceptions raised here.
     */
    public static final String TAG = "PopupPageFragment";

    /** What the article's page asks of the reader. */
    public interface ArticleInteractionListener {
        void print();

        void share();

        void textToSpeech();
    }

    protected PopupWebViewFragment mWebViewFragment;
    protected View mWebViewContainer;
    protected ProgressBar mProgressBar;
    protected ViewGroup mErrorCardContainer;
    protected ErrorCardVH mErrorCardVH;
    /**
     * Read from "arg_edition_id"; stays null when the fragment has no arguments.
     */
    protected String mEditionGuid;
    /**
     * Posts to the main thread; everything still queued on it is dropped in onDestroy.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both orientations start equal in setupViews, and each configuration change moves current
     * into previous, so a subclass can compare the two to tell that a rotation happened.
     */
    protected int mCurrentOrientation;
    protected int mPreviousOrientation;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_popup_page;
    }

    /** The web view fragment that shows the page. */
    protected PopupWebViewFragment getWebViewFragment() {
        return new PopupWebViewFragment();
    }

    public String getPageTypeDef() {
        return "popup";
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args != null) mEditionGuid = args.getString("arg_edition_id");
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        // No rotation can be seen until the first configuration change arrives.
        mCurrentOrientation = mPreviousOrientation = getResources().getConfiguration().orientation;
        mWebViewContainer = root.findViewById(R.id.webViewContainer);
        mProgressBar = root.findViewById(R.id.popup_progressBar);
        mErrorCardContainer = root.findViewById(R.id.popup_errorCardContainer);
    }

    @Override
    protected void setupComponents() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Without a ReaderManager instance, observer registration is skipped, but the base setup
        // still runs.
        if (readerManager != null) {
            readerManager.getActionManager().addObserver(this);
            readerManager.getActionManager().enableObserver(this);
        }
        super.setupComponents();
    }

    @Override
    protected void loadContent() {
        // The bar is hidden again by loadWebView on success or by onPageLoadFailed on failure.
        showProgressBar();
        loadPageContent(mContent, new IContentManager.IContentListener<PageGroup>() {
            @Override
            public void deliverContent(PageGroup content) {
                // Results that arrive while usable() is false are dropped, so views are not
                // touched then.
                if (usable()) loadWebView(content);
            }

            @Override
            public void failed(ContentException ex) {
                // canRetry is true here, so the card offers a refresh that reruns loadContent.
                if (usable()) onPageLoadFailed(ex, true);
            }
        });
    }

    /**
     * Puts the page's content into the page: from its file in the edition's folder when it is
     * there, else from its url.
     */
    protected void loadPageContent(final PageGroup content, final IContentManager.IContentListener<PageGroup> contentListener) {
        // A null group or a group without a page fails at once with FILE_NOT_FOUND and never
        // reaches the file or the network.
        final BaseReaderPage page = content != null ? content.getPage() : null;
        if (page == null) {
            contentListener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
            return;
        }
        // Content already held is delivered as it is, so a retry or a reload does not read it
        // again.
        if (page.getPageContent() != null) {
            contentListener.deliverContent(content);
            return;
        }
        // Only an existing regular file counts; a missing file or a directory falls through to the
        // url.
        String path = page.getFullPath();
        if (path != null && new File(path).isFile()) {
            try {
                ByteContent bytes = new ByteContent();
                // The whole file is read into memory in one call; the content keeps the page's url
                // even though the bytes came from disk.
                bytes.setContent(Files.readAllBytes(new File(path).toPath()));
                bytes.setUrl(page.getUrl());
                page.setPageContent(bytes);
                contentListener.deliverContent(content);
            } catch (IOException e) {
                // A read error is reported as FILE_NOT_FOUND, with the IOException as its cause.
                contentListener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG, e));
            }
            return;
        }
        // Neither a file nor a url leaves nothing to load.
        if (page.getUrl() == null) {
            contentListener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
            return;
        }
        // Fetched with default ContentOptions; on success the bytes are stored on the page, so the
        // next load takes the early return above.
        ReaderManagerInstance.getInstance().getContentManager().getBytesFromUrl(page.getUrl(), new ContentOptions(),
                new IContentManager.IContentListener<ByteContent>() {
                    @Override
                    public void deliverContent(ByteContent bytes) {
                        page.setPageContent(bytes);
                        contentListener.deliverContent(content);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        // The content manager's exception is passed on unchanged.
                        contentListener.failed(ex);
                    }
                });
    }

    /** Shows the loaded page; the base shows what loaded and hides the progress bar. */
    protected void loadWebView(PageGroup content) {
        // The base does nothing else, so a subclass that shows the page must still hide the bar;
        // hideProgressBar also makes the container visible.
        hideProgressBar();
    }

    /** The page's content is in view. */
    protected void onPageContentLoaded(BaseReaderPage page) {
        hideProgressBar();
        // Hides a card left over from an earlier failure.
        if (mErrorCardVH != null) mErrorCardVH.hide();
    }

    /** The page failed to load: the error card shows (with try again when it may help). */
    protected void onPageLoadFailed(ContentException ex, boolean canRetry) {
        hideProgressBar();
        // A retryable failure reuses the card that has the refresh action; otherwise a new card is
        // made with no refresh action, only dismiss, and it becomes mErrorCardVH.
        if (canRetry) showErrorCard(ex);
        else if (mErrorCardContainer != null) {
            mErrorCardVH = createErrorCardVH(mErrorCardContainer, null, v -> mErrorCardVH.hide());
            mErrorCardVH.show(ex);
        }
        // The error is passed to onContentException after the card, whichever branch ran.
        onContentException(ex);
    }

    /** Hook for pages whose text size can change; the base page adds nothing. */
    protected String injectTextSizeCallbacks(String html) {
        // Returns the html unchanged.
        return html;
    }

    /**
     * Factory hook, so a subclass can supply its own card.
     */
    protected ErrorCardVH createErrorCardVH(ViewGroup parent, View.OnClickListener onRefreshClicked, View.OnClickListener onDismissClicked) {
        return new ErrorCardVH(parent, onRefreshClicked, onDismissClicked);
    }

    protected void showErrorCard(ContentException ex) {
        // A layout without the container shows no card at all.
        if (mErrorCardContainer == null) return;
        // The card is made once and then reused; its refresh reruns the whole loadContent,
        // progress bar included.
        if (mErrorCardVH == null) {
            mErrorCardVH = createErrorCardVH(mErrorCardContainer, v -> loadContent(), v -> mErrorCardVH.hide());
        }
        mErrorCardVH.show(ex);
    }

    /**
     * The same drawable is returned for every error; it is null when there is no ReaderManager.
     */
    public Drawable getErrorIcon(BaseError error) {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        return readerManager != null ? readerManager.getImageManager().getErrorDrawable() : null;
    }

    public String translateException(BaseError error) {
        // A null error gives an empty message.
        return error != null ? error.getUserMsg(getContext()) : "";
    }

    public void showProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
    }

    /** Shows the progress bar, hiding the page's view meanwhile when asked. */
    public void showProgressBar(boolean hideContent) {
        // INVISIBLE rather than GONE keeps the container's space, so the layout does not shift
        // when it shows again.
        if (hideContent && mWebViewContainer != null) mWebViewContainer.setVisibility(View.INVISIBLE);
        showProgressBar();
    }

    public void hideProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        // Hiding the bar always shows the container again, which undoes showProgressBar(true).
        if (mWebViewContainer != null) mWebViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleAction(Action action) {
        // Consumes no action, leaving every action to the other observers.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shifts current into previous before recording the new orientation.
        mPreviousOrientation = mCurrentOrientation;
        mCurrentOrientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        // Stops queued posts from running after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null) readerManager.getActionManager().removeObserver(this);
        super.onDestroy();
    }
}
