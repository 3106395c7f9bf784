/*
 * Builds a banner item from the first element of a JSON "entries" array. Blurb, headline and link
 * are required fields, and the label is an optional nested field. isNotNull tells callers whether
 * the parsed title and link are usable.
 */
package com.evrerel.flagship.json;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNewsItem implements Serializable {


  protected String title = "";
  protected String link = "";
  protected String blurb = "";
  protected String label = "";

  public static BreakingNewsItem parse(String bytes) throws JSONException {
    JSONObject jo = new JSONObject(bytes);

    // A missing or empty entries array returns null rather than an item, so callers must check for
    // null before calling isNotNull.
    JSONArray entries = jo.optJSONArray("entries");
    if (entries == null || entries.length() == 0) {
      return null;
    }

    BreakingNewsItem bn = new BreakingNewsItem();
    // Only the first entry is read. A missing blurb, web_headline or canonical_url throws
    // JSONException out of parse.
    JSONObject e0 = entries.getJSONObject(0);
    bn.blurb = e0.getString("blurb");
    bn.title = e0.getString("web_headline");
    bn.link = e0.getString("canonical_url");

    // The label lives at wrapper.feature.label. If any level is missing, the exception is logged
    // and label keeps its empty default.
    try {
      JSONObject wrapper = e0.getJSONObject("wrapper");
      String label = wrapper.getJSONObject("feature").getString("label");
      if (label != null && !label.isEmpty()) {
        bn.label = label;
      }
    } catch (JSONException e) {
      Log.w("BreakingNewsItem", "Unexpected JSON exception when parsing breaking news banner.");
    }

    return bn;
  }

  public String getBlurb() {
    return blurb;
  }

  public String getLabel() {
    return label;
  }

  public String getLink() {
    return link;
  }

  public String getTitle() {
    return title;
  }

  /**
   * True only when title and link are both non-null and non-empty; blurb and label are not
   * checked.
   */
  public boolean isNotNull() {
    //noinspection RedundantIfStatement
    if (title == null || title.isEmpty() || link == null || link.isEmpty()) {
      return false;
    }
    return true;
  }
}
