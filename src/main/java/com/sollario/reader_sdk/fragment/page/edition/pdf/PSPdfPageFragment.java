/*
 * setupComponents registers the fragment as an action observer and then lets the base class call
 * loadContent. loadContent shows the progress bar and calls loadPageContent with the fragment
 * itself as the listener. loadPageContent picks the page through pageToShow and decodes the
 * downloaded file when it is on disk; otherwise it downloads image bytes from imageUrlFor and
 * decodes those. The bitmap goes to the PDF view, and deliverContent or failed then ends the
 * progress bar and hides or shows the error text. onDestroy removes the observer added at setup.
 */
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pdftron.pdf.PDFViewCtrl;
import com.sollario.downloads.components.BaseError;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.fragment.page.PageFragment;

import java.io.File;

/**
 * A page of an edition in the pager: the page is loaded (loadPageContent) and shown in the PDF
 * view, with a progress bar while it loads and an error icon and message when it fails. The page
 * is shown from its downloaded image, its thumbnail, or the page image of the pages server.
 */
public class PSPdfPageFragment extends PageFragment implements IActionListener, IContentManager.IContentListener<PageGroup> {

    /**
     * Used as the source name of the ContentExceptions this fragment creates.
     */
    private static final String TAG = "PS_PSPdfPageFragment";

    protected PDFViewCtrl mPdfViewCtrl;
    protected ProgressBar mProgressBar;
    protected TextView mErrorText;
    /**
     * Read once in setupViews, so a subclass must set it before the view is created for it to take
     * effect.
     */
    protected boolean mDoubleTapEnable = true;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_pdf_page;
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mPdfViewCtrl = root.findViewById(R.id.ps_pdf_view);
        mPdfViewCtrl.setAllowDoubleTapZoom(mDoubleTapEnable);
        mProgressBar = root.findViewById(R.id.ps_pdf_progress);
        mErrorText = root.findViewById(R.id.ps_pdf_error);
    }

    @Override
    protected void setupComponents() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Registration happens before super.setupComponents, which may start loadContent right
        // away, so the fragment is already observing when loading begins.
        if (readerManager != null) {
            readerManager.getActionManager().addObserver(this);
            readerManager.getActionManager().enableObserver(this);
        }
        super.setupComponents();
    }

    @Override
    protected void loadContent() {
        showProgressBar();
        // Passing this fragment as the listener routes the result to deliverContent or failed
        // below, and both of them hide the progress bar.
        loadPageContent(mContent, this);
    }

    /**
     * The page type this fragment shows.
     */
    public String getPageTypeDef() {
        return "pdf";
    }

    public String getContentType() {
        return "pdf";
    }

    /**
     * The group's page to show: its left page, else its right one.
     */
    protected BaseReaderPage pageToShow(PageGroup group) {
        return group != null ? group.getPage() : null;
    }

    protected String imageUrlFor(BaseReaderPage page) {
        // A non-empty thumbnail URL of a ReaderPage is used first. Any other page gets the pages
        // endpoint built from its id, encryption flag and last-modified value.
        if (page instanceof ReaderPage && !TextUtils.isEmpty(((ReaderPage) page).getThumbnailUrl())) {
            return ((ReaderPage) page).getThumbnailUrl();
        }
        return ReaderManagerInstance.getInstance().getEndpointManager()
                .getPageJpgEndpoint(page.getId(), page.isEncrypted(), page.getLastModified()).toString();
    }

    /**
     * Loads the group's page into the view and tells the listener.
     */
    public void loadPageContent(final PageGroup group, final IContentManager.IContentListener<PageGroup> listener) {
        final BaseReaderPage page = pageToShow(group);
        // A missing page or a missing reader fails with FILE_NOT_FOUND and no download is tried.
        if (page == null || ReaderManagerInstance.getInstance() == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.FILE_NOT_FOUND, TAG));
            return;
        }
        String path = page.getFullPath();
        // The local file is used only when the page is marked downloaded and its path names an
        // existing file. If decoding returns null, the code falls through to the download below.
        if (page.isDownloaded() && path != null && new File(path).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                show(bitmap);
                if (listener != null) listener.deliverContent(group);
                return;
            }
        }
        ReaderManagerInstance.getInstance().getImageManager().downloadImage(getContext(), imageUrlFor(page),
                new IContentManager.IContentListener<ByteContent>() {
                    @Override
                    public void deliverContent(ByteContent content) {
                        byte[] data = content != null ? content.getContent() : null;
                        Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                        // Null content, null bytes or bytes that do not decode all end in a
                        // PARSE_ERROR failure through this callback's failed.
                        if (bitmap == null) {
                            failed(new ContentException(ContentException.Reason.PARSE_ERROR, TAG));
                            return;
                        }
                        show(bitmap);
                        if (listener != null) listener.deliverContent(group);
                    }

                    @Override
                    public void failed(ContentException ex) {
                        if (listener != null) listener.failed(ex);
                    }
                });
    }

    private void show(Bitmap bitmap) {
        if (mPdfViewCtrl != null) mPdfViewCtrl.setImageBitmap(bitmap);
    }

    @Override
    public void deliverContent(PageGroup content) {
        hideProgressBar();
        // Clears an error message left from an earlier failed load, so a retry that succeeds shows
        // only the page.
        if (mErrorText != null) mErrorText.setVisibility(View.GONE);
    }

    @Override
    public void failed(ContentException ex) {
        hideProgressBar();
        // The error is reported even when the fragment is no longer added. The message and icon
        // are set only while it is added, because they need its context.
        onContentException(ex);
        if (mErrorText != null && isAdded()) {
            // A null exception is shown as the generic EXCEPTION reason.
            BaseError reason = ex != null ? ex.getReason() : ContentException.Reason.EXCEPTION;
            mErrorText.setText(translateException(reason));
            mErrorText.setCompoundDrawablesWithIntrinsicBounds(null, getErrorIcon(reason), null, null);
            mErrorText.setVisibility(View.VISIBLE);
        }
    }

    public Drawable getErrorIcon(BaseError error) {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // The error argument is not used: every error gets the image manager's error drawable, or
        // null when the reader is not started.
        return readerManager != null ? readerManager.getImageManager().getErrorDrawable() : null;
    }

    public String translateException(BaseError error) {
        // Empty text when there is no error. Otherwise it is the error's message for the user, in
        // this fragment's context.
        return error != null ? error.getUserMsg(getContext()) : "";
    }

    public void showProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean handleAction(Action action) {
        // Every action answers false here, and nothing is done with it.
        return false;
    }

    @Override
    public void onDestroy() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Undoes the addObserver from setupComponents before the fragment goes away.
        if (readerManager != null) readerManager.getActionManager().removeObserver(this);
        super.onDestroy();
    }
}
