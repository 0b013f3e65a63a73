package com.fenvolin.lib.im.ui.file;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.fenvolin.lib.file.loader.LoadingErrorReason;
import com.fenvolin.lib.file.loader.LoadingFile;
import com.fenvolin.lib.file.loader.LoadingListener;
import com.fenvolin.lib.im.IMFileProvider;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.io.File;
import java.util.Locale;

/**
 * A file sent in a chat: its name and size, and a button that downloads it (its address comes
 * from its file id) and then opens it in an app that shows that type.
 */
public class FilePreviewActivity extends IMActivity {

    private TextView mStatusTV;
    private Button mActionBtn;
    private String mFileId;
    private String mFileName;
    private String mFileType;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFileId = intent.getStringExtra("fileId");
        mFileName = intent.getStringExtra("fileName");
        mFileType = intent.getStringExtra("fileType");
        long fileSize = intent.getLongExtra("fileSize", 0);
        if (getToolBar() != null) {
            getToolBar().setTitle(TextUtils.isEmpty(mFileName) ? "文件" : mFileName);
        }
        ((TextView) findViewById(R.id.im_id_file_preview_name)).setText(mFileName);
        ((TextView) findViewById(R.id.im_id_file_preview_size)).setText(formatSize(fileSize));
        mStatusTV = findViewById(R.id.im_id_file_preview_status);
        mActionBtn = findViewById(R.id.im_id_file_preview_action);
        mActionBtn.setOnClickListener(v -> {
            if (mFile != null && mFile.exists()) {
                openFile();
            } else {
                download();
            }
        });
        IMFileManager.init(getApplicationContext());
    }

    @Override
    public void createContentView(ViewGroup contentView) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_file_preview, contentView);
    }

    private void download() {
        if (TextUtils.isEmpty(mFileId)) {
            ToastUtil2.showToast(this, "文件不存在");
            return;
        }
        mActionBtn.setEnabled(false);
        mStatusTV.setText("正在获取文件…");
        IMFileManager.getFilePublicUrlById(mFileId, new NetworkCallbackFactory.AbsCommonCallback<String>() {
            @Override
            public void onSuccess(String url) {
                runOnUiThread(() -> load(url));
            }

            @Override
            public void onError(int code, String errMsg) {
                runOnUiThread(() -> onFailed(TextUtils.isEmpty(errMsg) ? "获取文件失败，请稍后重试" : errMsg));
            }
        });
    }

    private void load(String url) {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onFailed("获取文件失败，请稍后重试");
            return;
        }
        mStatusTV.setText("正在下载…");
        IMFileManager.getFileLoader().load(url, new LoadingListener() {
            @Override
            public void onLoadingStarted(String u) {
            }

            @Override
            public void onLoadingFailed(String u, LoadingErrorReason reason) {
                runOnUiThread(() -> onFailed("下载失败，请稍后重试"));
            }

            @Override
            public void onLoadingCompleted(String u, LoadingFile file) {
                runOnUiThread(() -> {
                    mFile = file != null && file.hasFile() ? file.getFile() : null;
                    if (mFile == null) {
                        onFailed("下载失败，请稍后重试");
                        return;
                    }
                    mActionBtn.setEnabled(true);
                    mActionBtn.setText("打开");
                    mStatusTV.setText("已下载");
                    openFile();
                });
            }

            @Override
            public void onLoadingCanceled(String u) {
                runOnUiThread(() -> onFailed("下载已取消"));
            }
        });
    }

    private void onFailed(String message) {
        if (isFinishing()) {
            return;
        }
        mActionBtn.setEnabled(true);
        mStatusTV.setText(message);
        ToastUtil2.showToast(this, message);
    }

    private void openFile() {
        Uri uri = IMFileProvider.getUriForFile(this, IMUtils.getFileProviderName(this), mFile);
        String type = TextUtils.isEmpty(mFileType) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(mFileType.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!AppUtils2.canHandleIntent(this, intent)) {
            ToastUtil2.showToast(this, "没有可以打开此文件的应用");
            return;
        }
        AppUtils2.startActivitySafely(this, intent);
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
    }
}
