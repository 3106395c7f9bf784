package com.lanvalor.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Static helper for network related work, handles string responses
 */
public class YMNetwork {
    public static final String TAG = YMNetwork.class.getSimpleName();
    private static boolean sslEnabled = true;
    private static boolean isInitialized = false;

    public static String convertInputStreamToString(InputStream inputStream){
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // Uses the platform default charset.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while( (line = bufferedReader.readLine()) != null){
                // readLine strips line terminators, so lines are joined with no separator. For
                // example, "a\nb" becomes "ab".
                result.append(line);
            }
        } catch (IOException e) {
            // Same sentinel httpGet returns on failure.
            return "invalid_resp";
        }
        finally{
            try {
                if(bufferedReader!=null){
                    bufferedReader.close();
                }
            } catch (IOException e) {
                YMLogger.e(TAG, "Error converting InputStream to String", e);
            }
        }
        return result.toString();
    }



    /**
     * Handles http get request from a String url.
     * Uses GET by default
     *
     * @param getUrl Url (String) where data should be retrieved from
     * @return String of response data or "invalid_resp" if a problem occurs
     */
    public static String httpGet(String getUrl) {
        return httpGet(getUrl, false);
    }

    /**
     * Handles http get request from a String url.
     * Uses GET by default.  Option to allow redirects
     *
     * @param getUrl Url (String) where data should be retrieved from
     * @param followRedirects Whether redirects are accepted (If True, response will follow redirects)
     * @return String of response data or "invalid_resp" if a problem occurs
     */
    public static String httpGet(String getUrl, boolean followRedirects) {
        // "invalid_resp" is returned on any failure, so callers must compare against it rather
        // than expect an exception.
        String output = "invalid_resp";

        try {
            initialize();
            URL url = new URL(getUrl);
            URLConnection urlConnection = url.openConnection();
            ((HttpURLConnection) urlConnection).setInstanceFollowRedirects(followRedirects);
            output = convertInputStreamToString(urlConnection.getInputStream());

        } catch (IOException e) {
        } catch (ClassCastException e) {
            output = "invalid_resp";
            YMLogger.e(TAG, "Unable to open SSL connection");
        }


        return output;
    }

    /**
     * Performs necessary setup according to whether SSL is enabled
     * Should be called before network requests; only takes effect once
     */
    private static void initialize() {
        // After one successful setup this does nothing. A failed setup is retried on the next
        // request.
        if ( !isInitialized && sslEnabled ) {
            try {
                // Default trust managers validate the server certificate chain
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust managers select the platform defaults.
                sslContext.init(null, null, new SecureRandom());
                // Replaces the default factory for every HttpsURLConnection in the process, not
                // only this class's requests.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                        .getSocketFactory());
                isInitialized = true;
            } catch (Exception e) {
                YMLogger.e(TAG, "Error Initializing Network", e);
                isInitialized = false;
            }
        }
    }

}
