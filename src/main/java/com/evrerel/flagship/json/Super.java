package com.evrerel.flagship.json;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the parsed document: an optional global section plus ordered lists of sections and
 * blogs.
 */
public class Super {

    private Section _global;
    private final List<Section> _sections = new ArrayList<Section>();
    private final List<Section> _blogs = new ArrayList<Section>();

    /**
     * Constructs a Super object from json
     *
     * @return A Super object
     * @throws JSONException
     * @throws ParseException
     */
    public static Super parseJson(String json) throws JSONException, ParseException {
        return parseJson(new JSONObject(json));
    }

    /**
     * Builds a Super object from its global section, sections and optional blogs.
     *
     * @return A Super object
     * @throws JSONException
     * @throws ParseException
     */
    private static Super parseJson(final JSONObject s) throws JSONException, ParseException {

        Super sup = new Super();

        // A missing or JSON null "global" leaves the global section null instead of failing.
        sup._global = s.isNull("global") ? null : Section.parseJson(s.getJSONObject("global"));

        // "sections" is required; getJSONArray throws JSONException if it is missing or not an
        // array.
        JSONArray sections = s.getJSONArray("sections");
        for (int i = 0, len = sections.length(); i < len; i++) {
            Section sect = Section.parseJson(sections.getJSONObject(i));
            sup._sections.add(sect);
        }
        // A missing or null "blogs" leaves the blog list empty, never null.
        JSONArray blogs = s.isNull("blogs") ? null : s.getJSONArray("blogs");
        for (int i = 0, len = (blogs == null) ? 0 : blogs.length(); i < len; i++) {
            Section sect = Section.parseJson(blogs.getJSONObject(i));
            sup._blogs.add(sect);
        }

        return sup;
    }

    public List<Section> getBlogs() {
        return _blogs;
    }

    public Section getGlobal() {
        return _global;
    }

    public List<Section> getSections() {
        return _sections;
    }
}
