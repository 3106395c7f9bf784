/*
 * Downloads a URL body as a UTF-8 string over Apache HttpClient and retries on server errors.
 * downloadJSONFeed adds a JSON Accept header and delegates to downloadFeed, which builds a fresh
 * client for each attempt, asks for gzip, decompresses when the response says so, and copies the
 * body through copyStream. A 200 yields the text. Status 500 and above is retried after a
 * one-second pause, up to three times. Any other status, or running out of retries, yields null.
 */
package com.cyvarix.next.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtility {

    /**
     * Shared read buffer; copyStream is synchronized on the class so that concurrent downloads do
     * not overwrite each other's bytes.
     */
    static byte[] bytes = new byte[1024];

    /**
     * Copies until end of stream. Read and write errors are printed and passed on to the caller.
     */
    private synchronized static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            while (true) {
                int count = input.read(bytes, 0, bytes.length);

                if (count == -1)
                    break;

                output.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public static String downloadFeed(String feedUrl, HashMap<String, String> headers) throws IOException {
        return downloadFeed(feedUrl, headers, 0);
    }

    public static String downloadFeed(String feedUrl, HashMap<String, String> headers, int timesRetried) throws IOException {
        String xml = null;

        BasicHttpParams params = new BasicHttpParams();
        // The connect and read timeouts are both 45 seconds, and each attempt gets its own limits.
        HttpConnectionParams.setConnectionTimeout(params, 45 * 1000);
        HttpConnectionParams.setSoTimeout(params, 45 * 1000);

        HttpClient httpClient = new DefaultHttpClient(params);
        HttpGet httpGet = new HttpGet(feedUrl);

        httpGet.addHeader("Accept-Encoding", "gzip");

        for (String headerKey : headers.keySet()) {
            httpGet.addHeader(headerKey, headers.get(headerKey));
        }

        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpGet);
        } finally {
            if (httpResponse == null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        int statusCode = httpResponse.getStatusLine().getStatusCode();
        // 2xx series. For now, 200.
        if (statusCode == 200) {
            InputStream is = httpResponse.getEntity().getContent();

            // checks for gzip compression. If gzipped, needs to gunzip.
            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
            // Only a Content-Encoding of gzip, in any letter case, triggers decompression; other
            // encodings are read as they are.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            HttpUtility.copyStream(is, bos);
            is.close();
            xml = new String(bos.toByteArray(), "UTF-8");
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // 5xx series
        else if (statusCode >= 500) {
            //If you need to wait, do it on another thread other than main thread
            if (timesRetried < 3) {
                // The failed attempt's client is released before recursing. Because timesRetried
                // starts at 0, a persistent 5xx gives four requests in total and blocks the thread
                // for about three seconds of pauses.
                httpClient.getConnectionManager().shutdown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
                return HttpUtility.downloadFeed(feedUrl, headers, timesRetried + 1);
            }
        }

        httpClient.getConnectionManager().shutdown();
        return xml;
    }

    public static String downloadJSONFeed(String feedUrl, HashMap<String, String> headers) throws IOException {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        // This overwrites any Accept value the caller supplied and changes the caller's own map.
        headers.put("Accept", "application/json");

        String json = downloadFeed(feedUrl, headers);

        return json;
    }

}
