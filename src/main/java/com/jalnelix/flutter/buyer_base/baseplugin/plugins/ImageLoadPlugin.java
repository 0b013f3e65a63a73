/*
 * Loads images through Fresco for Flutter and streams the encoded bytes back in chunks. Flutter
 * first calls "fetchImageStream" with a stream name, which opens an EventChannel of that name.
 * Listening on that channel with a url and requestId starts loadImage, which stores the Fresco
 * data source in pendingRequests so "cancelImage" can close it by requestId. The stream carries
 * progress numbers (5 at start, 35 when the fetch succeeds, then rising to 100), byte arrays of at
 * most chunkSize bytes, and finally end of stream or an error. Traffic saving is read and set on
 * the WdImage singleton.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.qualator.wdimage.imagelib.WdImage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

import java.util.HashMap;
import java.util.Map;

public class ImageLoadPlugin extends SafeFlutterPlugin {
    private static final String channelName = "vd_native_img_channel";
    /**
     * 10240 bytes per chunk, so a 25600-byte image goes out as chunks of 10240, 10240 and 5120
     * bytes.
     */
    private static final int chunkSize = 10 * 1024;

    /**
     * Needed to open the per-request EventChannels; it is null before registration or attach and
     * after detach.
     */
    private BinaryMessenger messenger;
    /**
     * Maps requestId to its running data source; the entry is removed when the load finishes,
     * fails or is cancelled.
     */
    private Map<String, DataSource> pendingRequests = new HashMap();
    private static MethodChannel channel;

    public ImageLoadPlugin() {

    }

    public ImageLoadPlugin(BinaryMessenger binaryMessenger) {
        messenger = binaryMessenger;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), channelName);
        channel.setMethodCallHandler(new ImageLoadPlugin(registrar.messenger()));
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
        messenger = binding.getBinaryMessenger();
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
        messenger = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) {
        switch (call.method) {
            case "cancelImage":
                cancelImage(call, result);
                break;

            case "fetchImageStream":
                fetchImageStream(call, result);
                break;
            case "isTrafficSaveEnable":
                result.success(WdImage.getInstance().isTrafficSaveEnable());
                break;
            case "setTrafficSaveEnable":
                // The argument must be a bare boolean; anything else fails the cast or the
                // unboxing.
                boolean enabled =
                        (boolean) call.arguments;
                WdImage.getInstance().setTrafficSaveEnable(enabled);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private void cancelImage(MethodCall call, MethodChannel.Result result) {
        String requestId = (String) call.arguments;
        // An unknown or already finished id finds no entry, and the call still answers success.
        // Closing an unfinished data source makes Fresco call its subscriber's onCancellation,
        // which removes the entry and sends a cancel error on the stream.
        DataSource dataSource = pendingRequests.get(requestId);
        if (dataSource != null) {
            dataSource.close();
        }
        result.success(null);
    }

    private void fetchImageStream(MethodCall call, MethodChannel.Result result) {
        Map arg = (Map) call.arguments;
        String streamName = (String) arg.get("streamName");

        // Each request gets a new EventChannel named by Dart, so each image has its own stream.
        // Answering success right away tells Dart it can start listening.
        EventChannel imageChannel = new EventChannel(messenger, streamName);
        imageChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                try {
                    // The listen arguments carry url, requestId and headers; a wrong type or a
                    // failure while starting the load becomes a stream error with code "-1".
                    Map imageArgs = (Map) arguments;
                    String url = (String) imageArgs.get("url");
                    String requestId = (String) imageArgs.get("requestId");
                    Map headers = (Map) imageArgs.get("headers");

                    loadImage(requestId, url, headers, events);
                } catch (Exception e) {
                    events.error("-1", e.getMessage(), null);
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // Dropping the handler when Dart cancels frees the channel name; only cancelImage
                // stops the Fresco load itself.
                imageChannel.setStreamHandler(null);
            }
        });

        result.success(null);
    }

    private void loadImage(final String requestId,
                           final String url,
                           final Map<String, String> headers,
                           final EventChannel.EventSink events) {

        // Progressive rendering is enabled on the request. Of the listener callbacks, only
        // onRequestStart and onRequestSuccess do anything: each pushes a fixed progress value
        // through the executor returned by VExecutorManager's main().
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true).setRequestListener(new RequestListener() {
                    @Override
                    public boolean requiresExtraMap(String id) {
                        return false;
                    }

                    @Override
                    public void onUltimateProducerReached(String requestId, String producerName, boolean b) {

                    }

                    @Override
                    public void onProducerStart(String requestId, String producerName) {

                    }

                    @Override
                    public void onProducerEvent(String requestId, String producerName, String eventName) {

                    }

                    @Override
                    public void onProducerFinishWithSuccess(String s, String s1, Map<String, String> map) {
                    }

                    @Override
                    public void onProducerFinishWithFailure(String s, String s1, Throwable throwable, Map<String, String> map) {

                    }

                    @Override
                    public void onProducerFinishWithCancellation(String s, String s1, Map<String, String> map) {

                    }

                    @Override
                    public void onRequestCancellation(String s) {

                    }

                    @Override
                    public void onRequestFailure(ImageRequest imageRequest, String s, Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onRequestStart(ImageRequest imageRequest, Object o, String s, boolean b) {
                        VExecutorManager.INSTANCE.main().execute(() -> notifyLoadStarted(events));
                    }

                    @Override
                    public void onRequestSuccess(ImageRequest imageRequest, String s, boolean b) {
                        VExecutorManager.INSTANCE.main().execute(() -> notifyDecodeProgress(events));
                    }

                    private void notifyLoadStarted(EventChannel.EventSink events) {
                        // 5 marks that the request has started, on the same 0 to 100 scale that
                        // the byte loop ends at.
                        events.success(5.0);
                    }

                    private void notifyDecodeProgress(EventChannel.EventSink events) {
                        // 35 marks that the fetch succeeded; the byte loop then moves progress
                        // from 35 up to 100.
                        events.success(35.0);
                    }
                }).build();

        // the event sink is passed as the caller context
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, events);
        // Stored before subscribing, so a cancelImage that arrives while the image is still
        // loading finds the data source.
        pendingRequests.put(requestId, dataSource);

        DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscribe = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                // Intermediate results are ignored; bytes are sent only once the whole encoded
                // image is available.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
                try {
                    // A finished source with no bytes is reported as a load error; the finally
                    // block still closes the reference and removes the entry.
                    if (ref == null || ref.get() == null) {
                        events.error("-1", "Error on load image: " + url, null);
                        return;
                    }

                    PooledByteBuffer buffer = ref.get();
                    byte[] imageBuffer = new byte[chunkSize];
                    int totalSize = buffer.size();

                    int index = 0;
                    int readSize;
                    double progress;
                    // Each pass copies up to chunkSize bytes starting at index. Full chunks reuse
                    // imageBuffer, while a shorter last chunk is copied into an array of exactly
                    // readSize bytes so no stale bytes are sent.
                    while (index < totalSize) {
                        readSize = buffer.read(index, imageBuffer, 0, Math.min(chunkSize, totalSize - index));
                        index += readSize;
                        if (readSize == chunkSize) {
                            events.success(imageBuffer);
                        } else {
                            byte[] lastChunk = new byte[readSize];
                            System.arraycopy(imageBuffer, 0, lastChunk, 0, readSize);
                            events.success(lastChunk);
                        }

                        // Progress follows the bytes sent. With 25600 bytes, after 10240 bytes it
                        // is 35 + 0.4 × 65 = 61, after 20480 it is 87, and after the last 5120
                        // bytes it is 100.
                        progress = (index * 1.0 / totalSize) * 65 + 35;
                        events.success(progress);
                    }
                    events.endOfStream();
                } catch (Exception e) {
                    events.error("-1", "Error on load image: " + url, null);
                } finally {
                    // Returns the pooled buffer to Fresco and forgets the request, whether the
                    // sending succeeded or failed.
                    CloseableReference.closeSafely(ref);
                    pendingRequests.remove(requestId);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // On failure the entry is removed and the stream receives a load error with code
                // "-1".
                pendingRequests.remove(requestId);
                events.error("-1", "Error on load image: " + url, null);
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                super.onCancellation(dataSource);
                // Runs when the data source is closed before it finishes, for example by
                // cancelImage; Dart sees an error whose message starts with "Cancel".
                pendingRequests.remove(requestId);
                events.error("-1", "Cancel on load image: " + url, null);
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                super.onProgressUpdate(dataSource);
            }
        };

        // The immediate UI-thread executor runs these callbacks on the UI thread, which is where
        // Flutter event sinks are meant to be used.
        dataSource.subscribe(dataSubscribe, UiThreadImmediateExecutorService.getInstance());
    }
}
