/*
 * Manages saved articles, which live in the disk cache under section id 1000000, and keeps their
 * ids in an in-memory set for quick isSaved checks. save and unsave change the cache, reload that
 * set, then call migrateSaved. migrateSaved reads the saved section back through DataManager and
 * writes its web URLs to the app-private file favorites.json on an AsyncTask. Each new save gets a
 * descending sequence number held in preferences.
 */
package com.cyvarix.next.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.interfaces.ContentCompletionListener;
import com.cyvarix.next.util.TextUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveManager {
    private static SaveManager mInstance = null;
    /**
     * Ids of saved items, reloaded after every store or delete. It stays null unless a context was
     * available at construction, and isSaved needs it set.
     */
    private HashSet<String> mCache;
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    private SaveManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
        repopulate();
    }

    public static SaveManager getInstance(Context context) {
        synchronized (SaveManager.class) {
            if (mInstance == null) {
                mInstance = new SaveManager(context);
                // Assigned after the constructor, which is fine because the constructor does not
                // read the preferences.
                mSharedPreferences = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
            }
            mContext = context.getApplicationContext();
            return mInstance;
        }
    }

    private void repopulate() {
        if (mContext != null) {
            mCache = DSCacheAccessHelper.getItemIdsForSection(mContext, 1000000);
        }
    }

    public boolean isSaved(String articleId) {
        return mCache.contains(articleId);
    }

    //Writes the web URLs of the saved items to favorites.json
    public void migrateSaved() {
        SectionItem mItem = new SectionItem();
        mItem.setId(1000000);
        mItem.setName(TextUtil.capitalize("saved"));
        DataManager dm = DataManager.getInstance(mContext);
        FrontPageItem savedPage = new FrontPageItem(FrontPageItem.PageType.SAVED, mItem);
        // Reads the saved section from disk. Null items and items without a web URL are skipped,
        // and a JSONException drops only that one item.
        dm.getSection(DataManager.DataSource.DISK, savedPage.getId(), new ContentCompletionListener() {
            @Override
            public void onCompletion(ArrayList<ContentItem> result) {
                JSONArray jsonArray = new JSONArray();
                for (ContentItem item : result) {
                    if (item != null) {
                        try {
                            if (item.getWeb_url() != null) {
                                JSONObject contentObject = new JSONObject().put("contenturl", Uri.parse(item.getWeb_url()));
                                jsonArray.put(contentObject);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The JSON is written off the calling thread once DataManager delivers the
                // section.
                WriteSaved writeSaved = new WriteSaved();
                writeSaved.execute(jsonArray.toString());
            }
        });

    }

    public boolean save(ContentItem saveItem) {
        synchronized (this) {
            // Counts downward, so the first save gets -1 and the next -2. The lock keeps two saves
            // from reading the same value, and apply updates the in-memory value at once.
            int sequenceId = mSharedPreferences.getInt("key_last_saved_sequence", 0);
            sequenceId--;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("key_last_saved_sequence", sequenceId);
            editor.apply();
            return save(saveItem, sequenceId);
        }
    }

    /**
     * Without a context nothing is stored and false is returned, yet migrateSaved still rewrites
     * the file from disk.
     */
    public boolean save(ContentItem saveItem, int sequence) {
        boolean toRet = false;
        synchronized (this) {
            if (mContext != null) {
                saveItem.setSequence(sequence);
                toRet = DSCacheStoreHelper.storeContentItem(mContext, saveItem, 1000000);
                repopulate();
            }
            migrateSaved();
            return toRet;
        }
    }

    public synchronized boolean unsave(String articleId) {
        boolean toRet = false;
        if (mContext != null) {
            // Counts as removed only when at least one cache row was deleted.
            toRet = DSCacheStoreHelper.deleteContentItem(mContext, articleId, 1000000) > 0;
            repopulate();
        }
        migrateSaved();
        return toRet;
    }

    private class WriteSaved extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... json) {
            String txt = json[0];
            FileOutputStream outputStream;
            try {
                // MODE_PRIVATE replaces the previous file contents, and the text is encoded with
                // the platform default charset. A failure is only printed.
                outputStream = mContext.openFileOutput("favorites.json", Context.MODE_PRIVATE);
                outputStream.write(txt.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
