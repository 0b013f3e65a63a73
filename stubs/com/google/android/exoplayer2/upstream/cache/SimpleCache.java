// Stand-in for ExoPlayer 2.11's SimpleCache (com.google.android.exoplayer2.upstream.cache): spans as files in one folder, named by hex key and position.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public final class SimpleCache implements Cache {
    private static final String SUFFIX = ".exo";
    private final File cacheDir;
    private final CacheEvictor evictor;
    private final Map<String, TreeSet<CacheSpan>> spans = new HashMap<>();
    private final Map<String, Long> contentLengths = new HashMap<>();

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IllegalStateException("Cannot create cache folder " + cacheDir);
        }
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                int dot = name.indexOf('.');
                if (!name.endsWith(SUFFIX) || dot <= 0) {
                    continue;
                }
                try {
                    String key = new String(fromHex(name.substring(0, dot)), Charset.forName("UTF-8"));
                    long position = Long.parseLong(name.substring(dot + 1, name.length() - SUFFIX.length()));
                    addSpan(new CacheSpan(key, position, f.length(), f));
                } catch (RuntimeException ignored) {
                    // not a span file
                }
            }
        }
    }

    @Override
    public synchronized NavigableSet<CacheSpan> getCachedSpans(String key) {
        TreeSet<CacheSpan> set = spans.get(key);
        return set == null ? new TreeSet<CacheSpan>() : new TreeSet<>(set);
    }

    @Override
    public synchronized File startFile(String key, long position) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new IOException("Cannot create cache folder " + cacheDir);
        }
        return new File(cacheDir, toHex(key.getBytes(Charset.forName("UTF-8"))) + "." + position + SUFFIX + ".tmp");
    }

    @Override
    public synchronized void commitFile(String key, long position, File file) throws IOException {
        File target = new File(cacheDir, toHex(key.getBytes(Charset.forName("UTF-8"))) + "." + position + SUFFIX);
        if (!file.renameTo(target)) {
            throw new IOException("Cannot commit " + file);
        }
        addSpan(new CacheSpan(key, position, target.length(), target));
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        TreeSet<CacheSpan> set = spans.get(span.key);
        if (set != null && set.remove(span)) {
            span.file.delete();
            evictor.onSpanRemoved(this, span);
        }
    }

    @Override
    public synchronized long getContentLength(String key) {
        Long length = contentLengths.get(key);
        return length == null ? C.LENGTH_UNSET : length;
    }

    @Override
    public synchronized void setContentLength(String key, long length) {
        contentLengths.put(key, length);
    }

    private void addSpan(CacheSpan span) {
        TreeSet<CacheSpan> set = spans.get(span.key);
        if (set == null) {
            set = new TreeSet<>();
            spans.put(span.key, set);
        }
        set.add(span);
        evictor.onSpanAdded(this, span);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
