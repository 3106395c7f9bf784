package com.ixrovex.universalnews.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.tribune.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Class for creating shortened Bitly URLs given a "long url"
 */
public class BitlyClient {

    /**
     * Static, so each new Builder replaces the URL of any earlier one. Build a request before
     * creating the next Builder.
     */
    private static StringBuilder bitlyUrl;

    public static class Builder {

        private Context context;

        /**
         * Construct a builder for shortening a URL
         *
         * @param path API path
         * @param url  The URL to be shortened (or checked)
         */
        public Builder(Context context, String path, String url) {
            this.context = context;
            bitlyUrl = new StringBuilder();
            bitlyUrl.append("https://api-ssl.bitly.com/v3/");
            bitlyUrl.append(path);
            bitlyUrl.append("?");
            bitlyUrl.append("access_token=YOUR_BITLY_ACCESS_TOKEN");
            bitlyUrl.append("&longUrl=" + normalizeLongUrl(url));
        }

        private String normalizeLongUrl(String unnormalizeLongUrl) {
            String normalizeLongUrl = "";
            try {
                int pos = unnormalizeLongUrl.lastIndexOf("/");
                String firstPartUrl = unnormalizeLongUrl.substring(0, pos);
                firstPartUrl = firstPartUrl.trim();
                String secondPartUrl = unnormalizeLongUrl.substring(pos + 1);
                secondPartUrl = URLEncoder.encode(secondPartUrl, "UTF-8");
                normalizeLongUrl = firstPartUrl + "/" + secondPartUrl;
            } catch (UnsupportedEncodingException errorMsg) {
                errorMsg.printStackTrace();
            }
            return normalizeLongUrl;
        }

        /**
         * Sends a GET through the shared Volley queue with no error listener. inResponseListener
         * receives the Bitly JSON reply.
         */
        public void build(Response.Listener<JSONObject> inResponseListener) {
            final RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, bitlyUrl.toString(), null,
                    inResponseListener, null);
            // Add the request to the volley queue
            queue.add(jsObjRequest);
        }

        /**
         * Set the domain for the generated url
         *
         * @param inDomain e.g. "bit.ly"
         * @return The current instance of the builder
         */
        public Builder withDomain(String inDomain) {
            // Appends to the shared URL, so it must be called before build.
            bitlyUrl.append("&domain=" + inDomain);
            return this;
        }

    }

}
