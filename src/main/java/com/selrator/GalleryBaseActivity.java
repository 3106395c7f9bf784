package com.selrator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.photos.GalleryService;
import com.evrerel.flagship.features.photos.GalleryServiceProvider;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import rx.Observable;

/**
 * Base of the photo gallery screens: they get their images through the app's image loader and
 * their gallery (the article of its photos) from the app's article manager. The screen's content
 * is set up by init, as soon as the activity is created.
 */
public abstract class GalleryBaseActivity extends AppCompatActivity implements ImageLoaderProvider, GalleryServiceProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    /** Sets the screen's content up (its layout and fragment). */
    protected abstract void init(Bundle savedInstanceState);

    private MainAppController controller() {
        return ((IMainApp) getApplication()).getMainAppController();
    }

    @Override
    public AnimatedImageLoader getImageLoader() {
        return controller().getAnimatedImageLoader();
    }

    @Override
    public GalleryService getGalleryService() {
        return new GalleryService() {
            @Override
            public Observable<ArticleModel> getGallery(String galleryUrl) {
                return controller().getArticleManager().getArticle(galleryUrl, true, true);
            }
        };
    }
}
