/*
 * Shrinks image files for output, one at a time or in parallel. compressImage hands HEIF input to
 * FileUtils2.convert at a thumbnail path and continues with that file. Paths already small enough
 * or carrying the WDCompressed_ prefix come back unchanged; other files go through a synchronous
 * library compression with a re-encode fallback. compressAll gives each path its own pool task and
 * makes the calling thread wait for all of them, returning results in input order.
 */
package melrelor.bitmap2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.request.AutoCompressOptions;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.base.util.ImageFormatDetector;
import melrelor.gif.AsyncCompressor;
import melrelor.gif.CompressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageCompressor {
    /**
     * 压缩出的图片缓存地址
     */
    public static String compressImage(Context context, String path, int maximageSizeMB) {
        if(CacheFileManager.isHeifImage(path)){
            String thumbnailPath = CacheFileManager.createThumbnailPath(path);
            FileUtils2.convert(path, thumbnailPath);
            path = thumbnailPath;
        }
        File file = new File(path);
        if (file.getName().startsWith("WDCompressed_")) {
            return path;
        }
        // Sizes are compared in whole megabytes by integer division. With a limit of 2, a 1.9 MB
        // file gives 1 and is returned as is, while a limit of zero or less never returns early
        // here.
        if(file.length()/1024/1024 < maximageSizeMB && maximageSizeMB>0){
            return path;
        }
        String dstPath = CacheFileManager.createCompressedImagePath(file.getName());
        String savePath;
        try {
            // Library limits are 10000 px per side and a 2 MB target file size, whatever
            // maximageSizeMB is.
            AutoCompressOptions option = new AutoCompressOptions
                    .Builder()
                    .maxWidth(10000)
                    .maxHeight(10000)
                    .maxFileSize(2 * 1024 * 1024L)
                    .build();
            CompressRequest<File> request = CompressRequest.from(file)
                    .setCompressOptions(option).setOutPath(dstPath,false);

            CompressResult result = VDImageCompress
                    .with(context)
                    .addRequest(request)
                    .compressSingleSync();

            String outPutFile = result.getOutputPath();
            if (result.getError() != null) {
                result.getError().printStackTrace();
            }

            // Only a successful result with an output path is used; otherwise any error is printed
            // and the source is decoded and re-encoded below.
            if (result.isSuccess() && outPutFile != null) {
                return outPutFile;
            }

            // The file is decoded before deleteImageCacheFile is called on the same path, so the
            // bitmap is already in memory; BitmapFactory returns null if the file cannot be
            // decoded.
            Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
            //删除原来的图片
            CacheFileManager.deleteImageCacheFile(file.getAbsolutePath());
            savePath = BitmapUtil2.compressToFile(context, decodeFile, 10000, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (TextUtils.isEmpty(savePath)) {
            savePath = null;
        }
        return savePath;
    }

    public static List<String> compressAll(Context contextsrc, List<String> pics, int maxImageOutputLimitSize) {
        // Uses one thread per path, so every task starts at once.
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) ShadowExecutors.newFixedThreadPool(
                pics.size(),
                "\u200bcom.jalnelix.android.lib.media.image.util.ResCompressionUtils");

        //此处仅进行耗时的压缩操作，但主线程还是需要等待所有压缩线程完成后才能保存。
        List<Future<String>> allComids = new ArrayList<>(pics.size());
        for (String path : pics) {
            if (ImageFormatDetector.isGifOrAnimatedWebp(new File(path))) {
                // GIF and animated WebP go to AsyncCompressTask, other images to SyncCompressTask,
                // which runs compressImage.
                allComids.add(threadPool.submit(new AsyncCompressTask(contextsrc, path, maxImageOutputLimitSize)));
            } else {
                allComids.add(threadPool.submit(new SyncCompressTask(contextsrc, path, maxImageOutputLimitSize)));
            }
        }
        // Polls every 50 ms until the pool reports as many completed tasks as were submitted; an
        // interrupt is printed and the wait goes on.
        do {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (threadPool.getCompletedTaskCount() < allComids.size());//主线程等待图片异步压缩完成
        threadPool.shutdown();
        List<String> compressedPics = new ArrayList<>();
        try {
            // Futures are read in submission order, so results line up with pics. If any get
            // throws, collection stops and the list holds only the earlier results.
            for (Future<String> futureThumb : allComids) {
                compressedPics.add(futureThumb.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
        return compressedPics;
    }

    /**
     * Turns the callback-based AsyncCompressor into a blocking Callable for the pool. The result
     * is the new path, or an empty string when onFailure is called.
     */
    private static class AsyncCompressTask implements Callable {
        private Context context;
        private String path;
        private int maxsize;
        private volatile boolean done = false;

        public AsyncCompressTask(Context contextsrc, String path, int maxImageOutputLimitSize) {
            context = contextsrc;
            this.path = path;
            this.maxsize = maxImageOutputLimitSize;
        }

        @Override
        public Object call() throws Exception {
            return awaitCompression();
        }

        public String awaitCompression() throws Exception {
            // The array element lets the anonymous callback store the result. It is written before
            // the volatile write of done, so the polling thread sees it once done reads true.
            final String[] solidString = {""};
            AsyncCompressor.compress(context, path, maxsize, new CompressCallback() {
                @Override
                public void onSuccess(String newPath) {
                    solidString[0] = newPath;
                    done = true;
                }

                @Override
                public void onFailure() {
                    done = true;
                }
            });
            // 轮询等待回调完成
            do {
                // Checks every 300 ms, so the result can arrive up to that long after the
                // callback.
                Thread.sleep(300);
            } while (!done);
            return solidString[0];
        }

    }

    /**
     * 同步压缩操作
     */
    private static class SyncCompressTask implements Callable {
        private String path;
        private Context context;
        private int maxImageOutputLimitSize;

        public SyncCompressTask(Context context, String path, int maxImageOutputLimitSize) {
            this.context = context;
            this.path = path;
            this.maxImageOutputLimitSize = maxImageOutputLimitSize;
        }

        @Override
        public Object call() throws Exception {
            return compress();
        }

        public String compress() throws Exception {
            return compressImage(context, this.path, maxImageOutputLimitSize);
        }
    }

    /**
     * Decodes file and writes it as JPEG at quality 70 to originPath, returning that path. Any
     * exception, including a null bitmap from an undecodable file, gives an empty string.
     */
    private static String saveAsJpeg(File file, String originPath, int maxsize) {
        String compressedFile = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            FileOutputStream fOut = new FileOutputStream(originPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
            fOut.close();
            compressedFile = originPath;
        } catch (Exception e) {
            e.printStackTrace();
            compressedFile = "";
        }
        return compressedFile;
    }

}
