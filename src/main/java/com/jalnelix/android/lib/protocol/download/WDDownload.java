package com.jalnelix.android.lib.protocol.download;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.io.File;

/**
 * Process-wide facade over one WDDownloadImpl. Every public method only forwards to it, so the
 * client choice and the resume setting are shared by all callers.
 */
public class WDDownload {

    /**
     * volatile makes the double-checked lock in getInstance work. Without it, another thread could
     * see a non-null reference before the constructor's writes are visible.
     */
    private static volatile WDDownload sInstance;

    /**
     * Created once with the singleton and never replaced, so switching clients changes every later
     * call made through this class.
     */
    private WDDownloadImpl api = new WDDownloadImpl();

    /**
     * Lazily builds the singleton. The outer null check skips locking once it exists. The inner
     * check, under the lock, stops two threads that both saw null from each creating an instance.
     */
    public static WDDownload getInstance() {
        if (null == sInstance) {
            synchronized (WDDownload.class) {
                if (null == sInstance) {
                    sInstance = new WDDownload();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private WDDownload() {
    }

    /**
     * The flag is not stored here; it is passed on as the implementation's resume setting and
     * applies to later downloads by every caller.
     */
    public void setStrict(boolean isStrict) {
        api.setResumeEnabled(isStrict);
    }

    /**
     * The three client switches below act on the shared implementation, so a switch affects
     * downloads started afterwards by any caller.
     */
    public void useCronet() {
        api.useCronetClient();
    }

    public void useOkHttp() {
        api.useOkHttpClient();
    }

    public void useHttpUrlConnection() {
        api.useHttpUrlConnectionClient();
    }

    /**
     * Download a file,sync!!!
     *
     * @param file Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean singleDownloadSync(String url, File file) throws Throwable {
        // Runs in the calling thread and returns the implementation's result directly. It is
        // declared to throw any Throwable, so callers must catch exceptions as well as check the
        // boolean.
        return api.downloadSync(url, file);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean singleDownloadSync(String url, File file, String jumpToUrl) throws Throwable {
        // jumpToUrl is passed through unchanged; this class neither reads nor checks it.
        return api.downloadSync(url, file, jumpToUrl);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean singleDownloadSync(String host, String url, File file) throws Throwable {
        // The host overloads pass host and url separately; how the two are combined is left to the
        // implementation.
        return api.downloadSync(host, url, file);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean singleDownloadSync(String host, String url, File file, String jumpToUrl) throws Throwable {
        return api.downloadSync(host, url, file, jumpToUrl);
    }

    /**
     * Download a file,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable singleDownloadAsync(String url, File file, final WDSingleDownloadCallback callback) {
        // Returns a Cancellable at once, and the result arrives later through the callback.
        return api.downloadAsync(url, file, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable singleDownloadAsync(String url, File file, String jumpToUrl, final WDSingleDownloadCallback callback) {
        return api.downloadAsync(url, file, jumpToUrl, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable singleDownloadAsync(String host, String url, File file, final WDSingleDownloadCallback callback) {
        return api.downloadAsync(host, url, file, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable singleDownloadAsync(String host, String url, File file, String jumpToUrl, final WDSingleDownloadCallback callback) {
        return api.downloadAsync(host, url, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file     indicates a file object pointing to a local file.
     * @param callback callback for download result.
     */
    public void multiDownloadSync(String url,
                                  File file,
                                  final WDMultiDownloadCallback callback) {
        // Despite the sync name this returns nothing, so the outcome can only come through the
        // callback.
        api.downloadMultiThread(url, file, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback callback for download result.
     */
    public void multiDownloadSync(String url,
                                  File file,
                                  String jumpToUrl,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(url, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file        indicates a file object pointing to a local file.
     * @param callback    callback for download result.
     */
    public void multiDownloadSync(String url,
                                  int threadCount,
                                  File file,
                                  final WDMultiDownloadCallback callback) {
        // threadCount is forwarded without any range check here. Overloads without it leave the
        // count to the implementation.
        api.downloadMultiThread(url, threadCount, file, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file        Indicates a file object pointing to a local file.
     * @param callback    callback for download result.
     */
    public void multiDownloadSync(String url,
                                  int threadCount,
                                  File file,
                                  String jumpToUrl,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(url, threadCount, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback callback for download result.
     */
    public void multiDownloadSync(String host,
                                  String url,
                                  File file,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(host, url, file, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  callback for download result.
     */
    public void multiDownloadSync(String host,
                                  String url,
                                  File file,
                                  String jumpToUrl,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(host, url, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file        Indicates a file object pointing to a local file.
     * @param callback    callback for download result.
     */
    public void multiDownloadSync(String host,
                                  String url,
                                  int threadCount,
                                  File file,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(host, url, threadCount, file, callback);
    }

    /**
     * Parallel downloads,sync!!!
     *
     * @param file        Indicates a file object pointing to a local file.
     * @param callback    callback for download result.
     */
    public void multiDownloadSync(String host,
                                  String url,
                                  int threadCount,
                                  File file,
                                  String jumpToUrl,
                                  final WDMultiDownloadCallback callback) {
        api.downloadMultiThread(host, url, threadCount, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String url,
                                          File file,
                                          final WDMultiDownloadCallback callback) {
        // Async form of the parallel download. The returned Cancellable stops this download only,
        // unlike cancel(url) and cancelAll.
        return api.downloadMultiThreadAsync(url, file, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String url,
                                          File file,
                                          String jumpToUrl,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(url, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String host,
                                          String url,
                                          File file,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(host, url, file, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String host,
                                          String url,
                                          File file,
                                          String jumpToUrl,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(host, url, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file        indicates a file object pointing to a local file.
     * @param callback    callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String url,
                                          int threadCount,
                                          File file,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(url, threadCount, file, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file        indicates a file object pointing to a local file.
     * @param callback    Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String url,
                                          int threadCount,
                                          File file,
                                          String jumpToUrl,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(url, threadCount, file, jumpToUrl, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file        indicates a file object pointing to a local file.
     * @param callback    Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String host,
                                          String url,
                                          int threadCount,
                                          File file,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(host, url, threadCount, file, callback);
    }

    /**
     * Parallel downloads,async!!!
     *
     * @param file        indicates a file object pointing to a local file.
     * @param callback    Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable multiDownloadAsync(String host,
                                          String url,
                                          int threadCount,
                                          File file,
                                          String jumpToUrl,
                                          final WDMultiDownloadCallback callback) {
        return api.downloadMultiThreadAsync(host, url, threadCount, file, jumpToUrl, callback);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean downloadSyncWithResume(String url, File file) throws Throwable {
        // Calls the resume path whatever value was given to setStrict. Whether that setting also
        // applies here is decided by the implementation.
        return api.resumeDownloadSync(url, file);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean downloadSyncWithResume(String url, File file, String jumpToUrl) throws Throwable {
        return api.resumeDownloadSync(url, file, jumpToUrl);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean downloadSyncWithResume(String host, String url, File file) throws Throwable {
        return api.resumeDownloadSync(host, url, file);
    }

    /**
     * Download a file,sync!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @return Download successful or not.
     */
    public boolean downloadSyncWithResume(String host, String url, File file, String jumpToUrl) throws Throwable {
        return api.resumeDownloadSync(host, url, file, jumpToUrl);
    }

    /**
     * Download a file,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable downloadAsyncWithResume(String url, File file, final WDSingleDownloadCallback callback) {
        // Async resume form; it returns a Cancellable at once and reports through the callback.
        return api.resumeDownloadAsync(url, file, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable downloadAsyncWithResume(String url, File file, String jumpToUrl, final WDSingleDownloadCallback callback) {
        return api.resumeDownloadAsync(url, file, jumpToUrl, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file     Indicates a file object pointing to a local file.
     * @param callback Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable downloadAsyncWithResume(String host, String url, File file, final WDSingleDownloadCallback callback) {
        return api.resumeDownloadAsync(host, url, file, callback);
    }

    /**
     * Download a file,async!!!
     *
     * @param file      Indicates a file object pointing to a local file.
     * @param callback  Callback for download result.
     * @return A {@link Cancellable} object, can perform cancellation
     */
    public Cancellable downloadAsyncWithResume(String host, String url, File file, String jumpToUrl, final WDSingleDownloadCallback callback) {
        return api.resumeDownloadAsync(host, url, file, jumpToUrl, callback);
    }

    /**
     * Cancels a download.
     */
    public void cancel(String url) {
        // Downloads are addressed by url string here, not by the Cancellable returned when they
        // started.
        api.cancel2(url);
    }

    /**
     * Cancels all downloads.
     */
    public void cancelAll() {
        // Affects every download made through the shared implementation, including ones started by
        // other callers.
        api.cancelAll();
    }

}
