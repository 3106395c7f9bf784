package com.evrerel.flagship.features.photos;

import com.evrerel.flagship.features.articles.models.ArticleModel;

import rx.Observable;

/** Gives a gallery: the article of its photos. */
public interface GalleryService {
    Observable<ArticleModel> getGallery(String galleryUrl);
}
