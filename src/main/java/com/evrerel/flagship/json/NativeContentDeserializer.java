/*
 * Gson deserializer that decides which NativeContent subclass a document becomes. It strips
 * wrapping arrays and reads the required type key. Galleries are parsed here as a GalleryContent
 * holding one GalleryItem; other types go to Gson's context with the class that typeForName picks.
 * Failures inside that step are logged with the JSON text and replaced by an
 * UnsupportedNativeContent.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class NativeContentDeserializer implements JsonDeserializer<NativeContent> {
    private static final String TAG = NativeContentDeserializer.class.getSimpleName();

    /**
     * Throws when the key is absent, which deserialize turns into UnsupportedNativeContent.
     */
    private JsonElement get(JsonObject jsonObject, String name) {
        JsonElement element = jsonObject.get(name);
        if (element == null) {
            throw new JsonParseException("no '" + name + "' member found in json file.");
        }
        return element;
    }

    /**
     * The match ignores case: "VIDEO" gives VideoContent, "article" or "wordpress_story" gives
     * NativeArticle, and null, "blog" or any other value gives UnsupportedNativeContent.
     */
    private Type typeForName(String type) {
        Class<? extends NativeContent> result = UnsupportedNativeContent.class;
        if (type != null) {
            if (type.equalsIgnoreCase(NativeContent.TYPE_VIDEO)) {
                result = VideoContent.class;
            } else if (type.equalsIgnoreCase(NativeContent.TYPE_ARTICLE) || type.equalsIgnoreCase(NativeContent.TYPE_WORDPRESS_ARTICLE)) {
                result = NativeArticle.class;
            }
        }
        return result;
    }

    @Override
    public NativeContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // unwrap nested arrays down to their first element
        while (json instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) json;
            json = (jsonArray.size() > 0) ? jsonArray.get(0) : null;
        }

        // After the loop, [[{...}]] has become {...}. An empty array leaves null, and get then
        // throws a NullPointerException that the catch logs.
        JsonObject jsonObject = (JsonObject) json;
        try {
            JsonElement typeElement = get(jsonObject, "type");
            // This is an exact, case-sensitive match, so "Gallery" skips this branch and
            // typeForName maps it to UnsupportedNativeContent.
            if (NativeContent.TYPE_GALLERY.equals(typeElement.getAsString())) {
                // The same object is parsed twice: first as a GalleryItem by a plain Gson, then as
                // GalleryContent by a Gson that has only the date adapter.
                Gson gson = new Gson();
                GalleryItem item = gson.fromJson(jsonObject, GalleryItem.class);
                Type nativeContentType = GalleryContent.class;
                final DateTimeDeserializer dateTypeAdapter = new DateTimeDeserializer(DateFormat.MEDIUM, DateFormat.MEDIUM);
                final GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, dateTypeAdapter).serializeNulls();
                NativeContent nativeContent = gsonBuilder.create().fromJson(json, nativeContentType);
                nativeContent.setItems(new Item[]{item});
                return nativeContent;
            } else {
                String type = typeElement.getAsString();
                Type klass = typeForName(type);
                // The NativeContent adapter matches by exact type, so a concrete subclass is
                // filled by Gson's own field handling rather than by this method again.
                return context.deserialize(json, klass);
            }
        } catch (Exception ex) {
            String jsonString = json != null ? json.toString() : "null";
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("Failed parsing: \"").append(jsonString).append("\"");
            Log.w(TAG, msgBuilder.toString(), ex);
            return new UnsupportedNativeContent();
        } catch (IncompatibleClassChangeError ex) {
            String jsonString = json != null ? json.toString() : "null";
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("Failed parsing: \"").append(jsonString).append("\"");
            Log.e(TAG, msgBuilder.toString(), ex);
            return new UnsupportedNativeContent();
        }
    }
}
