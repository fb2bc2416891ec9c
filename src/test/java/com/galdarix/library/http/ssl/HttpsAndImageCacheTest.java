/*
 * Checks two HTTPS helpers and two image-cache pieces on their own, with a plain Application so
 * the app's own start-up does not run.
 */
package com.galdarix.library.http.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import com.norvidor.lib.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.norvidor.lib.imageloader.cache.memory.impl.WeakMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTPS helpers and the image-loader cache pieces (S16).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpsAndImageCacheTest {

    @Test
    public void httpsHelpersInstallTheirSocketFactories() throws Exception {
        // openConnection on an https URL does not connect, so the .invalid host is never
        // contacted.
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://cloud.invalid/").openConnection();
        SSLSocketFactory before = connection.getSSLSocketFactory();
        new SslSocketConfigurator().configureConnection(connection);
        // Only checks that the factory was replaced, not what the new one accepts.
        assertNotSame(before, connection.getSSLSocketFactory());

        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            TrustAllManager.installTrustAll();
            assertNotSame(defaultFactory, HttpsURLConnection.getDefaultSSLSocketFactory());
        } finally {
            // The process-wide default factory is put back so other tests keep the original.
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        }
    }

    @Test
    public void imageCachePiecesNameFilesAndKeepWeakEntries() {
        String uri = "http://images.invalid/robot.png";
        // The file name is the decimal string of the URI's String.hashCode.
        assertEquals(String.valueOf(uri.hashCode()), new HashCodeFileNameGenerator().generate(uri));

        WeakMemoryCache cache = new WeakMemoryCache();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        cache.put(uri, bitmap);
        assertSame(bitmap, cache.get(uri));
        // After remove the entry is gone at once, without waiting for garbage collection.
        cache.remove(uri);
        assertNull(cache.get(uri));
    }
}
