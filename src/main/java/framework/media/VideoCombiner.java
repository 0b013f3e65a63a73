/*
 * Defines a combiner that joins several input files into one output file, with the RecordControl
 * lifecycle, an orientation hint, a list of inputs, an output location and a listener for start,
 * progress, completion, error and cancel.
 */
package framework.media;

import com.jalnelix.android.lib.media.mediakit.MediaKit;

import java.io.File;
import java.io.IOException;

public interface VideoCombiner extends RecordControl {

    String recordDir = "camera_record";

    /**
     * Creates an empty .mp4 named combine_ plus the current time in milliseconds and a unique
     * suffix, in the app's external files subdirectory camera_record; returns null if creation
     * throws IOException.
     */
    static String createCombineFile() {
        try {
            File f = File.createTempFile("combine_" + System.currentTimeMillis(), ".mp4", MediaKit.getContext().getExternalFilesDir(recordDir));
            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * MediaCombiner passes this to MediaMuxer as the orientation hint.
     */
    void setOrientation(int orientation);

    void setListener(VideoCombiner.CombineListener listener);

    /**
     * 设置合成的输出文件
     *
     * @param file 文件
     */
    void setOutputFile(File file);

    /**
     * 设置合成的输出路径
     *
     * @param path 路径
     */
    void setOutputPath(String path);

    void clearInputs();

    void addInputFile(File input);

    /**
     * 添加合成文件路径
     *
     * @param path 文件
     */
    void addInputPath(String path);

    /**
     * MediaCombiner posts each of these callbacks to the main looper.
     */
    interface CombineListener {
        /**
         * 启动合成
         */
        void onStart(VideoCombiner combiner);

        /**
         * 合成中更新进度
         */
        void onProgress(VideoCombiner combiner, float progress);

        /**
         * 合成结束
         */
        void onComplete(VideoCombiner combiner, long durationMs, String outputPath);

        /**
         * 合成中出错
         */
        void onError(VideoCombiner combiner, Exception e);

        /**
         * 取消合成
         */
        void onCancel(VideoCombiner combiner);
    }

}
