/*
 * Declares a string-keyed cache of objects and of per-key files, with removal and clearing.
 */
package melrelor.archive;

import java.io.File;

public interface Cache2 {

    Object get(String key);

    void clear();

    void put(String key, Object info);

    File buildCacheDir(String key);

    void clearFiles();

    File getCachedFile(String key);

    void removeCache(String key);
}
