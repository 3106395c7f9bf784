/*
 * Declares builders for the reader's server addresses, each returned as a Uri: configuration, page
 * XML, articles, media objects, editions and their zip, popup lists, init, edition listings by
 * count, year or months, page images and PDFs, templates, search and share links. Callers turn the
 * Uri into a string to download it.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;
import android.os.Bundle;
import com.sollario.reader_sdk.component.object.content.ArticlePage;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

/**
 * Builds the URLs of the reader's servers.
 */
public interface IEndpointManager {
    Uri getConfigEndpoint();
    Uri getConfigEndpoint(String pubGuid);
    Uri getConfigEndpoint(PageCollection edition);
    Uri getPXMLEndpoint(BaseReaderPage page, long lastModified);
    Uri getArticleEndpoint(PageCollection edition, ArticlePage article, long lastModified);
    Uri getMediaObjectsEndpoint(BaseReaderPage page, long lastModified);
    Uri getEditionEndpoint(PageCollection edition, long lastModified);
    Uri getEditionEndpoint(String editionGuid, long lastModified);
    Uri getEditionZipEndpoint(PageCollection edition, long lastModified);
    Uri getPopupListEndpoint(PageCollection edition);
    Uri getPopupListEndpoint(PageCollection edition, long lastModified);
    Uri getInitEndpoint();
    Uri getEditionsForPublicationEndpoint(ReaderPublication publication, int editionCount, boolean preview);
    Uri getEditionsForPublicationEndpoint(Bundle params);
    Uri getEditionsForYearEndpoint(ReaderPublication publication, String year, boolean preview);
    Uri getEditionsForYearEndpoint(Bundle params);
    Uri getEditionsForMonthsEndpoint(ReaderPublication publication, String date, boolean preview);
    Uri getEditionsForMonthsEndpoint(Bundle params);
    /**
     * PSEditionManager calls this for a page with no usable thumbnail, passing the page's id, its
     * isEncrypted flag and its last-modified value. It downloads the string form of the result as
     * that page's image. A page with a null id never reaches this call.
     */
    Uri getPageJpgEndpoint(String pageId, boolean isEncrypted, long lastModified);
    Uri getPageJpgEndpoint(String pageId, long lastModified);
    Uri getPageZeroEndpoint(String editionGuid);
    Uri getPdfEndpoint(BaseReaderPage psPage, long lastModified);
    Uri getPdfEndpoint(String edGuid, String pageId, long lastModified);
    Uri getPdfEndpoint(String edGuid, String pageId, boolean isEncrypted, long lastModified);
    Uri getImageEndpoint(String edGuid, String pageNum, String pguid, String height, long lastModified);
    Uri getImageByPguidEndpoint(String edGuid, String pguid, String height, long lastModified);
    Uri getImageByPnumEndpoint(String edGuid, String pageNum, String height, long lastModified);
    Uri getTemplateEditionEndpoint(String edGuid, int platformId);
    Uri getSearchEndpoint(String query, String guid, boolean isEditionSearch);
    Uri getShareLink(String editionGuid, int pageNumber);
    Uri getShareLink(String editionGuid, String pageNumber);
}
