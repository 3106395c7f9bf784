/*
 * Sets up a pager with an empty gallery adapter at once. It then asks the reader's content manager
 * for the feed at the intent's URL and parses the feed into an ImageGallery. The adapter is filled
 * only when that callback delivers a parsed gallery. Without a URL or a reader manager, nothing is
 * requested and the pager stays empty.
 */
package com.sollario.reader_sdk.activity.gallery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.gallery.ImageGalleryAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.gallery.ImageGallery;
import com.sollario.reader_sdk.component.parser.content.ImageGalleryParser;

/**
 * An image gallery (the feed of the intent's "arg_url"), one image a page.
 */
public class ImageGalleryActivity extends AppCompatActivity {

    private static final String TAG = "PS_ImageGalleryActivity";

    private ImageGalleryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_image_gallery);
        ViewPager pager = findViewById(R.id.ps_gallery_pager);
        // The adapter is attached before any content exists, so the pager starts with no pages
        // until deliverContent fills it.
        mAdapter = new ImageGalleryAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        String url = getIntent().getStringExtra("arg_url");
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (url == null || readerManager == null) return;
        readerManager.getContentManager().getFeed(url, new IContentManager.IContentListener<Feed>() {
            @Override
            public void deliverContent(Feed content) {
                // A null feed gives no gallery. Otherwise the parser receives the feed's raw
                // content string.
                ImageGallery gallery = content != null
                        ? readerManager.getParserManager().parse(new ImageGalleryParser(), content.getContent(), null) : null;
                // Results that arrive once the activity has begun finishing are dropped, so a
                // closing screen is not updated.
                if (gallery == null || isFinishing()) return;
                if (gallery.getTitle() != null) setTitle(gallery.getTitle());
                mAdapter.setImageGallery(gallery);
                // Both the gallery and its image list are handed over before notifyDataSetChanged
                // makes the pager rebuild its pages.
                mAdapter.setContents(gallery.getImages());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(ContentException ex) {
                // A failed fetch is only reported, and the pager stays empty.
                ReaderManager.reportError(ex);
            }
        });
    }
}
