package com.sollario.downloads;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP stack of the download queues: HttpURLConnection, which goes through the system's proxy
 * settings, with an optional URL rewriter and TLS socket factory.
 */
public class ProxiedHurlStack extends HurlStack {

    public ProxiedHurlStack(UrlRewriter urlRewriter, SSLSocketFactory socketFactory) {
        super(urlRewriter, socketFactory);
    }
}
