package com.selrator.network;

import android.net.Uri;
import android.util.Log;

import com.squareup.pollexor.Thumbor;
import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.toolbox.HttpStack;
import com.lorvalor.android.volley.toolbox.HurlStack;
import com.lorvalor.android.volley.toolbox.ImageRequestMarker;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * This is a Volley HttpStack that is able to rewrite image urls to take advantage of an image resizer.
 */
public class ImageResizerProxy implements HttpStack {

    public static final String TAG = "ImageService";

    private final HurlStack origin;
    private final HurlStack hurlStackImgRedirect;
    private final ImageRewriterConfig config;
    /**
     * Created lazily on the first Thumbor rewrite, then reused.
     */
    private Thumbor thumbor;
    private boolean isWordPress;

    /**
     * The delegate HttpStack, will only be called for non-image URLs. Images will be redirected
     * to Thumbor.
     *
     * @param origin the HttpStack that will be used for non-image URL's.
     */
    public ImageResizerProxy(HurlStack origin, final ImageRewriterConfig config) {
        this.origin = origin;
        this.config = config;
        // Read once here, so a later config change does not switch between WordPress and Thumbor
        // resizing.
        isWordPress = config.getIsWordPress();
        // the stack that will be used for all image requests. it will be smart enough to rewrite
        // the url to point at the image rewriting service provider.
        hurlStackImgRedirect = new HurlStack(new ImageResizerRewriter());
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // A request counts as an image only when its class carries ImageRequestMarker; the URL is
        // not inspected. The User-Agent is written into the caller's header map.
        if (request.getClass().getAnnotation(ImageRequestMarker.class) != null) {
            additionalHeaders.put("User-Agent", config.getUserAgent());
            return hurlStackImgRedirect.performRequest(request, additionalHeaders);
        } else {
            return origin.performRequest(request, additionalHeaders);
        }
    }

    private class ImageResizerRewriter implements HurlStack.UrlRewriter {
        @Override
        public String rewriteUrl(String originalUrl) {
            Log.d(TAG, "Rewriting Image URL - " + originalUrl);
            if (isWordPress) return WordPressResizer(originalUrl);
            try {
                if (thumbor == null) {
                    thumbor = initThumbor();
                }

                URL url = new URL(originalUrl);
                String urlPath = (url.getQuery()) != null
                        ? Uri.encode(String.format("%s%s?%s", url.getHost(), url.getPath(), url.getQuery()))
                        : url.getHost() + url.getPath();

                // fitIn scales the image to fit inside width x height, keeping its aspect ratio.
                // toUrlSafe signs the result with the configured key.
                originalUrl = thumbor.buildImage(urlPath)
                        .resize(config.getWidth(), config.getHeight())
                        .fitIn()
                        .toUrlSafe();

            } catch (Throwable t) {
                //just log the exception and return the original image url
                Log.e(TAG, "Error with imageURL " + originalUrl, t);
            }
            // On any failure, such as a malformed URL or bad config, the untouched URL is returned
            // so the image still loads from its source.
            return originalUrl;
        }

        private Thumbor initThumbor() {
            return Thumbor.create(config.getHost(), config.getKey());
        }

        private String WordPressResizer(String originalUrl) {
            try {
                Uri wordPressUri = Uri.parse(originalUrl);

                // Existing w or h parameters are not replaced, only appended. For example, with
                // the defaults "x.jpg" becomes "x.jpg?w=1000&h=1000".
                wordPressUri = wordPressUri.buildUpon()
                        .appendQueryParameter("w", String.valueOf(config.getWidth()))
                        .appendQueryParameter("h", String.valueOf(config.getHeight()))
                        .build();
                originalUrl = wordPressUri.toString();

            } catch (Throwable t) {
                Log.e("WP ImageService", "Error with imageURL " + originalUrl, t);
            }
            //just log the exception and return the original image url
            return originalUrl;
        }
    }


    /**
     * Configuration interface for ImageResizerProxy.
     */
    public interface ImageRewriterConfig {
        int getHeight();

        boolean getIsWordPress();

        String getHost();

        String getKey();

        String getUserAgent();

        int getWidth();
    }
}
