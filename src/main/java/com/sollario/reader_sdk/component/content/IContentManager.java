/*
 * Declares the reader's content service. It covers network fetches of the config, feeds, raw
 * bytes, zips, publications and editions. It also covers reads and writes of editions, pages,
 * template articles, sections and pullouts in the content database. Single results come through
 * IContentListener and lists through IContentListListener, each answering with deliverContent or
 * failed. Zip downloads also report progress through IContentProgressListener. The LiveData reads
 * return at once instead of calling back.
 */
package com.sollario.reader_sdk.component.content;

import androidx.lifecycle.LiveData;

import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.component.object.content.ZipContent;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;
import com.sollario.utilities.Listeners;

import java.util.List;

/**
 * The reader's content: fetched from its servers (config, feeds, publications, editions, zips),
 * cached, and kept in the content database (editions, pages, bookmarks, template articles).
 * Results arrive on the listeners, on the main thread.
 */
public interface IContentManager {

    /**
     * Gets one piece of content, or the reason it failed.
     */
    interface IContentListener<T> {
        /**
         * Called with the result. PSContentManager may pass null here, as getPageFromDb does when
         * no table has the page.
         */
        void deliverContent(T content);

        /**
         * Called instead of deliverContent, with the reason.
         */
        void failed(ContentException ex);
    }

    /**
     * Gets a list of content, or the reason it failed.
     */
    interface IContentListListener<T> {
        /**
         * Same shape as IContentListener, used for list results.
         */
        void deliverContent(T content);

        void failed(ContentException ex);
    }

    /**
     * Gets content, and the progress of its download on the way.
     */
    interface IContentProgressListener<T> extends IContentListener<T> {
        /**
         * Progress in percent for the URL. PSContentManager sends only 0 with DOWNLOADING before
         * fetching, and 100 with COMPLETED once the file is written.
         */
        void progressUpdate(String url, int progress, PSEditionManager.PSDownloadState state);
    }

    /**
     * PSContentManager asks the config endpoint first and falls back to the named asset file on a
     * failed request or bad JSON.
     */
    void getConfig(String configName, IContentListener<PSConfig> listener);

    void cacheConfigResources(PSConfig config, Listeners.CompleteFailedListener listener);

    void getFeed(String url, IContentListener<Feed> listener);

    void getFeed(String url, ContentOptions options, IContentListener<Feed> listener);

    void getBytesFromUrl(String url, ContentOptions options, IContentListener<ByteContent> listener);

    /**
     * The zip is saved to the options' requestedPath, which is then rewritten as a file URI of the
     * saved zip.
     */
    void getZip(String url, ContentOptions options, IContentProgressListener<ZipContent> listener);

    /**
     * The id is the one PSContentManager gives a downloaded zip: the absolute value of its path's
     * hash.
     */
    void deleteTempZip(long zipId, IContentListener<Boolean> listener);

    void getPublication(ContentOptions options, IContentListener<ReaderPublication> listener);

    void getEdition(String editionGuid, String pageType, IContentListener<PageCollection> listener);

    void getEdition(String editionGuid, ContentOptions options, IContentListener<PageCollection> listener);

    /** The edition with the default options. */
    default void getEdition(String editionGuid, IContentListener<PageCollection> listener) {
        // A fresh ContentOptions means prefer_cache, no page type and no requested folder.
        getEdition(editionGuid, new ContentOptions(), listener);
    }

    void insertEdition(PageCollection edition, IContentListener<PageCollection> listener);

    void updateEdition(PageCollection edition, IContentListener<PageCollection> listener);

    /**
     * The delete methods answer with the editions they handled. PSContentManager keeps bookmarked
     * pages and their edition row.
     */
    void deleteEditionsByGuid(List<String> editionGuids, IContentListListener<List<PageCollection>> listener);

    void deleteAllEditions(IContentListListener<List<PageCollection>> listener, ContentOptions options);

    void deleteCachedEditions(IContentListListener<List<PageCollection>> listener);

    /**
     * PSContentManager drops every cached file whose URL contains the given guid, so those files
     * are fetched again.
     */
    void removeEditionHashesForPageType(String editionGuid);

    /**
     * The overloads narrow by guid list and/or download state. A null Boolean means either state,
     * and the options can select the template tables.
     */
    void getEditionListFromDb(boolean isDownloaded, IContentListListener<List<PageCollection>> listener);

    void getEditionListFromDb(List<String> editionGuids, IContentListListener<List<PageCollection>> listener);

    void getEditionListFromDb(List<String> editionGuids, Boolean isDownloaded, IContentListListener<List<PageCollection>> listener);

    void getEditionListFromDb(List<String> editionGuids, Boolean isDownloaded, IContentListListener<List<PageCollection>> listener, ContentOptions options);

    void getFirstPageList(List<String> editionGuids, ContentOptions options, IContentListListener<List<BaseReaderPage>> listener);

    void getPageListFromDb(List<String> pageGuids, ContentOptions options, IContentListListener<List<BaseReaderPage>> listener);

    void getPageListFromDb(String editionGuid, ContentOptions options, IContentListListener<List<BaseReaderPage>> listener);

    void getPageFromDb(String editionGuid, String pageGuid, IContentListener<BaseReaderPage> listener);

    /**
     * Inserts the page, or replaces the stored row, in the table that matches the page's class.
     */
    void updatePage(BaseReaderPage page, IContentListener<BaseReaderPage> listener);

    /**
     * These return the DAO's LiveData directly; the first two read only the reader page table.
     */
    LiveData<List<BaseReaderPage>> getLivePageListFromDb(boolean isBookmarked);

    LiveData<List<BaseReaderPage>> getLivePageListFromDb(String editionGuid, boolean isBookmarked);

    /**
     * PSContentManager reads the middle argument as a page type and uses the template table for
     * "template".
     */
    LiveData<List<BaseReaderPage>> getLivePageListFromDb(String editionGuid, String pageGuid, boolean isBookmarked);

    LiveData<List<BaseReaderPage>> getLivePageListFromDb2(String pageType, boolean isBookmarked);

    void getTemplateArticlesFromDb(List<String> articleGuids, ContentOptions options, IContentListListener<List<TemplateArticle>> listener);

    void getTemplateSectionsFromDb(String editionGuid, ContentOptions options, IContentListListener<List<IContent>> listener);

    void getTemplatePulloutsFromDb(String editionGuid, ContentOptions options, IContentListListener<List<IContent>> listener);

    /**
     * isEditionSearch chooses between searching one edition and searching the publication; guid
     * names whichever is searched.
     */
    void getSearchResults(String query, String guid, boolean isEditionSearch, IContentListListener<List<SearchResult>> listener);
}
