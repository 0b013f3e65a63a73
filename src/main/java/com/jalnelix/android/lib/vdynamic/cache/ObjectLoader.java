/*
 * Disk cache for objects, built on BaseLoader's DiskLruCache. Saving serializes the value into
 * index 0 of an entry through an editor, and reading deserializes index 0 from a snapshot. Both
 * paths pass the key through getKey first. Failures are printed and returned as false or null.
 */
package com.jalnelix.android.lib.vdynamic.cache;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObjectLoader<D> extends BaseLoader<Object> {



    public ObjectLoader(String objectCacheDirName, int cacheCount, Context context) {
        super(objectCacheDirName, cacheCount, context);
    }

    @Override
    public boolean saveCache(String key, Object o) {

        try {
            DiskLruCache.Editor edit = mDiskLruCache.edit(getKey(key));
            OutputStream outputStream = edit.newOutputStream(0);

            boolean saved = StreamUtil.writeToStream(outputStream, o);
            // Commit only after a full write, otherwise abort so a partly written value is not
            // kept under the key.
            if (saved) {
                edit.commit();
            } else {
                edit.abort();
            }
            mDiskLruCache.flush();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public <D> D getObjCache(String key, Class<D> cls) {

        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getKey(key));
            // A null snapshot means there is no entry for this key, so the method falls through to
            // null.
            if (snapshot != null) {
                InputStream is = snapshot.getInputStream(0);
                return StreamUtil.readStream(is, cls);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
