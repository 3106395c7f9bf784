/*
 * Parses a JSON document whose "nativeBlogs" object maps keys to arrays of blog objects,
 * flattening every array into one list of BlogEntry values. The grouping keys are discarded. Each
 * entry keeps only its id and its name, stored as the title, and builds a file name from the id on
 * first request.
 */
package com.evrerel.flagship.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogList {
  private ArrayList<BlogEntry> _blogs = new ArrayList<BlogEntry>();

  public static BlogList parse(String bytes) throws JSONException {
    JSONObject o = new JSONObject(bytes);
    // getJSONObject throws JSONException if "nativeBlogs" is absent or not an object. An array
    // element that is not an object also aborts the whole parse.
    JSONObject bb = o.getJSONObject("nativeBlogs");
    if(bb == null) throw new JSONException("nativeBlogs fild is missing");

    BlogList res = new BlogList();

    // Entries from all keys go into one list, in the order the key iterator yields them.
    for(Iterator<String> i = bb.keys(); i.hasNext(); ) {
      String key = i.next();
      JSONArray a = bb.getJSONArray(key);
      for(int j = 0, len = a.length(); j != len; ++j) {
        JSONObject b = a.getJSONObject(j);
        BlogEntry be = BlogEntry.parse(b);
        res._blogs.add(be);
      }
    }



    return res;
  }

  public List<BlogEntry> getBlogs() {
    return _blogs == null ? Collections.<BlogEntry>emptyList() : _blogs;
  }

  public static class BlogEntry {
    private String _id;
    private String _name = null;
    private String _title;

    /**
     * The JSON "name" value becomes the title; getName does not read it.
     */
    private static BlogEntry parse(JSONObject o) throws JSONException {
      BlogEntry res = new BlogEntry();
      res._id = o.getString("id");
      res._title = o.getString("name");
      return res;
    }

    public String getId() {
      return _id;
    }

    /**
     * Built from the id on first call and cached, so id "sports" yields "sports.json". A null id
     * yields null, which is recomputed on the next call.
     */
    public String getName() {
      if(_name == null) {
        _name = _id == null ? null : _id + ".json";
      }
      return _name;
    }

    public String getTitle() {
      return _title;
    }
  }
}
