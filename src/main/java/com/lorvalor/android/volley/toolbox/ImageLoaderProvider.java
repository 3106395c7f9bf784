package com.lorvalor.android.volley.toolbox;

/** Gives the image loader (implemented by the activities that host image views). */
public interface ImageLoaderProvider {
    AnimatedImageLoader getImageLoader();
}
