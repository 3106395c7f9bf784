/*
 * Builds request URLs for the content service. The URL is made of a base URL, a version segment,
 * the lowercased endpoint name and an optional id path segment, followed by a query string. The
 * query string comes from an insertion-ordered map. The constructor seeds that map with market and
 * content-profile values, and the chained setters add or replace parameters and return the
 * builder. build() then adds the authentication parameters and joins every pair with "&", so all
 * configuration must happen before build() is called.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyvarix.next.util.DSUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DSURLBuilder {

    public enum Structure {
        MINIMAL, FULL
    }

    public enum Endpoint {
        Search, Sections, Content
    }

    private Context context;

    private String baseUrl;

    private String p2pId;

    private Endpoint endpoint;

    private String version;

    /**
     * The insertion order of this map sets the query order, so the constructor's market_id and
     * content_profile come first. A repeated put() on an existing key replaces the value but keeps
     * the key's original position.
     */
    private LinkedHashMap<String, String> qs;

    private String port;

    public DSURLBuilder(Context context, Endpoint endpoint) {
        this.context = context;
        this.endpoint = endpoint;
        this.baseUrl = DSUtils.getDSBaseUrl(context);
        this.version = "v1";
        this.qs = new LinkedHashMap<String, String>();
        this.qs.put("market_id", context.getString(R.string.market_id));
        this.qs.put("content_profile", DSUtils.getContentProfile(context));
    }

    /**
     * Encodes the value as UTF-8 form data, so a space becomes "+". Null or empty input is
     * returned unchanged. Only query() calls this; every other setter stores its value as given.
     */
    private String encoded(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                param = URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Replaces the base URL that the constructor read only when the argument is non-empty; null or
     * "" keeps the current one.
     */
    public DSURLBuilder baseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
        return this;
    }

    public String build() {
        String pp = "";
        String c = "";

        if (!TextUtils.isEmpty(port)) {
            baseUrl += ":" + port; // Need to add the port number to the base
                                   // URL.
        }
        // With p2pId "123" and endpoint Content, the path becomes baseUrl + "/v1/content/123/?".
        // Without an id it ends in "/v1/content/?".
        if (!TextUtils.isEmpty(p2pId)) {
            pp = p2pId + "/";
        }

        // url assembly
        String apiRequest = baseUrl + "/" + version + "/" + endpoint.toString().toLowerCase()
                + "/" + pp + "?";

        // authentication parameters
        qs.put("auth_date", DSUtils.genDateForSHA());
        // These keys are put after every setter call, so on the first build they land at the end
        // of the query. They are regenerated on each build and overwrite the earlier values in
        // place.
        qs.put("auth_app_id", DSUtils.getAppId(this.context));
        qs.put("auth_hash_key", DSUtils.generateSHA_1Hash(this.context));

        // c stays "" for the first pair so no "&" follows the "?". For example, the pairs
        // market_id=5 and count=10 join as "?market_id=5&...&count=10".
        boolean first = true;
        for (Map.Entry<String, String> entry : this.qs.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            if (!first) {
                c = "&";
            }
            apiRequest += c + k + "=" + v;
            first = false;
        }
        return apiRequest;
    }

    public DSURLBuilder childTypes(String childTypes) {
        this.qs.put("child_types", childTypes);
        return this;
    }

    /**
     * This and the other wrapper-typed setters call toString() on their argument, so a null
     * argument throws a NullPointerException.
     */
    public DSURLBuilder children(Boolean children) {
        this.qs.put("children", children.toString());
        return this;
    }

    public DSURLBuilder count(Integer count) {
        this.qs.put("count", count.toString());
        return this;
    }

    public DSURLBuilder embeddedTypes(String embeddedTypes) {
        this.qs.put("embedded_types", embeddedTypes);
        return this;
    }

    public DSURLBuilder includeChild(Boolean includeChild) {
        this.qs.put("include_child", includeChild.toString());
        return this;
    }

    public DSURLBuilder includeEmbeddedItems(Boolean includeEmbeddedItems) {
        this.qs.put("include_embedded_items", includeEmbeddedItems.toString());
        return this;
    }

    public DSURLBuilder includeLayout(Boolean includeLayout) {
        this.qs.put("include_layout", includeLayout.toString());
        return this;
    }

    public DSURLBuilder includeNestedChildren(Boolean includeNestedChildren) {
        this.qs.put("include_nested_children", includeNestedChildren.toString());
        return this;
    }

    public DSURLBuilder includeRelated(Boolean includeRelated) {
        this.qs.put("include_related", includeRelated.toString());
        return this;
    }

    public DSURLBuilder index(Integer index) {
        this.qs.put("index", index.toString());
        return this;
    }

    public DSURLBuilder nestedContentCount(Integer nestedContentCount) {
        this.qs.put("nested_content_count", nestedContentCount.toString());
        return this;
    }

    public DSURLBuilder p2pId(String p2pId) {
        this.p2pId = p2pId;
        return this;
    }

    public DSURLBuilder query(String query) {
        this.qs.put("query", this.encoded(query));
        return this;
    }

    public DSURLBuilder sectionId(Integer sectionId) {
        this.qs.put("section_id", sectionId.toString());
        return this;
    }

    public DSURLBuilder sort(String sort) {
        this.qs.put("sort", sort);
        return this;
    }

    public DSURLBuilder sortDesc(Boolean sortDesc) {
        this.qs.put("sort_desc", sortDesc.toString());
        return this;
    }

    /**
     * Only FULL gives "full"; MINIMAL, and also null, give "minimal".
     */
    public DSURLBuilder structure(Structure structure) {
        this.qs.put("structure", (structure == Structure.FULL ? "full" : "minimal"));
        return this;
    }

    public DSURLBuilder taxInclude(Boolean taxInclude) {
        this.qs.put("tax_include", taxInclude.toString());
        return this;
    }

    public DSURLBuilder typeFilterLayout(Boolean typeFilterLayout) {
        this.qs.put("type_filter_layout", typeFilterLayout.toString());
        return this;
    }

    public DSURLBuilder types(String types) {
        this.qs.put("types", types);
        return this;
    }

}
