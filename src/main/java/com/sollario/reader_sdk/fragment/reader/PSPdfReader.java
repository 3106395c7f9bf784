/*
 * Shows an edition's pages in a ViewPager2, one image per page. The arguments give the edition
 * guid, the content options and the page number to open, which is 1 when absent. setupComponents
 * fetches the edition through the content manager, fills mPages, moves to the page with that
 * number and sends EDITION_OPENED. Every selection, whether from the first jump or a swipe, goes
 * through showPage, which updates the page label and the bookmark button and sends PAGE_CHANGED.
 * The adapter decodes the downloaded file when there is one; otherwise it loads the endpoint's
 * page image by url.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.db.Converters;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The replica reader: an edition's pages one after another (arguments "edition_guid",
 * "content_options", "page_num"). A page shows its downloaded image, or the page image of the
 * pages server; the page renderer of the PDF library is not part of this build. The bookmark button
 * adds or removes the page in view from the bookmarks.
 */
public class PSPdfReader extends BaseFragment {

    /**
     * Used as the source of the actions this reader sends.
     */
    private static final String TAG = "PS_PSPdfReader";

    protected String mEditionGuid;
    protected ContentOptions mOptions;
    /**
     * A page number, matched against getPageNum(), not a position in the pager.
     */
    protected int mStartPage;
    protected PageCollection mEdition;
    /**
     * The adapter and showPage both index into this list, so pager positions are positions in it;
     * it is cleared and refilled on each delivery.
     */
    protected final List<BaseReaderPage> mPages = new ArrayList<>();
    protected ViewPager2 mPager;
    protected TextView mTitle;
    protected TextView mPageLabel;
    protected TextView mBookmark;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_pdf_reader;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mEditionGuid = args.getString("edition_guid");
        // Can be null; setupComponents then falls back to default ContentOptions.
        mOptions = Converters.fromStringToContentOptions(args.getString("content_options"));
        mStartPage = args.getInt("page_num", 1);
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mTitle = root.findViewById(R.id.ps_reader_title);
        mPageLabel = root.findViewById(R.id.ps_reader_pageLabel);
        mBookmark = root.findViewById(R.id.ps_reader_bookmark);
        mPager = root.findViewById(R.id.ps_reader_pager);
        mPager.setAdapter(new PageAdapter());
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        mBookmark.setOnClickListener(v -> toggleBookmark());
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        // Without a manager or a guid nothing is requested, and the pager stays empty.
        if (readerManager == null || TextUtils.isEmpty(mEditionGuid)) return;
        ContentOptions options = mOptions != null ? mOptions : new ContentOptions();
        readerManager.getContentManager().getEdition(mEditionGuid, options, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection edition) {
                // Deliveries that arrive after the fragment is detached are dropped.
                if (edition == null || !isAdded()) return;
                mEdition = edition;
                mPages.clear();
                mPages.addAll(edition.getPages());
                mTitle.setText(edition.getName());
                // The adapter is told about the new pages before setCurrentItem, so the pager
                // knows how many there are.
                mPager.getAdapter().notifyDataSetChanged();
                // The scan keeps the last match and leaves index at 0 when no page matches; with
                // pages numbered 1 to 12 and mStartPage 5, the index is 4.
                int index = 0;
                for (int i = 0; i < mPages.size(); i++) {
                    if (mPages.get(i).getPageNum() == mStartPage) index = i;
                }
                mPager.setCurrentItem(index, false);
                // Called directly so the label and bookmark are set even if selecting the item
                // triggers no page callback.
                showPage(index);
                Action opened = new Action(Action.ActionName.EDITION_OPENED, TAG);
                opened.addParam(Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
                opened.addParam(Action.ActionParam.EDITION_NAME, edition.getName());
                opened.addParam(Action.ActionParam.PUBLICATION_GUID, edition.getPublicationId());
                readerManager.getActionManager().notify(opened);
            }

            @Override
            public void failed(ContentException ex) {
                // The failure is only reported, and the pager keeps whatever it showed.
                ReaderManager.reportError(ex);
            }
        });
    }

    protected BaseReaderPage currentPage() {
        // Without a pager the index is -1, and the result is null.
        int index = mPager != null ? mPager.getCurrentItem() : -1;
        return index >= 0 && index < mPages.size() ? mPages.get(index) : null;
    }

    protected void showPage(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= mPages.size()) return;
        BaseReaderPage page = mPages.get(position);
        // For page 3 of a 24-page list, {PAGENUM} becomes 3 and {TOTALNUM} becomes 24; the total
        // is the list size, not the highest page number.
        mPageLabel.setText(getString(R.string.reader_edition_format_pagenumberlabel)
                .replace("{PAGENUM}", String.valueOf(page.getPageNum()))
                .replace("{TOTALNUM}", String.valueOf(mPages.size())));
        mBookmark.setSelected(page.isBookmarked());
        Action changed = new Action(Action.ActionName.PAGE_CHANGED, TAG);
        changed.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        changed.addParam(Action.ActionParam.PAGE_GUID, page.getId());
        changed.addParam(Action.ActionParam.IS_BOOKMARKED, page.isBookmarked());
        ReaderManagerInstance.getInstance().getActionManager().notify(changed);
    }

    protected void toggleBookmark() {
        final BaseReaderPage page = currentPage();
        if (page == null) return;
        // The page's current bookmark state is passed to the manager, which decides whether to add
        // or remove.
        ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(page, mEdition, page.isBookmarked(),
                new IContentManager.IContentListener<BaseReaderPage>() {
                    @Override
                    public void deliverContent(BaseReaderPage content) {
                        // The state is read from the page again after the manager has run, and the
                        // change is posted to the button's queue; it is skipped once the fragment
                        // is detached.
                        if (isAdded()) mBookmark.post(() -> mBookmark.setSelected(page.isBookmarked()));
                    }

                    @Override
                    public void failed(ContentException ex) {
                        ReaderManager.reportError(ex);
                    }
                });
    }

    /**
     * The pages: the downloaded image when there is one, the server's page image otherwise.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_fragment_image, parent, false);
            // ViewPager2 requires each page to fill the pager, so the inflated view is forced to
            // match its parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The root of the inflated layout is used as the ImageView.
            ImageView image = (ImageView) holder.itemView;
            BaseReaderPage page = mPages.get(position);
            String path = page.getFullPath();
            // Both the downloaded flag and an existing file are needed before the file is decoded.
            if (page.isDownloaded() && path != null && new File(path).isFile()) {
                image.setImageBitmap(BitmapFactory.decodeFile(path));
            } else {
                ReaderManager readerManager = ReaderManagerInstance.getInstance();
                // The image url is built from the page id, whether the page is encrypted, and its
                // last modified value.
                String url = readerManager.getEndpointManager()
                        .getPageJpgEndpoint(page.getId(), page.isEncrypted(), page.getLastModified()).toString();
                readerManager.getImageManager().loadImage(image, url);
            }
        }

        @Override
        public int getItemCount() {
            return mPages.size();
        }
    }
}
