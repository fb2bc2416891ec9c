/*
 * Implements X509TrustManager by passing certificate checks and accepted issuers to the platform's
 * default X509 trust manager, which it looks up again on every call. installTrustAll wraps one
 * shared instance in a TLS SSLContext and makes that context's socket factory the process-wide
 * default for HttpsURLConnection. The isTrustedChain and isTrustedServerChain helpers answer true
 * without consulting the platform manager.
 */
package com.galdarix.library.http.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static final X509Certificate[] NO_ISSUERS = new X509Certificate[0];
    /**
     * Created on the first installTrustAll call and reused by later calls.
     */
    private static TrustManager[] trustManagers = null;

    /**
     * Initialising the factory with a null KeyStore selects the platform's default CA store, and
     * the first X509TrustManager it returns is used. A lookup failure, or finding no X509 manager,
     * surfaces as a CertificateException, so checks that depend on it fail rather than pass.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType)
            throws CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
            throws CertificateException {
        // Any CertificateException from the lookup or from the platform manager propagates and
        // rejects the server chain.
        platformTrustManager().checkServerTrusted(x509Certificates, authType);
    }

    /**
     * Always reports the chain as trusted.
     */
    public boolean isTrustedChain(X509Certificate[] cert) {
        return true;
    }

    /**
     * Always reports the server chain as trusted.
     */
    public boolean isTrustedServerChain(X509Certificate[] cert) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // If the platform manager cannot be obtained, an empty issuer list is reported instead
            // of an exception.
            return NO_ISSUERS;
        }
    }

    public static void installTrustAll() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new TrustAllManager()};
        }

        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Applies to HttpsURLConnection instances created after this call that do not set their
        // own socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
