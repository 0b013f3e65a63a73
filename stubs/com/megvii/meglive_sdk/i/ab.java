// Stand-in for the MegLive liveness SDK's resource reader (com.megvii.meglive_sdk.i.ab): the bytes of a raw resource.
package com.megvii.meglive_sdk.i;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ab {
    /** The bytes of raw resource id, or null when id is 0 or it can't be read. */
    public static byte[] a(Context context, int id) {
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException ex) {
            return null;
        }
    }
}
