package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.download.FileDownloader;

import java.util.concurrent.Executor;

/**
 * What a {@link FileLoader} works with: the executor running downloads, the disk cache and the
 * downloader. All three are required.
 */
public final class Configuration {

    final Executor downloadExecutor;
    final DiskCache diskCache;
    final FileDownloader downloader;

    private Configuration(Builder builder) {
        this.downloadExecutor = builder.downloadExecutor;
        this.diskCache = builder.diskCache;
        this.downloader = builder.downloader;
    }

    public Executor getDownloadExecutor() {
        return downloadExecutor;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public FileDownloader getDownloader() {
        return downloader;
    }

    public static final class Builder {
        private Executor downloadExecutor;
        private DiskCache diskCache;
        private FileDownloader downloader;

        public Builder setDownloadExecutor(Executor executor) {
            this.downloadExecutor = executor;
            return this;
        }

        public Builder setDiskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder setDownloader(FileDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        /** A missing executor becomes a 3-thread FIFO pool. */
        public Configuration build() {
            if (diskCache == null) {
                throw new IllegalStateException("disk cache is required");
            }
            if (downloader == null) {
                throw new IllegalStateException("downloader is required");
            }
            if (downloadExecutor == null) {
                downloadExecutor = DefaultConfigurationFactory.createExecutor(3,
                        Thread.NORM_PRIORITY - 2, com.fenvolin.lib.file.loader.util.QueueProcessingType.FIFO);
            }
            return new Configuration(this);
        }
    }
}
