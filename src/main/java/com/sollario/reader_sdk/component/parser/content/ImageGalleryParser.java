/*
 * Builds an ImageGallery from a JSON object: id and title, then one Image per object in the images
 * array, each marked with media type IMAGE.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.gallery.Image;
import com.sollario.reader_sdk.component.object.content.gallery.ImageGallery;
import com.sollario.reader_sdk.component.parser.BasicParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses an image gallery: {"id", "title", "images": [{"file", "ext", "caption", "source"}]}.
 */
public class ImageGalleryParser extends BasicParser<ImageGallery> {

    @Override
    public ImageGallery parse(Object rawData, int position) {
        super.parse(rawData, position);
        if (mRootJson == null) return null;
        ImageGallery gallery = new ImageGallery();
        // An absent id or title is stored as null, not as an empty string.
        gallery.setId(mRootJson.optString("id", null));
        gallery.setTitle(mRootJson.optString("title", null));
        List<Image> images = new ArrayList<>();
        // A missing images array still yields an empty list and size 0.
        JSONArray array = mRootJson.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (item == null) continue;
                Image image = new Image();
                image.setFile(item.optString("file", null));
                image.setFileExt(item.optString("ext", null));
                image.setMediaType("IMAGE");
                image.setSource(item.optString("source", null));
                images.add(image);
            }
        }
        gallery.setImages(images);
        // Size counts kept entries only: [{...}, 5, {...}] gives 2.
        gallery.setGallerySize(images.size());
        mResult = gallery;
        return gallery;
    }
}
