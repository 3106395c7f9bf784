/*
 * Imports favorites saved in favorites.json in the app's files directory. It parses them with Gson
 * and marks each record's content URL as a FAVORITE through the application's ArticleManager.
 * importFavorites stores the file and the count of outstanding saves in static fields, then starts
 * ImportFavoritesTask, which calls saveFavoriteArticle once per record. Each save's completion
 * callback emits the growing set of saved URLs on saveArticleResults and decrements the counter.
 * The file is deleted when the counter reaches zero, unless a failed save has cleared the stored
 * file reference.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorbeza.specialsection.ThirdPartyContentManager;
import com.selrator.IMainApp;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FavoritesMigrator {
    private final static BehaviorSubject<Set<String>> savedArticles = BehaviorSubject.create();
    private final static PublishSubject<Set<String>> saveArticleResults = PublishSubject.create();
    /**
     * Set to the record count before the task starts and decremented by each successful save; it
     * is atomic because it is set on the calling thread and decremented on the main thread.
     */
    private final static AtomicInteger pendingSaves = new AtomicInteger();
    /**
     * File to delete once pendingSaves reaches zero; any failed save sets it to null, so later
     * completions skip the deletion.
     */
    private static volatile File pendingFavoritesFile;

    /**
     * Precondition: the application context must implement IMainApp, or the cast throws; the
     * Observable emits the controller's ArticleManager once.
     */
    private static Observable<? extends ArticleManager> getArticleManager(Context context) {
        IMainApp mainApp = (IMainApp) context.getApplicationContext();

        return Observable.just(mainApp.getMainAppController().getArticleManager());
    }

    public static void importFavorites(Context context){

        if (context == null) {
            return;
        }

        File favoritesFile = new File(context.getFilesDir() , "favorites.json");

        if (!favoritesFile.exists()) {
            return;
        }

        String favoritesString = ThirdPartyContentManager.loadJSONFromFiles(context, favoritesFile);

        if (favoritesString.isEmpty()){
            favoritesFile.delete();
            return;
        }

        Gson gson = new Gson();

        FavoritedArticleModel[] data = gson.fromJson(
                favoritesString
                , FavoritedArticleModel[].class);

        // Both fields must be set before execute, because the completion callbacks read them.
        pendingFavoritesFile = favoritesFile;
        pendingSaves.set(data.length);
        new ImportFavoritesTask(context).execute(data);
        // With records present, deletion waits for the last save: 3 records set the counter to 3,
        // and the third onCompleted deletes the file. An empty array has nothing to wait for, so
        // the file is deleted here.
        boolean fileDeleted = data.length > 0 || favoritesFile.delete();

        if (!fileDeleted){
            Log.i("MIGRATOR", "File not deleted");
        }

    }

    private static void saveFavoriteArticle(Observable<? extends ArticleManager> articleManagerObservable,
                                            final String article) {

        // Each call copies the current saved set, so its emission holds that snapshot plus this
        // one article; with no value yet it starts from an empty set.
        Set<String> articles = savedArticles.getValue();
        final Set<String> savedSnapshot = articles == null ? new HashSet<String>() : new HashSet<>(articles);

        articleManagerObservable
                .take(1)
                .flatMap(new Func1<ArticleManager, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ArticleManager articleManager) {
                        return articleManager.setUserArticleStatus(
                                true,
                                Collections.singletonList(article),
                                UserArticleStatus.Type.FAVORITE);
                    }
                })
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        savedSnapshot.add(article);
                        saveArticleResults.onNext(savedSnapshot);
                        File file = pendingFavoritesFile;
                        if (pendingSaves.decrementAndGet() == 0 && file != null && !file.delete()) {
                            Log.i("MIGRATOR", "File not deleted");
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // With the reference cleared, favorites.json stays on disk even if the
                        // remaining saves complete and bring the counter to zero.
                        pendingFavoritesFile = null;
                        Log.e("MIGRATOR", "Favorite not saved", error);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }


    private static class ImportFavoritesTask extends AsyncTask<FavoritedArticleModel, Void, Void>{

        Observable<? extends ArticleManager> mArticleManager = null;

        ImportFavoritesTask (Context context){
            mArticleManager = getArticleManager(context);
        }

        @Override
        protected Void doInBackground(FavoritedArticleModel... favoritedArticleModels) {

            if(mArticleManager == null){
                return null;
            }

            // One save per record, in array order, keyed by its contentUrl.
            for (FavoritedArticleModel model : favoritedArticleModels) {
                saveFavoriteArticle(mArticleManager, model.contentUrl);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mArticleManager = null;
        }
    }
}
