package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import com.jalnelix.android.lib.client.core.HttpClient;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * An upload to describe and hand to WDUpload: what to send (file or files, type, scope), how
 * (policy, transformer, client, https, private, login) and whom to tell (callbacks, progress).
 */
public interface WDUploadRequest {
    WDUploadRequest batchCallback(WDUploadBatchCallback batchCallback);

    WDUploadRequest callback(WDUploadCallback callback);

    WDUploadRequest callbackBatchWhenSync(boolean callbackBatchWhenSync);

    WDUploadRequest callbackOnUI(boolean dispatchOnUi);

    WDUploadRequest callbackWhenSync(boolean callbackWhenSync);

    WDUploadRequest context(Context context);

    WDUploadRequest docRiskControl(String docRiskControl);

    WDUploadRequest errorDowngrade(boolean errorDowngrade);

    WDUploadRequest extraParams(Map<String, String> extraParams);

    WDUploadRequest file(File file);

    WDUploadRequest fileRiskControl(String fileRiskControl);

    WDUploadRequest fileType(UploadFileType fileType);

    WDUploadRequest files(List<File> files);

    WDUploadRequest forceLogin(boolean loginRequired);

    WDUploadRequest forcePrivate(boolean privateOnly);

    WDUploadRequest forceUnAdjust(boolean unAdjust);

    WDUploadRequest httpClient(HttpClient httpClient);

    WDUploadRequest https(boolean autoAdjust);

    WDUploadRequest needZip(boolean needZip);

    WDUploadRequest policy(UploadPolicy policy);

    WDUploadRequest progress(WDUploadProgressListener progressListener);

    WDUploadRequest scope(String scope);

    WDUploadRequest tag(String tag);

    WDUploadRequest transformer(FileTransformer transformer);

    WDUploadRequest useCronet(Context context);

    WDUploadRequest useHttpUrlConnection(Context context);

    WDUploadRequest useOkHttp(Context context);
}
