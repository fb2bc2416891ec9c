/*
 * Closes a Closeable while ignoring null input and swallowing IOException, so it is usable in
 * finally blocks.
 */
package com.galdarix.library.common.io;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
