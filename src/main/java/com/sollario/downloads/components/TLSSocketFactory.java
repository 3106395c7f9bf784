/*
 * Wraps the platform's default TLS socket factory. Every createSocket overload asks the delegate
 * for a socket and passes it through enableTLS before returning it. The cipher suite lists come
 * straight from the delegate. Sockets that aren't SSLSockets are returned unchanged.
 */
package com.sollario.downloads.components;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL socket factory that turns on TLS 1.2 (and 1.3 where known) on every socket it makes.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory mDelegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // init with three nulls takes the platform's default key managers, trust managers and
        // random source.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        mDelegate = context.getSocketFactory();
    }

    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            // Only versions the socket supports are kept. setEnabledProtocols replaces the whole
            // set, so any other enabled version, such as TLSv1, is turned off. If neither version
            // is supported, the socket keeps its own defaults instead of getting an empty list.
            List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
            List<String> wanted = new ArrayList<>();
            for (String p : new String[]{"TLSv1.2", "TLSv1.3"}) {
                if (supported.contains(p)) wanted.add(p);
            }
            if (!wanted.isEmpty()) ssl.setEnabledProtocols(wanted.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
