/*
 * Builds a TLS socket factory once, in the constructor, and hands it out along with the platform's
 * default hostname verifier.
 */
package com.obdeza.driver.util;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSLSocketFactory dan HostnameVerifier untuk koneksi https pada mode production.
 */
public class ClientSSLSocketFactory {
    private final SSLSocketFactory sslSocketFactory;

    public ClientSSLSocketFactory(Context context) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory fall back to the platform's default certificate store
        // for checking server certificates.
        tmf.init((java.security.KeyStore) null);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        // Kept in a final field, so every caller of getSSLSocketFactory gets this one instance.
        sslSocketFactory = sslContext.getSocketFactory();
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        // Fetched on each call, so a default verifier replaced later is the one returned.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
