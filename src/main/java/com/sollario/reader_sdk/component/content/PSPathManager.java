/*
 * Resolves the directory strings where reader content is stored, under two roots: a persistent one
 * from the application's files directory and a temporary one from its cache directory. Both roots
 * are set at construction and can be replaced through the setters. Content objects are sorted by
 * type into page or edition resolution, which picks a root from a boolean flag and appends the
 * publication and edition identifiers through buildPath. Any error during resolution is reported
 * through ReaderManager.reportError, and the method returns null instead of throwing.
 */
package com.sollario.reader_sdk.component.content;

import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.io.IOException;

public class PSPathManager extends BaseManager implements IPathManager
{
    private static final String TAG = PSPathManager.class.getSimpleName();

    private String mPersistentPath;
    private String mTempPath;

    /**
     * Resolves both roots to canonical paths. If either lookup throws, only the stack trace is
     * printed. mTempPath is assigned first, so a failure on the files directory leaves the temp
     * root set and the persistent root null.
     */
    public PSPathManager(IReaderManager readerManager)
    {
        super(readerManager);

        try
        {
            mTempPath = getDefaultCacheDir();
            mPersistentPath = getDefaultFilesDir();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private String getDefaultCacheDir() throws IOException
    {
        String localPath = mApplication.getCacheDir().getCanonicalPath();

        return localPath;
    }

    private String getDefaultFilesDir() throws IOException
    {
        String localPath = mApplication.getFilesDir().getCanonicalPath();

        return localPath;
    }

    /**
     * Joins the segments with "/" and always ends the result with a trailing slash. Null and empty
     * segments are skipped, so buildPath("/c", "p1", "", "e2") gives "/c/p1/e2/", and a call with
     * no segments gives "/c/". A null rootPath makes the StringBuilder constructor throw
     * NullPointerException.
     */
    @Override
    public String buildPath(String rootPath, String... path)
    {
        StringBuilder sb = new StringBuilder(rootPath);

        for(String curStr: path)
        {
            if(!TextUtils.isEmpty(curStr))
            {
                sb.append("/").append(curStr);
            }
        }

        sb.append("/");

        return sb.toString();
    }

    /**
     * Uses the persistent root when the content is bookmarked, downloaded or from a zip; otherwise
     * it uses the temp root. Content that is neither a BaseReaderPage nor a ReaderEdition yields
     * null.
     */
    @Override
    public String getCurrentPathForContent(IContent reader)
    {
        String path = null;

        if(reader != null)
        {
            try
            {
                if (reader instanceof BaseReaderPage)
                {
                    path = getPathForPage((BaseReaderPage) reader, reader.isBookmarked() || reader.isDownloaded() || reader.isFromZip());
                }
                else if (reader instanceof ReaderEdition)
                {
                    path = getPathForEdition((ReaderEdition) reader, reader.isBookmarked() || reader.isDownloaded() || reader.isFromZip());
                }
            }
            catch (Throwable t)
            {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }
        }
        return path;
    }

    /**
     * The segments are the publication id, then the edition GUID, under the root that isBookmarked
     * selects. A null collection, or any exception such as a null root, returns null.
     */
    @Override
    public String getPathForEdition(PageCollection collection, boolean isBookmarked)
    {
        if (collection != null)
        {
            try
            {
                if (isBookmarked)
                {
                    return getPersistentDirFor(collection.getPublicationId(), collection.getEditionGuid());
                }
                else
                {
                    return getTempDirFor(collection.getPublicationId(), collection.getEditionGuid());
                }
            }
            catch (Throwable t)
            {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }
        }
        return null;
    }

    /**
     * Same layout as getPathForEdition, but the publication segment comes from the page's
     * getPubGuid.
     */
    @Override
    public String getPathForPage(BaseReaderPage page, boolean isBookmarked)
    {
        if (page != null)
        {
            try
            {
                if (isBookmarked)
                {
                    return getPersistentDirFor(page.getPubGuid(), page.getEditionGuid());
                }
                else
                {
                    return getTempDirFor(page.getPubGuid(), page.getEditionGuid());
                }
            }
            catch (Throwable t)
            {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }
        }
        return null;
    }

    @Override
    public String getPersistentCacheDir()
    {
        return mPersistentPath;
    }

    /**
     * pathExtras is passed to buildPath unchanged, so null or empty extras are dropped from the
     * result.
     */
    @Override
    public String getPersistentDirFor(String... pathExtras)
    {
        return buildPath(getPersistentCacheDir(), pathExtras);
    }

    @Override
    public String getTempCacheDir()
    {
        return mTempPath;
    }

    @Override
    public String getTempDirFor(String... pathExtras)
    {
        return buildPath(getTempCacheDir(), pathExtras);
    }

    /**
     * Here the flag is true only when the content is neither bookmarked nor downloaded; isFromZip
     * is not consulted. So bookmarked or downloaded content resolves to the temp root, and other
     * content resolves to the persistent root. Non-page content is matched against PageCollection
     * here.
     */
    @Override
    public String getUpdatedPathForContent(IContent reader)
    {
        String path = null;

        if(reader != null)
        {
            try
            {
                if (reader instanceof BaseReaderPage)
                {
                    path = getPathForPage((BaseReaderPage) reader, !reader.isBookmarked() && !reader.isDownloaded());
                }
                else if (reader instanceof PageCollection)
                {
                    path = getPathForEdition((PageCollection) reader, !reader.isBookmarked() && !reader.isDownloaded());
                }
            }
            catch (Throwable t)
            {
                ContentException ex = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ex.setInternalException(t);
                ReaderManager.reportError(ex);
            }
        }
        return path;
    }

    /**
     * Later calls to getPersistentCacheDir and to every path builder use this value; paths
     * returned earlier are not changed.
     */
    @Override
    public void setPersistentPath(String path)
    {
        mPersistentPath = path;
    }

    @Override
    public void setTempPath(String path)
    {
        mTempPath = path;
    }
}
