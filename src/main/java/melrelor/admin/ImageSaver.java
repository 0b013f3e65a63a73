/*
 * Downloads an image from a URL on an IO thread, stores it as a JPEG under the camera folder of
 * shared storage, and shows the outcome in a toast. downloadImage puts the context and URL into
 * static fields and runs the shared downloadTask. That task decodes the stream, calls saveBitmap,
 * records a result message and posts to the handler, which logs and toasts it. All state is
 * static, so a second call made before the first finishes changes what the running task reads.
 */
package melrelor.admin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.wdb.business.tool.PathUtil;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

public class ImageSaver {
    private static Context context;
    private static String imageUrl;
    private static Bitmap bitmap;
    /**
     * This is the default until a run sets a message; each run overwrites it with either the
     * success or the failure text before the handler reads it.
     */
    private static String resultMessage = "失败";
    private static final String LOG_TAG = "DonwloadSaveImg";
    private static Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // An empty URL skips the download, so saveBitmap receives whatever bitmap the
                // static field already holds.
                if (!TextUtils.isEmpty(getImageUrl())) {
                    InputStream is = new URL(getImageUrl()).openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
                saveBitmap(bitmap);
                setResultMessage("图片保存成功！");
            } catch (IOException e) {
                setResultMessage("图片保存失败！");
                e.printStackTrace();
            } catch (Exception e) {
                setResultMessage("图片保存失败！");
                e.printStackTrace();
            }
            // This is sent after either outcome, so a toast appears on success and on failure
            // alike.
            handler.sendMessage(handler.obtainMessage());
        }

    };
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, getResultMessage());
            ToastManager.appDefaultToast(context, getResultMessage());
        }
    };

    static String getImageUrl() {
        return imageUrl;
    }

    static String setResultMessage(String resultMessage) {
        ImageSaver.resultMessage = resultMessage;
        return resultMessage;
    }

    static String getResultMessage() {
        return resultMessage;
    }

    public static void downloadImage(Context mContext, String url) {//下载网络图片
        context = mContext;
        imageUrl = url;
        VExecutorManager.INSTANCE.io().execute(downloadTask);
    }

    public static void saveBitmap(Bitmap bm) throws IOException {
        File appDir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory().getPath() + "/DCIM/Camera/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // A random UUID name keeps each save from overwriting an earlier image.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File file = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName);
        // From API 29 (Q) the image is written through a MediaStore content URI, and the file path
        // only supplies its folder and name. Older versions write directly to that path with a
        // FileOutputStream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertUri = MediaFileCompatUtil.Create.createImageContentUriInDCIM(context, PathUtil.getPicDir(file.getPath()), PathUtil.getNameFormPath(file.getPath()));
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(insertUri);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // It is rethrown so downloadTask records the failure message instead of the
                // success one.
                throw e;
            }
        } else {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            //保存图片后发送广播通知更新数据库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }
}
