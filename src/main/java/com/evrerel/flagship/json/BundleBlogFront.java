/*
 * Maps a JSON blog front page onto an array of NativeContent plus tracking info, with a Gson
 * instance built on each parse.
 */
package com.evrerel.flagship.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;

public class BundleBlogFront {

  @SerializedName("data")
  private NativeContent[] artilces;

  @SerializedName("tracking_info")
  private TrackingInfo trackingInfo = null;

  /**
   * Stays null unless the JSON has an "adKey" member, since this class has no setter for it.
   */
  private String adKey = null;

  public static BundleBlogFront parse(String json) {
    // Dates use medium-style date and time formats. Every Item is routed through
    // ArticleItemDeserializer, so items become concrete subclasses or UnknownItem instead of
    // failing the whole parse.
    final Gson
        gson =
        new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeDeserializer(DateFormat.MEDIUM, DateFormat.MEDIUM))
            .registerTypeAdapter(Item.class,
                new ArticleItemDeserializer()).serializeNulls().create();
    return gson.fromJson(json, BundleBlogFront.class);
  }

  public String getAdKey() {
    return adKey;
  }

  public NativeContent[] getArtilces() {
    return artilces;
  }

  public TrackingInfo getTrackingInfo() {
    return trackingInfo;
  }
}
