// Stand-in gateway (the app's API gateway can't be had): the upload server's stored files.
package standin.gateway;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Files uploaded to the stand-in, by key, with their content type; downloads read them back.
 */
public final class FileStore {
    public static final class StoredFile {
        public final String key;
        public final String name;
        public final String contentType;
        public final byte[] data;

        StoredFile(String key, String name, String contentType, byte[] data) {
            this.key = key;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong();

    public synchronized StoredFile put(String name, String contentType, byte[] data) {
        String safeName = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = sequence.incrementAndGet() + "_" + safeName;
        StoredFile file = new StoredFile(key, name, contentType, data);
        files.put(key, file);
        return file;
    }

    public synchronized StoredFile get(String key) {
        return files.get(key);
    }

    public synchronized int size() {
        return files.size();
    }
}
