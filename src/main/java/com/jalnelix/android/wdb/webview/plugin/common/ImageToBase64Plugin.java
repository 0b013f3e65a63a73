package com.jalnelix.android.wdb.webview.plugin.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.jalnelix.android.lib.adapter.Base64Encoder;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * desc   :图片转Base64
 */
@JSBridgeInject
public class ImageToBase64Plugin extends BaseActivityPlugin {

    private static final String TAG = "ImageToBase64Plugin";

    public ImageToBase64Plugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("imageToBase64");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback mCallback) {
        if ("imageToBase64".equals(identifier)) {
            String filePath = params.optString("filePath", "");
            if (TextUtils.isEmpty(filePath)) {
                mCallback.onFail("filePath is empty");
                return;
            }
            // 去除 file:// 前缀
            try {
                String realPath = filePath;
                if (filePath.startsWith("file://")) {
                    realPath = filePath.substring(7);
                }
                
                File file = new File(realPath);
                if (!file.exists()) {
                    mCallback.onFail("file not exists");
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth
                // and outHeight without allocating pixels. When the file cannot be decoded they
                // are left at -1, which the next check treats as not an image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    mCallback.onFail("file is not an image");
                    return;
                }
                
                // 转换为base64
                String base64 = encodeFileToBase64(file);
                // encodeFileToBase64 returns null on an IOException, which counts as empty here.
                if (TextUtils.isEmpty(base64)) {
                    mCallback.onFail("convert to base64 failed");
                    return;
                }
                
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("base64", base64);
                mCallback.onSuccess(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                mCallback.onFail("convert error: " + e.getMessage());
            }
        }
    }

    /**
     * 将文件转换为 base64
     * @param file 文件
     * @return base64字符串
     */
    private String encodeFileToBase64(File file) {
        InputStream inputStream = null;
        try {
            // 根据文件后缀获取文件类型，默认 image/jpeg
            String mimeType;
            // The extension comes from the absolute path, so "/x/a.png" gives "png" and then
            // "image/png". When no extension can be extracted, "jpeg" is looked up instead, and an
            // unknown type falls back to "image/jpeg".
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
            if (TextUtils.isEmpty(extension)) {
                extension = "jpeg";
            }
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/jpeg";
            }
            
            inputStream = new FileInputStream(file);
            // The buffer is sized to the file length. readFully fills it completely or throws
            // EOFException, an IOException, if the file yields fewer bytes.
            byte[] bytes = new byte[(int) file.length()];
            new DataInputStream(inputStream).readFully(bytes);
            Base64Encoder base64Encoder = new Base64Encoder();
            String base64 = base64Encoder.encode(bytes);
            // The result has the form "data:<mime>;base64,<payload>", so the page can use it
            // directly as an image source.
            base64 = "data:" + mimeType + ";base64," + base64;
            return base64;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the underlying FileInputStream is enough, because the DataInputStream
            // wrapper holds no resource of its own.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
