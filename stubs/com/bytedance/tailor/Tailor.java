// Stand-in for ByteDance's Tailor hprof cropper (native, not served): writes the dump to the target, gzipped when asked.
package com.bytedance.tailor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class Tailor {

    private Tailor() {
    }

    public static void cropHprofData(String source, String target, boolean gzip) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(target)) : new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
