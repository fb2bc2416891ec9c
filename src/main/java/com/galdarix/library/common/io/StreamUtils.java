/*
 * Copies an InputStream into a file through an 8 KB buffer and closes only the output stream.
 */
package com.galdarix.library.common.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * 把输入流写入文件，输出流总会关闭，输入流由调用者关闭
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        // Creates the file or truncates an existing one before copying.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Only count bytes are written, so a short final read does not write stale buffer
                // data.
                out.write(buffer, 0, count);
            }
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }
}
