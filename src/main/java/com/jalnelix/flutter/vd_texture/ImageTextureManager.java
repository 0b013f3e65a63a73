/*
 * Turns Flutter image-load requests into Flutter textures. Each load first creates a
 * SurfaceTextureEntry, replies with its id and records a TextureSlot under the caller's uniqueId.
 * For URL and file sources, Fresco's image pipeline then decodes the image asynchronously, and the
 * in-flight DataSource is kept under the same uniqueId so it can be closed on release. A decoded
 * bitmap or animated image is handed to a BitmapRenderer or AnimatedImageRenderer that draws onto
 * the texture's Surface. Failures and explicit releaseImage calls both go through releaseTexture,
 * which closes the DataSource and releases the slot's output.
 */
package com.jalnelix.flutter.vd_texture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import melrelor.image.ImageOptions;
import melrelor.image.TextureSlot;
import melrelor.surface.AnimatedImageRenderer;
import melrelor.surface.BitmapRenderer;
import melrelor.surface.RendererTexture;

public class ImageTextureManager {

    /**
     * Used for drawable lookup, for resolving file paths to Uris and as the caller context passed
     * to Fresco fetches.
     */
    private Context context;

    /**
     * Source of SurfaceTextureEntry objects; each createTexture call takes one new entry from it.
     */
    private TextureRegistry surfaceTextureRegistry;

    /**
     * uniqueId to slot; an entry here marks a live texture that replyExistingTexture and
     * onImageDecoded look up and releaseTexture removes.
     */
    private Map<String, TextureSlot> textureRecords = new HashMap<>();

    /**
     * uniqueId to in-flight Fresco request; an entry is removed once its callback has handled the
     * result or on release, so a release after completion finds nothing to close.
     */
    private Map<String, DataSource> dataSources = new HashMap<>();

    public ImageTextureManager(Context context, TextureRegistry textureRegistry) {
        this.context = context;
        this.surfaceTextureRegistry = textureRegistry;
    }

    /**
     * The texture is created and its id is replied before the fetch starts, so Flutter gets a
     * textureId even if the download later fails; the source string is parsed unchanged as a Uri.
     */
    public void loadFromUrl(final ImageOptions options, MethodChannel.Result result) {
        createTexture(options.getUniqueId(), result);
        Uri uri = Uri.parse(options.getSource());
        fetchImage(uri, options);
    }

    public void loadFromFile(final ImageOptions options, MethodChannel.Result result) {
        createTexture(options.getUniqueId(), result);
        // When FilePathUtil.isPrivateFile reports true, the path is wrapped as a file Uri;
        // otherwise the Uri comes from MediaFileCompatUtil.Query.contentUri.
        Uri uri = FilePathUtil.isPrivateFile(context, options.getSource()) ?
                Uri.fromFile(new File(options.getSource())) :
                MediaFileCompatUtil.Query.contentUri(context, options.getSource());
        fetchImage(uri, options);
    }

    /**
     * Resolves the source as the name of a drawable in the app's own package; getIdentifier
     * returns 0 when no such drawable exists. The decoded Bitmap is only stored on options here,
     * and no Fresco request or DataSource is created on this path.
     */
    public void loadFromAsset(final ImageOptions options, MethodChannel.Result result) {
        createTexture(options.getUniqueId(), result);
        String asset = options.getSource();
        Resources resources = context.getResources();
        int id = resources.getIdentifier(asset, "drawable", context.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        options.setBitmap(bitmap);
    }

    /**
     * The reply holds only textureId; width and height reach Flutter only through
     * replyExistingTexture on a later loadImage for the same uniqueId.
     */
    private void createTexture(String uniqueId, MethodChannel.Result result) {
        Map<String, Object> reply = new HashMap<>();

        TextureRegistry.SurfaceTextureEntry entry = surfaceTextureRegistry.createSurfaceTexture();
        long textureId = entry.id();
        reply.put("textureId", textureId);

        // Until onImageDecoded stores the decoded size, getWidth and getHeight return whatever
        // this constructor set.
        TextureSlot textureSlot = new TextureSlot(0, 0);
        RendererTexture textureOutput = new RendererTexture(entry);
        textureSlot.setTextureOutput(textureOutput);
        // Recorded before replying, so a releaseImage sent as soon as Dart has the id finds the
        // slot.
        textureRecords.put(uniqueId, textureSlot);

        result.success(reply);
    }

    private void fetchImage(Uri uri, final ImageOptions options) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        ImageDecodeOptionsBuilder decodeOptionsBuilder = new ImageDecodeOptionsBuilder();
        // Decoding all frames makes animated sources arrive with every frame in memory for
        // AnimatedImageRenderer.
        decodeOptionsBuilder.setDecodeAllFrames(true);
        decodeOptionsBuilder.setDecodePreviewFrame(true);
        ImageRequest imageRequest = builder
                .setImageDecodeOptions(decodeOptionsBuilder.build())
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        // Registered before subscribing so releaseTexture can close the request while it is still
        // loading.
        dataSources.put(options.getUniqueId(), dataSource);
        // With UiThreadImmediateExecutorService, both callbacks run on the Android main thread,
        // immediately if the result arrives there.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // On success the reference is passed to the renderer. It is closed here when the
                // image type is unsupported or handling throws.
                CloseableReference<CloseableImage> reference = dataSource.getResult();
                // A null result makes reference.get throw, which lands in the catch and releases
                // the texture.
                try {
                    CloseableImage closeableImage = reference.get();
                    // Both supported kinds go to onImageDecoded, which picks the renderer; any
                    // other CloseableImage subtype releases the texture.
                    if (closeableImage instanceof CloseableAnimatedImage) {
                        onImageDecoded(options, reference);
                    } else if (closeableImage instanceof CloseableBitmap) {
                        onImageDecoded(options, reference);
                    } else {
                        CloseableReference.closeSafely(reference);
                        releaseTexture(options.getUniqueId(), null);
                    }
                } catch (Exception e) {
                    CloseableReference.closeSafely(reference);
                    dataSources.remove(options.getUniqueId());
                    releaseTexture(options.getUniqueId(), null);
                } finally {
                    // Runs on every path, so once a result has been handled the DataSource is no
                    // longer tracked and a later releaseTexture only tears down the slot.
                    dataSources.remove(options.getUniqueId());
                }
            }

            // Runs when the fetch or decode fails; the texture already replied to Flutter is
            // released and no reply is sent, because result is null.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                dataSources.remove(options.getUniqueId());
                releaseTexture(options.getUniqueId(), null);
            }

        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Handles the Flutter releaseImage call; uniqueId comes from the call arguments and
     * releaseTexture sends the reply.
     */
    public void releaseImage(MethodCall call, MethodChannel.Result result) {
        String uniqueId = call.argument("uniqueId");
        releaseTexture(uniqueId, result);
    }

    /**
     * Tears down everything recorded under uniqueId: it closes any in-flight DataSource, then
     * releases the slot's output and drops the slot. With a non-null result it replies 1 when a
     * slot existed and -1 when none did; for example, a second releaseImage for the same id
     * replies -1. Internal callers pass null, so nothing is sent.
     */
    private void releaseTexture(String uniqueId, MethodChannel.Result result) {
        DataSource dataSource = dataSources.remove(uniqueId);
        if (dataSource != null) {
            dataSource.close();
        }
        TextureSlot textureSlot = textureRecords.remove(uniqueId);
        if (textureSlot != null) {
            TextureOutput textureOutput = textureSlot.getTextureOutput();
            if (textureOutput != null) {
                textureOutput.release();
                textureSlot.setTextureOutput(null);
            }
            textureOutput = textureSlot.getTextureOutput();
            if (textureOutput != null) {
                textureOutput.release();
            }
            if (result != null) {
                result.success(1);
            }
        } else {
            if (result != null) {
                result.success(-1);
            }
        }
    }

    /**
     * Draws a decoded image into the slot registered for its uniqueId. On success the reference
     * passes to the renderer. It is closed here when the slot is already gone, for example after a
     * release while the fetch was running, or when rendering throws.
     */
    private void onImageDecoded(ImageOptions options, CloseableReference<CloseableImage> reference) {
        CloseableImage closeableImage = reference.get();
        TextureSlot textureSlot = textureRecords.get(options.getUniqueId());
        if (textureSlot != null) {
            try {
                if (closeableImage instanceof CloseableBitmap) {
                    TextureOutput textureOutput = textureSlot.getTextureOutput();
                    // Intrinsic pixel size of the decoded image, kept on the slot for
                    // replyExistingTexture; the view size below comes from options and is -1 when
                    // Flutter sent no width or height.
                    int width = closeableImage.getWidth();
                    int height = closeableImage.getHeight();

                    int viewWidth = options.getWidth();
                    int viewHeight = options.getHeight();
                    BitmapRenderer renderer = new BitmapRenderer(reference, textureOutput.getSurface());
                    renderer.setViewSize(viewWidth, viewHeight);
                    // fit is passed through as the string from options, and render decides how the
                    // image maps into the view size.
                    textureOutput.render(renderer, options.getFit());

                    textureSlot.setWidth(width);
                    textureSlot.setHeight(height);
                    textureRecords.put(options.getUniqueId(), textureSlot);
                } else if (closeableImage instanceof CloseableAnimatedImage) {
                    TextureOutput textureOutput = textureSlot.getTextureOutput();
                    int width = closeableImage.getWidth();
                    int height = closeableImage.getHeight();

                    int viewWidth = options.getWidth();
                    int viewHeight = options.getHeight();
                    AnimatedImageRenderer renderer = new AnimatedImageRenderer(reference, textureOutput.getSurface());
                    renderer.setViewSize(viewWidth, viewHeight);
                    textureOutput.render(renderer, options.getFit());

                    textureSlot.setWidth(width);
                    textureSlot.setHeight(height);
                    textureRecords.put(options.getUniqueId(), textureSlot);
                } else {
                    releaseTexture(options.getUniqueId(), null);
                }
            } catch (Exception ex) {
                CloseableReference.closeSafely(reference);
                releaseTexture(options.getUniqueId(), null);
            }
        } else {
            CloseableReference.closeSafely(reference);
        }
    }

    /**
     * Lets a repeated loadImage for a uniqueId reuse the live texture. It replies textureId, width
     * and height and returns true only when a slot with an output exists; otherwise it returns
     * false and sends nothing, leaving the caller to create a texture.
     */
    public boolean replyExistingTexture(String uniqueId, MethodChannel.Result result) {
        TextureSlot record = textureRecords.get(uniqueId);
        if (record != null && record.getTextureOutput() != null) {
            long textureId = record.getTextureOutput().getTextureId();
            Map<String, Object> reply = new HashMap<>();
            reply.put("textureId", textureId);
            reply.put("width", record.getWidth());
            reply.put("height", record.getHeight());
            result.success(reply);
            return true;
        }
        return false;
    }
}
