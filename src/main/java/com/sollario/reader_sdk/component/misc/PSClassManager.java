/*
 * Keeps the class the reader uses for each screen or component, so that a host can substitute its
 * own class and keep that choice across restarts. Each setter updates a field and writes the class
 * name under a fixed key in the "system_preferences" store. The constructor reads those keys back
 * with Class.forName before any getter runs. Three getters (popups, reader activity, reader) fall
 * back to built-in defaults when nothing is set, while the others return null. Request codes live
 * only in an in-memory map and are not persisted, and errors are caught and passed to
 * ReaderManager.reportError rather than thrown to callers.
 */
package com.sollario.reader_sdk.component.misc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.reader.PSPdfReader;
import com.sollario.reader_sdk.fragment.reader.PSPopupReader;

import java.util.HashMap;

public class PSClassManager extends BaseManager implements IClassManager {
    private static final String TAG = PSClassManager.class.getSimpleName();

    private Class mArchiveClass;
    private Class mBookmarksClass;
    /**
     * Request codes keyed by caller-chosen strings; filled only by setClassRequestCode and never
     * written to preferences.
     */
    private HashMap<String, Integer> mClassRequestCodes;
    private Class mDownloadsClass;
    private Class mPageBrowserClass;
    private Class mPopupActivityClass;
    private Class mPopupsClass;
    private Class mReaderActivityClass;
    private Class mReaderClass;
    private Class mSavedPopupsClass;
    private Class mSearchClass;


    //region Publics

    public PSClassManager(final IReaderManager readerManager) {
        super(readerManager);

        try {

            // The map is created before anything is loaded, so a failure while reading preferences
            // cannot leave it null; if it were null, both request-code methods would do nothing
            // and getClassRequestCode would return -1.
            mClassRequestCodes = new HashMap<>();
            // Saved choices are restored once per instance; after that, setters overwrite the
            // fields and preferences directly.
            checkForRecordedClasses();

        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    //endregion Publics

    //region Privates

    @SuppressWarnings("rawtypes")
    private void checkForRecordedClasses(){
        try {
            // Each key is read in turn. A null result (no entry, the null marker or a failed load)
            // leaves the field untouched, so it stays null and the lazy defaults in
            // getPopupsClass, getReaderActivityClass and getReaderClass still apply.
            Class recorded = null;

            recorded = getRecordedClass("class_archivecls");
            if (recorded != null) mArchiveClass = recorded;

            recorded = getRecordedClass("class_bookmarkscls");
            if (recorded != null) mBookmarksClass = recorded;

            recorded = getRecordedClass("class_downloadscls");
            if (recorded != null) mDownloadsClass = recorded;

            recorded = getRecordedClass("class_popupcontainercls");
            if (recorded != null) mPopupActivityClass = recorded;

            recorded = getRecordedClass("class_savedpopupscls");
            if (recorded != null) mSavedPopupsClass = recorded;

            recorded = getRecordedClass("class_searchcls");
            if (recorded != null) mSearchClass = recorded;

            recorded = getRecordedClass("class_pagebrowsercls");
            if (recorded != null) mPageBrowserClass = recorded;

            // For this key an unloadable class is not simply skipped: handleClassNotFound has
            // already set mPopupsClass to the built-in popup reader and rewritten the stored name
            // before this assignment.
            recorded = getRecordedClass("class_popupscls");
            if (recorded != null) mPopupsClass = recorded;

            recorded = getRecordedClass("class_readerscls");
            if (recorded != null) mReaderClass = recorded;

            recorded = getRecordedClass("class_readeractivitycls");
            if (recorded != null) mReaderActivityClass = recorded;

        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    private Class getRecordedClass(String classCategory){
        Class recordedClass = null;

        try {
            if (mApplication != null) {

                // Same store name and private mode as saveSelectedClass; the two must match or
                // saved choices are never found.
                SharedPreferences preferences = mApplication.getSharedPreferences("system_preferences", Activity.MODE_PRIVATE);
                String className = preferences.getString(classCategory, "");

                // An empty string means nothing was ever saved, and the marker (compared ignoring
                // case) means null was saved on purpose. Both give null; for example, after
                // setSearchClass(null) the next launch leaves mSearchClass null.
                if (!TextUtils.isEmpty(className) && !className.equalsIgnoreCase("[nullClass]")) {
                    try{
                        // Resolves the fully qualified name that Class.getName() wrote. A renamed
                        // or removed class throws ClassNotFoundException; other load errors reach
                        // the outer catch, are reported, and give null.
                        recordedClass = Class.forName(className);

                    } catch (ClassNotFoundException classNfEx){
                        // Lets a category supply a replacement class instead of returning null.
                        return handleClassNotFound(classCategory);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }

        return recordedClass;
    }

    @SuppressWarnings("rawtypes")
    private Class handleClassNotFound(String classCategory){
        try {

            // Only the popups category has a fallback. Any other key returns null and leaves its
            // stored name unchanged, so the same lookup runs again on every launch.
            switch (classCategory){

                case "class_popupscls":
                    // getPopupsClass fills in PSPopupReader while the field is still null. Saving
                    // it replaces the unloadable name, so the next launch loads the default
                    // directly.
                    Class popupClass = getPopupsClass();
                    saveSelectedClass(classCategory, popupClass);
                    return popupClass;
            }

        } catch (Exception ex){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
        }

        return null;
    }

    /**
     * A null classType is saved as the "[nullClass]" marker, so the earlier saved name is replaced
     * and nothing is restored on the next launch.
     */
    @SuppressWarnings("rawtypes")
    private void saveSelectedClass(String classCategory, Class classType){
        try {
            if (mApplication != null) {
                String selectedClassName = classType != null ? classType.getName() : "[nullClass]";
                SharedPreferences preferences = mApplication.getSharedPreferences("system_preferences", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(classCategory, selectedClassName);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process sees the value even before it is on
                // disk.
                editor.apply();
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    //endregion Privates

    //region Overrides

    @SuppressWarnings("rawtypes")
    @Override
    public Class getArchiveClass(){
        return mArchiveClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getBookmarksClass(){
        return mBookmarksClass;
    }

    @Override
    public int getClassRequestCode(String key) {
        try {
            if (mClassRequestCodes != null && !TextUtils.isEmpty(key)) {
                if(mClassRequestCodes.containsKey(key)){
                    // containsKey is checked first, so an unknown key returns -1 instead of
                    // unboxing a null Integer.
                    return mClassRequestCodes.get(key);
                }
            }
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        // -1 is returned for a null map, a null or empty key, an unknown key or any error. Because
        // of the TextUtils.isEmpty check, a code stored under a null or empty key is never
        // returned here.
        return -1;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getDownloadsClass(){
        return mDownloadsClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPageBrowserClass(){
        return mPageBrowserClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPopupActivityClass(){
        return mPopupActivityClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPopupsClass(){
        try {
            // Lazy default: the first read fixes the field to PSPopupReader, and later reads
            // return that same class until setPopupsClass changes it. The default is not saved to
            // preferences here.
            if (mPopupsClass == null)mPopupsClass = PSPopupReader.class;

        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        return mPopupsClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getReaderActivityClass(){
        try {
            // Same lazy default as getPopupsClass, here PSReaderContainerActivity; it is not
            // written to preferences.
            if(mReaderActivityClass == null)mReaderActivityClass = PSReaderContainerActivity.class;

        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return mReaderActivityClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getReaderClass(){
        try {
            // Lazy default PSPdfReader, also not written to preferences.
            if (mReaderClass == null) mReaderClass = PSPdfReader.class;
        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return mReaderClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getSavedPopupsClass(){
        return mSavedPopupsClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getSearchClass(){
        return mSearchClass;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setArchiveClass(final Class archiveClass){
        try {
            // The field is set before saving, so the choice holds for this session even if the
            // preferences write fails; saveSelectedClass reports its own errors.
            mArchiveClass = archiveClass;
            saveSelectedClass("class_archivecls", archiveClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setBookmarksClass(final Class bookmarksClass){
        try {
            mBookmarksClass = bookmarksClass;
            saveSelectedClass("class_bookmarkscls", bookmarksClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void setClassRequestCode(String key, int requestCode) {
        try {
            if(mClassRequestCodes != null){
                // Any existing entry for the key is dropped before the new one is stored, so each
                // key holds one code and the latest call wins. For example, setting "x" to 5 and
                // then to 7 leaves 7.
                if(mClassRequestCodes.containsKey(key)){
                    mClassRequestCodes.remove(key);
                }

                mClassRequestCodes.put(key, requestCode);
            }
        } catch(Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setDownloadsClass(final Class downloadClass){
        try {
            mDownloadsClass = downloadClass;
            saveSelectedClass("class_downloadscls", downloadClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setPageBrowserClass(final Class pageBrowserClass){
        try {
            mPageBrowserClass = pageBrowserClass;
            saveSelectedClass("class_pagebrowsercls", pageBrowserClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setPopupActivityClass(final Class popupActivityClass){
        try {
            mPopupActivityClass = popupActivityClass;
            saveSelectedClass("class_popupcontainercls", popupActivityClass);

        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setPopupsClass(Class popupsClass){
        try {
            mPopupsClass = popupsClass;
            // Passing null saves the marker. On the next launch mPopupsClass stays null and
            // getPopupsClass falls back to PSPopupReader; within this session the next
            // getPopupsClass call restores that default too.
            saveSelectedClass("class_popupscls", popupsClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setReaderActivityClass(Class readerActivityClass){
        try {
            mReaderActivityClass = readerActivityClass;
            // Passing null here also makes the next getReaderActivityClass call return
            // PSReaderContainerActivity.
            saveSelectedClass("class_readeractivitycls", readerActivityClass);

        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setReaderClass(Class readerClass){
        try {
            mReaderClass = readerClass;
            // Passing null makes the next getReaderClass call return PSPdfReader.
            saveSelectedClass("class_readerscls", readerClass);

        } catch (Throwable e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setSavedPopupsClass(final Class savedPopupsClass){
        try {
            mSavedPopupsClass = savedPopupsClass;
            saveSelectedClass("class_savedpopupscls", savedPopupsClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setSearchClass(final Class searchClass){
        try {
            mSearchClass = searchClass;
            saveSelectedClass("class_searchcls", searchClass);
        } catch (Throwable e){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    //endregion Overrides
}
