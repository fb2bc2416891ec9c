/*
 * Builds a TLS SSLContext from optional key and trust stores read as class-path resources, then
 * puts its socket factory and the platform's default hostname verifier on an HttpsURLConnection.
 * configureConnection calls applySsl, which calls createSslContext. That asks createKeyManagers
 * and createTrustManagers for their arrays, and each of those loads its store through
 * loadKeyStore. A null array from either side makes SSLContext.init fall back to the platform
 * default. Failures are logged and swallowed at each level, so a connection can be left with the
 * SSL settings it already had.
 */
package com.galdarix.library.http.ssl;

import android.util.Log;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslSocketConfigurator {

    /**
     * Tag used by every Log call in this class.
     */
    private String logTag = "uAccount";


    /**
     * configureConnection passes this as the key store password, and createSslContext reuses it to
     * open the trust store.
     */
    private static final String KEYSTORE_PASSWORD = "YOUR_KEYSTORE_PASSWORD";
    private static final String KEYSTORE_FILE = "client.bks";

    /**
     * Returns the loaded store, or null when the resource cannot be opened or load throws. A null
     * password becomes an empty char array. Only the close in finally can let an IOException
     * escape to the caller.
     */
    private KeyStore loadKeyStore(String keyStorePassword, String keyStoreResourcePath)
            throws Exception {
        KeyStore keyStore = null;
        KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
        // Class.getResourceAsStream resolves the path against CertificateResources, so a path
        // without a leading slash is relative to that class's package.
        InputStream keyStoreInputStream = CertificateResources.class
                .getResourceAsStream(keyStoreResourcePath);
        if (keyStoreInputStream == null) {
            Log.d(logTag, "open the certificate file fail!!!  " + keyStoreResourcePath);
        } else {
            try {
                char[] pwd = (keyStorePassword == null) ? "".toCharArray() : keyStorePassword
                        .toCharArray();
                instance.load(keyStoreInputStream, pwd);
                keyStore = instance;
            } catch (Exception e) {
                Log.d(logTag, "load the certificate file fail!!!  " + keyStoreResourcePath);
                e.printStackTrace();
            } finally {
                if (keyStoreInputStream != null)
                    keyStoreInputStream.close();
            }
        }
        return keyStore;
    }

    /**
     * Returns null when the path is null or the store failed to load, and SSLContext.init then
     * sends no client certificate. The same password unlocks both the store and the private keys
     * inside it.
     */
    private KeyManager[] createKeyManagers(String keyStoreResourcePath, String keyStorePassword)
            throws Exception {
        KeyManagerFactory keyManagerFactory = null;
        if (keyStoreResourcePath != null) {
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            KeyStore keyStore = loadKeyStore(keyStorePassword, keyStoreResourcePath);
            if (keyStore == null) {
                keyManagerFactory = null;
            } else
                keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
        }
        return (keyManagerFactory != null) ? keyManagerFactory.getKeyManagers() : null;
    }

    /**
     * A null path or an unloadable trust store falls back to createDefaultTrustManagers, which
     * gives the platform's default trust rather than an error.
     */
    private TrustManager[] createTrustManagers(String trustStoreResourcePath,
                                               String trustStorePassword) throws Exception {
        TrustManagerFactory trustManagerFactory = null;
        if (trustStoreResourcePath != null) {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            KeyStore trustStore = loadKeyStore(trustStorePassword, trustStoreResourcePath);
            if (trustStore == null) {
                trustManagerFactory = null;
            } else
                trustManagerFactory.init(trustStore);
        }
        return (trustManagerFactory != null) ? trustManagerFactory.getTrustManagers()
                : createDefaultTrustManagers();
    }

    private SSLContext createSslContext(String keyStorePassword, String keyStoreResourcePath,
                                        String trustStoreResourcePath) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The trust store is opened with the key store password, because createSslContext has no
        // separate trust store password to pass.
        sslContext.init(createKeyManagers(keyStoreResourcePath, keyStorePassword),
                createTrustManagers(trustStoreResourcePath, keyStorePassword), new SecureRandom());
        return sslContext;
    }

    private TrustManager[] createDefaultTrustManagers() {
        {
            // a null array makes SSLContext use the platform's default trust managers
            return null;
        }
    }

    private HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    private void applySsl(HttpsURLConnection connection, String keyStorePassword,
                          String keyStoreResourcePath, String trustStoreResourcePath)
            throws Exception {
        SSLContext sslContext = null;
        {
            try {
                // Only GeneralSecurityException is caught here and leaves sslContext null; other
                // exceptions propagate to configureConnection.
                sslContext = createSslContext(keyStorePassword, keyStoreResourcePath,
                        trustStoreResourcePath);
            } catch (GeneralSecurityException e) {
                Log.e(logTag, "make ssl context fail!!!");
                e.printStackTrace();
            }
        }
        // With a null context the connection keeps whatever factory and verifier it already had,
        // and only a warning is logged.
        if (sslContext != null) {
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            connection.setSSLSocketFactory(socketFactory);
            connection.setHostnameVerifier(createHostnameVerifier());
        }else{
            Log.w(logTag,"set ssl socket factory fail!!");
        }
    }

    /**
     * Sets the SSL socket factory and hostname verifier of the connection.
     * 
     * @param connection
     *            MUST not be null.
     */
    public void configureConnection(HttpsURLConnection connection) {
            try {
                // Both resource paths are null, so the context gets no key managers and uses the
                // platform's default trust managers.
                applySsl(connection, KEYSTORE_PASSWORD, null, null);
            } catch (Exception e) {
                Log.e(logTag, "ssl socket set fail !!!");
                e.printStackTrace();
            }
    }

}
