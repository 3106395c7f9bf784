/*
 * Turns each JSON object in an article's item list into a concrete Item subclass, chosen by its
 * "type" string. deserialize reads "type" and looks it up in a static map of name to parser. It
 * asks that parser for a class, and only the "image" parser inspects the object's keys. It then
 * hands the same element back to Gson's context to build that class. Non-object elements,
 * unregistered types and caught parse failures become an UnknownItem instead of an exception.
 * registerType adds entries to the shared static map at runtime.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ArticleItemDeserializer implements JsonDeserializer<Item> {
  public static final String TAG = ArticleItemDeserializer.class.getSimpleName();
  /**
   * Keyed by the item's "type" value; a later put with the same key replaces the earlier parser.
   */
  private static final Map<String, ITypeParser> JsonNames = new HashMap<>();

  static {
    // Only "image" maps to a parser that looks at the object; every other entry maps to one fixed
    // class.
    JsonNames.put("image", new ImageTypes());
    JsonNames.put("sanitized_html", new SingleType(SanatizedHtmlItem.class));
    JsonNames.put("instagram", new SingleType(InstagramItem.class));
    JsonNames.put("gallery", new SingleType(GalleryItem.class));
    JsonNames.put("tweet", new SingleType(TweetItem.class));
    JsonNames.put("video", new SingleType(VideoItem.class));
    JsonNames.put("byline", new SingleType(BylineItem.class));
    JsonNames.put("title", new SingleType(TitleItem.class));
    JsonNames.put("kicker", new SingleType(KickerItem.class));
    JsonNames.put("deck", new SingleType(DeckItem.class));
    JsonNames.put("pull_quote", new SingleType(PullQuote.class));
    JsonNames.put("date", new SingleType(DateItem.class));
    JsonNames.put("author_info", new SingleType(AuthorInfoItem.class));
    JsonNames.put("list", new SingleType(ListItem.class));
    JsonNames.put(ArWikitudeItem.JSON_NAME, new SingleType(ArWikitudeItem.class));
    JsonNames.put("olympics", new SingleType(OlympicsMedalsItem.class));
    JsonNames.put("interstitial_link", new SingleType(InterstitialLinkItem.class));
    JsonNames.put("quote", new SingleType(Quote.class));
    JsonNames.put("embed", new SingleType(EmbedItem.class));
    JsonNames.put("table", new SingleType(TableItem.class));
    JsonNames.put(LiveBlogItem.Companion.getJSON_NAME(), new SingleType(LiveBlogItem.class));
  }

  private JsonElement get(JsonObject root, String name) {
    JsonElement members = root.get(name);
    if (members == null) {
      throw new JsonParseException("no '" + name + "' member found in json file.");
    }
    return members;
  }

  /**
   * Throws JsonParseException when the member is absent, which deserialize catches and turns into
   * an UnknownItem.
   */
  private JsonElement getElementByName(JsonObject root, String name) {
    JsonElement element = root.get(name);
    if (element == null) {
      throw new JsonParseException("no '" + name + "' member found in json file.");
    }
    return element;
  }

  /**
   * @param name Json name
   * @param cls Class corresponding to the name
   */
  public static void registerType(String name, Class<? extends Item> cls) {
    // Replaces any existing entry for the same name, including built-in ones such as "image",
    // which then loses its key-based choice.
    JsonNames.put(name, new SingleType(cls));
  }

  /**
   * Falls back to UnknownItem.class when the name is unregistered or the parser returns null. For
   * example, "type":"podcast" with no entry yields UnknownItem.
   */
  private Type typeForName(String name, JsonObject root) {
    final ITypeParser o = JsonNames.get(name);
    final Type type = o == null ? null : o.getType(root);
    return type != null ? type : UnknownItem.class;
  }

  @Override
  public Item deserialize(JsonElement elem, Type type, JsonDeserializationContext context)
      throws JsonParseException {
    // A JSON array, primitive or null element has no members to read a type from, so it is logged
    // and replaced with an UnknownItem.
    final JsonObject root = elem instanceof JsonObject ? (JsonObject) elem : null;
    if (root == null) {
      Log.w(TAG, "Failed parsing: \"" + (elem != null ? elem.toString() : "null") +
          "\". elem is not an JsonObject");
      return new UnknownItem();
    }
    try {
      // The element is deserialized again as the chosen concrete class, so that class's own fields
      // and any adapters for it apply.
      return context.deserialize(elem, typeForName(getElementByName(root, "type").getAsString(), root));
    } catch (JsonParseException | IncompatibleClassChangeError | IllegalArgumentException e) {
      Log.d(TAG, "Failed parsing: \"" + (elem != null ? elem.toString() : "null") + "\"", e);
      return new UnknownItem();
    }
  }

  interface ITypeParser {
    Type getType(JsonObject root);
  }

  /**
   * Stores its one type in a one-element array and returns it for every object, ignoring the
   * object's content.
   */
  private static class SingleType implements ITypeParser {
    private final Type[] types;

    public SingleType(Type type) {
      this.types = new Type[] { type };
    }

    @Override public Type getType(JsonObject root) {
      return types[0];
    }
  }

  private static class ImageTypes implements ITypeParser {
    @Override public Type getType(JsonObject root) {
      // An image object with a "src" or "uri" key becomes ImageSimpleItem; one with neither
      // becomes ImageItem.
      if (root.has("src") || root.has("uri")) return ImageSimpleItem.class;
      return ImageItem.class;
    }
  }
}
