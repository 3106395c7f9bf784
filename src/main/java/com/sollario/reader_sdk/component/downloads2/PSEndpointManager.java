/*
 * Builds every server address this reader needs as android.net.Uri values, using Uri.Builder over
 * the host and path constants declared below. Most methods are thin overloads that pull GUIDs,
 * page numbers or flags out of a page, edition or publication object and delegate to one builder
 * method. Each builder starts from a fresh Uri.Builder, appends path segments and then optional
 * query parameters, so calls share no mutable state except the static constants. A non-zero
 * lastModified is turned into the "lm" query parameter on most endpoints, and a few builders catch
 * failures and return null instead of throwing.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ArticlePage;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.util.PSUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PSEndpointManager extends BaseManager implements IEndpointManager {

    private static final String TAG = "PSEndpointManager";

    public static final String PARAM = "param";

    // A root-level URL
    public static String BASE_URL = "https://api.replica.sollario.com";
    /**
     * These constants are public static but not final, so any code can reassign them at runtime;
     * each builder reads them at call time, so a change redirects every URI built afterwards.
     */
    public static String BASE_URL_MOBILE = "https://mobile.sollario.com";
    public static String BASE_URL_EDITION = "https://edition.sollario.com";
    public static String BASE_URL_EDITION_UK = "http://edition.sollario-professional.co.uk";
    public static String BASE_URL_PAGES_MOBILE_HTTPS = "https://pages-mobile.sollario.com";
    public static String BASE_URL_PAGES_MOBILE_HTTP = "http://pages.mobile.cdn.sollario.com";
    public static String BASE_URL_PAGES_HTTPS = "https://pages.sollario.com";
    public static String BASE_URL_PAGES_HTTP = "http://pages.cdn.sollario.com";
    public static String BASE_URL_EP_PRODUCTION = "https://ep.prod.sollario.com";

    // Protocols
    public static String BASE_HTTPS = "https://";
    public static String BASE_HTTP = "http://";

    // Root-level URL segments
    public static String PUBLICATIONS_PATH = "publications";
    public static String PUBLICATION_PATH = "publication";
    public static String ARTICLES_PATH = "articles";
    public static String EDITION_PATH = "edition";
    public static String EDITIONS_PATH = "editions";
    public static String PAGES_PATH = "pages";
    public static String INIT_PATH = "init";
    public static String PUBLICATIONOPT_PATH = "publicationopt";
    public static String LIST_PATH = "list";
    public static String READER_PATH = "reader";
    public static String READER6_PATH = "reader6";
    public static String PRODUCTION_PATH = "production";
    public static String HTML5_PATH = "html5";

    // Parameters
    public static String GET_PXML = "get_pxml.aspx";
    public static String SEARCHJSON = "html5/searchjson.aspx";
    public static String GET_IMAGE = "get_image.aspx";
    public static String MONTH_PARAM = "month";
    public static String YEAR_PARAM = "year";
    public static String EDITION_COUNT = "maxnumber";
    public static String PREVIEW = "preview";
    /**
     * Shared cache-busting query key; builders add it only when the caller's lastModified is
     * non-zero, and its value comes from PSUtils.convertTimeStampToDate.
     */
    public static final String QUERY_LASTMODIFIED = "lm";

    // Page proxy
    public static String ZIP_PATH = "zip";
    public static String PAGE = "page";
    public static String PDF_EXT = ".pdf";
    /**
     * Used in place of the normal file name ("page" for images, the page id for PDFs) when a page
     * is encrypted.
     */
    public static String ENCRYPTED = "encrypted";

    // Media files
    public static String MEDIA_PATH = "media";

    // Screenshots
    public static String JPG_EXT = ".jpg";

    // Endpoint PRODUCTION
    public static String EP_EDITION_PATH = "edition";
    public static String EP_PRODUCTION_PATH = "prod";
    public static String EP_FULL_PATH = "fulls3";
    public static String EP_PLATFORM_PATH = "platform";

    public static String ZONES_PATH = "zones";

    public PSEndpointManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Returns a new builder on each call, so callers can append segments without affecting one
     * another; Uri.decode undoes any percent-escapes in the constant before parsing.
     */
    public Uri.Builder getBaseUrl() {
        return Uri.parse(Uri.decode(BASE_URL)).buildUpon();
    }

    @Override
    public Uri getConfigEndpoint() {
        // Reads the config address from an app string resource through the singleton's application
        // context, so the singleton must be initialised before this is called.
        return Uri.parse(ReaderManagerInstance.getInstance().getApplicationContext().getString(R.string.urls_endPoints_config));
    }

    @Override
    public Uri getConfigEndpoint(String pubGuid) {
        // Returns the same URI as the no-argument overload; the publication GUID does not change
        // the address.
        return getConfigEndpoint();
    }

    @Override
    public Uri getConfigEndpoint(PageCollection edition) {
        // The edition argument is likewise not used in building the address.
        return getConfigEndpoint();
    }

    @Override
    public Uri getPXMLEndpoint(BaseReaderPage page, long lastModified) {
        Uri uri = null;
        // Anything thrown while building, such as a null page, is printed and the method returns
        // null instead of propagating.
        try {
            Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_EDITION)).buildUpon()
                    .appendPath(READER6_PATH)
                    .appendPath(GET_PXML)
                    .appendQueryParameter("edid", page.getEditionGuid())
                    .appendQueryParameter("pnum", String.valueOf(page.getPageNum()));

            // For example, with edition GUID E, page 3 and lastModified 0 the result is
            // reader6/get_pxml.aspx?edid=E&pnum=3 on the edition host, with no lm parameter.
            if (lastModified != 0) {
                builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
            }

            uri = builder.build();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return uri;
    }

    @Override
    public Uri getArticleEndpoint(PageCollection edition, ArticlePage article, long lastModified) {
        return null;
    }

    @Override
    public Uri getMediaObjectsEndpoint(BaseReaderPage page, long lastModified) {
        return null;
    }

    /**
     * GET /edition/{EditionID}/pages
     */
    @Override
    public Uri getEditionEndpoint(PageCollection edition, long lastModified) {
        // Delegates using only the edition's GUID, producing edition/{guid}/pages under the API
        // base URL.
        return getEditionEndpoint(edition.getEditionGuid(), lastModified);
    }

    @Override
    public Uri getEditionEndpoint(String editionGuid, long lastModified) {
        Uri.Builder builder =
                getBaseUrl()
                        .appendPath(EDITION_PATH)
                        .appendPath(editionGuid)
                        .appendPath(PAGES_PATH);

        // A zero timestamp means "no cache marker"; any other value adds lm.
        if (lastModified != 0) {
            builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
        }

        return builder.build();
    }

    @Override
    public Uri getEditionZipEndpoint(final PageCollection edition, final long lastModified) {
        return getEditionZipEndpoint(edition.getPublicationId(), edition.getEditionGuid(), lastModified);
    }

    public Uri getEditionZipEndpoint(String pubGuid, String edGuid, final long lastModified) {
        // Parses the pages host without Uri.decode; the archive name is the edition GUID plus
        // "_and.zip", e.g. SDKZipsV2/P/E_and.zip for publication P and edition E.
        Uri.Builder builder = Uri.parse(BASE_URL_PAGES_HTTPS).buildUpon()
                .appendPath("SDKZipsV2")
                .appendPath(pubGuid)
                .appendPath(edGuid + "_and.zip");

        if (lastModified != 0) {
            builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
        }

        return builder.build();
    }

    @Override
    public Uri getPopupListEndpoint(PageCollection edition) {
        // Uses the edition's own last-modified value, so the lm parameter follows the edition's
        // stored timestamp.
        final long lastModified = edition.getLastModified();
        return getPopupListEndpoint(edition, lastModified);
    }

    @Override
    public Uri getPopupListEndpoint(final PageCollection edition, final long lastModified) {
        // Builds edition/{guid}/articles under the API base URL.
        final Uri.Builder builder = getBaseUrl()
                .appendPath(EDITION_PATH)
                .appendPath(edition.getEditionGuid())
                .appendPath(ARTICLES_PATH);
        if (lastModified != 0L) {
            builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
        }

        return builder.build();
    }

    @Override
    public Uri getInitEndpoint() {
        // Uses a fixed versioned API root rather than any of the host constants, so reassigning
        // BASE_URL does not move this endpoint.
        Uri.Builder uri =
                Uri.parse("https://api.sollario.com/v1")
                        .buildUpon()
                        .appendPath(INIT_PATH);

        return uri.build();
    }

    @Override
    public Uri getEditionsForPublicationEndpoint(ReaderPublication publication, int editionCount, boolean preview) {
        // Packs the arguments into a Bundle under the same keys the Bundle overload reads, so both
        // entry points share one builder.
        Bundle params = new Bundle();
        params.putString("pub_guid", publication.getId());
        params.putInt(EDITION_COUNT, editionCount);
        params.putBoolean(PREVIEW, preview);

        return getEditionsForPublicationEndpoint(params);
    }

    @Override
    public Uri getEditionsForPublicationEndpoint(Bundle params) {
        Uri.Builder builder = getBaseUrl()
                .appendPath(PUBLICATION_PATH)
                .appendPath(params.getString("pub_guid"))
                .appendPath(EDITIONS_PATH)
                .appendPath(LIST_PATH);
        // The count is sent only when the key exists and is at least zero: editionCount -1 omits
        // maxnumber, while 0 sends maxnumber=0.
        if (params.containsKey(EDITION_COUNT) && params.getInt(EDITION_COUNT) > -1) {
            builder.appendQueryParameter(EDITION_COUNT, String.valueOf(params.getInt(EDITION_COUNT)));
        }

        return builder.build();

    }

    @Override
    public Uri getEditionsForYearEndpoint(ReaderPublication publication, String year, boolean preview) {
        Bundle params = new Bundle();
        params.putString("pub_guid", publication.getId());
        params.putString(YEAR_PARAM, year);
        params.putBoolean(PREVIEW, preview);

        return getEditionsForYearEndpoint(params);

    }

    @Override
    public Uri getEditionsForYearEndpoint(Bundle params) {
        // Same publication/{guid}/editions/list path as the count and month variants; only the
        // query parameter differs.
        Uri.Builder builder = getBaseUrl()
                .appendPath(PUBLICATION_PATH)
                .appendPath(params.getString("pub_guid"))
                .appendPath(EDITIONS_PATH)
                .appendPath(LIST_PATH);
        // The year string is passed through unchanged; if the key is absent the plain list URI is
        // returned.
        if (params.containsKey(YEAR_PARAM)) {
            builder.appendQueryParameter(YEAR_PARAM, params.getString(YEAR_PARAM));
        }
        return builder.build();
    }

    @Override
    public Uri getEditionsForMonthsEndpoint(ReaderPublication publication, String date, boolean preview) {
        Bundle params = new Bundle();
        params.putString("pub_guid", publication.getId());
        // The date string is stored under the month key, which is the only entry the Bundle
        // overload reads.
        params.putString(MONTH_PARAM, date);
        params.putBoolean(PREVIEW, preview);
        params.putString("date", date);
        return getEditionsForMonthsEndpoint(params);
    }

    @Override
    public Uri getEditionsForMonthsEndpoint(Bundle params) {
        Uri.Builder builder = getBaseUrl()
                .appendPath(PUBLICATION_PATH)
                .appendPath(params.getString("pub_guid"))
                .appendPath(EDITIONS_PATH)
                .appendPath(LIST_PATH);
        // Sends month={value} only when the key is present.
        if (params.containsKey(MONTH_PARAM)) {
            builder.appendQueryParameter(MONTH_PARAM, params.getString(MONTH_PARAM));
        }

        return builder.build();
    }

    public Uri getPageJpgEndpoint(String pageId, Size size) {
        // Delegates with lastModified 0, so the result never carries an lm parameter; the size
        // argument does not affect the address.
        return getPageJpgEndpoint(pageId, 0);
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, boolean isEncrypted, long lastModified) {
        Uri uri = null;
        try {
            // Encrypted pages are fetched as encrypted.jpg, others as page.jpg.
            final String paramResourceName = isEncrypted ? ENCRYPTED : PAGE;

            // The first two characters of the page id become two directory levels, e.g. page id
            // "ab12" gives /a/b/ab12/page.jpg; an id shorter than two characters makes substring
            // throw, which the catch turns into a null result.
            Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_PAGES_HTTPS)).buildUpon()
                    .appendPath(pageId.substring(0, 1))
                    .appendPath(pageId.substring(1, 2))
                    .appendPath(pageId)
                    .appendPath(paramResourceName + JPG_EXT);

            // Last-Modified (Cache)
            if (lastModified != 0) {
                builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
            }

            uri = builder.build();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return uri;
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId, long lastModified) {
        return getPageJpgEndpoint(pageId, false, lastModified);
    }

    @Override
    public Uri getPageZeroEndpoint(String editionGuid) {
        // Builds edition_contents_ios.aspx?editionguid={guid} on the mobile host.
        try {
            Uri.Builder builder =
                    Uri.parse(Uri.decode(BASE_URL_MOBILE)).buildUpon()
                            .appendPath("edition_contents_ios.aspx")
                            .appendQueryParameter("editionguid", editionGuid);

            return builder.build();

        } catch (Exception e) {
            // Failures are wrapped in a ContentException and reported through ReaderManager's
            // static reportError before null is returned.
            ContentException mance = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            ReaderManagerInstance.getInstance();
            ReaderManager.reportError(mance);
            return null;
        }
    }

    @Override
    public Uri getPdfEndpoint(BaseReaderPage psPage, long lastModified) {
        // Takes the encrypted flag from the page itself, unlike the string overload below, which
        // always asks for the plain file.
        return getPdfEndpoint(psPage.getEditionGuid(), psPage.getPageId(), psPage.isEncrypted(), lastModified);
    }

    @Override
    public Uri getPdfEndpoint(String edGuid, String pageId, long lastModified) {
        return getPdfEndpoint(edGuid, pageId, false, lastModified);
    }

    @Override
    public Uri getPdfEndpoint(String edGuid, String pageId, boolean isEncrypted, long lastModified) {
        // An encrypted page's file is always named encrypted.pdf; a plain page's file is named
        // after its page id.
        final String paramPageNum = isEncrypted ? ENCRYPTED : pageId;

        Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_PAGES_MOBILE_HTTPS)).buildUpon();

        // Encrypted pages get an extra page-id directory, so page id 7 in edition E gives
        // zip/E/pages/7/encrypted.pdf, while the plain case gives zip/E/pages/7.pdf.
        if (isEncrypted) {
            builder = builder.appendPath(ZIP_PATH)
                    .appendPath(edGuid)
                    .appendPath(PAGES_PATH)
                    .appendPath(pageId);
        } else {
            builder = builder.appendPath(ZIP_PATH)
                    .appendPath(edGuid)
                    .appendPath(PAGES_PATH);
        }

        if (lastModified != 0) {
            builder = builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
        }

        // Appended after the query parameter, but Uri.Builder keeps path and query separately, so
        // this segment still ends up in the path before "?lm=".
        builder = builder.appendPath(paramPageNum + PDF_EXT);

        return builder.build();
    }

    @Override
    public Uri getImageEndpoint(String edGuid, String pageNum, String pguid, String height, long lastModified) {
        Uri.Builder builder =
                Uri.parse(BASE_URL_EDITION).buildUpon().appendPath(GET_IMAGE);

        // Height and edition id are always sent; page number and page GUID are optional selectors.
        builder = builder.appendQueryParameter("h", height)
                .appendQueryParameter("eid", edGuid);

        // TextUtils.isEmpty treats null as empty, so the null passed by the two wrapper methods
        // below simply omits that parameter.
        if (!TextUtils.isEmpty(pageNum))
            builder = builder.appendQueryParameter("pnum", pageNum);

        if (!TextUtils.isEmpty(pguid))
            builder = builder.appendQueryParameter("pguid", pguid);

        if (lastModified != 0) {
            builder = builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
        }

        return builder.build();
    }

    @Override
    public Uri getImageByPguidEndpoint(String edGuid, String pguid, String height, long lastModified) {
        // Selects the image by page GUID only; the page number is left out of the query.
        return getImageEndpoint(edGuid, null, pguid, height, lastModified);
    }

    @Override
    public Uri getImageByPnumEndpoint(String edGuid, String pageNum, String height, long lastModified) {
        // Selects the image by page number only.
        return getImageEndpoint(edGuid, pageNum, null, height, lastModified);
    }

    public Uri getMediaFileEndpoint(final MediaObject mediaObject, final long lastModified) {
        Uri uri = null;

        try {
            // A null or empty file name skips all building and returns null without reporting an
            // error.
            final String fileArg = mediaObject.getFile();
            if (!TextUtils.isEmpty(fileArg)) {
                // A value that already starts with "http" is treated as a complete address and
                // used as it stands, with no lm parameter.
                if (fileArg.startsWith("http")) {
                    uri = Uri.parse(fileArg);
                } else {
                    // A null source, or one of the known SollaRio media hosts, is served from
                    // BASE_URL_PAGES_HTTPS under /media. Any other source is used as the base URL
                    // as it stands.
                    final String mediaHost = mediaObject.getSource();
                    final Uri baseUri;
                    // Known SollaRio media hosts (or no host) are served from the pages CDN
                    if (mediaHost == null || (
                            mediaHost.contains("media.cdn.sollario.com")
                                    || mediaHost.contains("media.sollario.com")
                                    || mediaHost.contains("source.sollario.com"))) {
                        baseUri = Uri.parse(BASE_URL_PAGES_HTTPS).buildUpon().appendPath(MEDIA_PATH).build();
                    } else {
                        baseUri = Uri.parse(mediaHost);
                    }

                    Uri.Builder builder = baseUri.buildUpon();

                    // The first two characters of the file name become directory levels, e.g. file
                    // "xy9" gives /x/y/xy9.mp4 for a video; a one-character name throws here and
                    // is reported through the catch below.
                    builder = builder
                            .appendPath(String.valueOf(fileArg.charAt(0)))
                            .appendPath(String.valueOf(fileArg.charAt(1)));

                    // Videos always get ".mp4" whatever their stored extension; other media get
                    // "." plus their extension, or no suffix when the extension is empty.
                    if ("VIDEO".equalsIgnoreCase(mediaObject.getMediaType())) {
                        builder = builder.appendPath(fileArg + ".mp4");
                    } else {
                        builder = builder.appendPath(fileArg + (TextUtils.isEmpty(mediaObject.getFileExt()) ? "" : "." + mediaObject.getFileExt()));
                    }

                    if (lastModified != 0) {
                        builder = builder.appendQueryParameter(QUERY_LASTMODIFIED, PSUtils.convertTimeStampToDate(lastModified));
                    }

                    uri = builder.build();
                }
            }
        } catch (Throwable t) {
            // The failure is attached as the internal exception and reported, and the method then
            // returns null.
            ContentException cme = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            cme.setInternalException(t);
            ReaderManager.reportError(cme);
        }

        return uri;
    }

    @Override
    public Uri getTemplateEditionEndpoint(String edGuid, int platformId) {
        // Builds prod/edition/{guid}/fulls3/platform/{id}; the platform id is written as a decimal
        // string and no lm parameter is added.
        final Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_EP_PRODUCTION)).buildUpon()
                .appendPath(EP_PRODUCTION_PATH)
                .appendPath(EP_EDITION_PATH)
                .appendPath(edGuid)
                .appendPath(EP_FULL_PATH)
                .appendPath(EP_PLATFORM_PATH)
                .appendPath(Integer.toString(platformId));

        return builder.build();
    }

    @Override
    public Uri getSearchEndpoint(String query, String guid, boolean isEditionSearch) {
        Uri.Builder builder =
                Uri.parse(BASE_URL_EDITION).buildUpon().appendPath(SEARCHJSON);

        // The t parameter is "e" for an edition-wide search and "p" otherwise; the GUID is always
        // sent as eid.
        builder = builder.appendQueryParameter("q", query)
                .appendQueryParameter("t", isEditionSearch ? "e" : "p")
                .appendQueryParameter("eid", guid);

        Uri uri = builder.build();

        return uri;
    }

    @Override
    public Uri getShareLink(String editionGuid, int pageNumber) {
        // Converts the page number with String.valueOf, so page 5 becomes pnum=5 in the string
        // overload.
        return getShareLink(editionGuid, String.valueOf(pageNumber));
    }

    @Override
    public Uri getShareLink(String editionGuid, String pageNumber) {
        // Builds html5/reader/production/default.aspx?edid={guid}&pnum={page} on the edition host.
        Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_EDITION)).buildUpon()
                .appendPath(HTML5_PATH)
                .appendPath(READER_PATH)
                .appendPath(PRODUCTION_PATH)
                .appendPath("default.aspx")
                .appendQueryParameter("edid", editionGuid)
                .appendQueryParameter("pnum", pageNumber);

        return builder.build();
    }

    public Uri getZonesEndpoint(final String guid, final Date date) {
        // Uses its own fixed API host rather than the constants, with the path
        // publications/{guid}/zones.
        Uri.Builder builder = Uri.parse(Uri.decode("https://api.core.sollario.com")).buildUpon()
                .appendPath(PUBLICATIONS_PATH)
                .appendPath(guid)
                .appendPath(ZONES_PATH);

        if (date != null) {
            // A new formatter is made on each call so no SimpleDateFormat instance is shared
            // across threads; Locale.US keeps the digits ASCII on any device, so a date gives e.g.
            // date=2020-01-31, and a null date omits the parameter.
            builder = builder
                    .appendQueryParameter("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        }

        return builder.build();
    }
}
