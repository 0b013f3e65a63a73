/*
 * Builds and sends one multipart form request per part and turns the JSON reply into
 * IPartUploadListener callbacks. uploadData chooses a file part or a byte part, attaches a param
 * JSON (seqID, part count and index, whole-file and part MD5, user fields, caller extras) and a
 * public JSON from static headers, then executes the request. createPartUploadParams caches each
 * file's MD5 by path and length, so a multi-part upload hashes the file once. createTempFile and
 * the shared logger serve UploadDataTask.
 */
package com.fenvolin.net.upload;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.net.HttpExecManager;
import com.fenvolin.net.KDUtil;
import com.fenvolin.lib.analysis.net.form.AbstractPart;
import com.fenvolin.lib.analysis.net.form.BytesPart;
import com.fenvolin.lib.analysis.net.form.FilePart;
import com.fenvolin.lib.analysis.net.form.IUploadProgressListener;
import com.fenvolin.lib.analysis.net.form.MultipartBody;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.request.FormUploadRequest;
import com.fenvolin.net.request.IRequest;
import com.fenvolin.net.upload.UploadDataTask.IPartUploadListener;
import com.fenvolin.net.upload.UploadDataTask.PartDataInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

class UploadUtil {
    private static final Logger logger = LoggerFactory.getLogger("kdnet");
    /**
     * Shared by all uploads; its keys are path + "_" + length, and no entry is ever removed here.
     */
    private static final Map<String, String> md5Cache = new ConcurrentHashMap<String, String>();

    public static void uploadData(Context context,
                                  final IMediaType mediaType,
                                  final Map<String, String> params,
                                  final PartDataInfo partDataInfo,
                                  final IPartUploadListener partUploadListener) {
        // A GIF is detected by its extension string. It is always sent as the whole file and
        // treated as finished on any successful HTTP reply, whatever the result codes.
        final boolean isGif = mediaType.getExtend().equals(".gif");
        final AbstractPart part;
        //GIF或者一个分块
        if (partDataInfo.splitNum == 1 || isGif) {
            // A single-part upload, meaning WHOLE or a BLOCK file of at most 20480 bytes, sends
            // the file from disk. Otherwise only the in-memory block bytes are sent.
            part = new FilePart(mediaType.getFormKey(), new File(partDataInfo.filePath));
        } else {
            part = new BytesPart(mediaType.getFormKey(), partDataInfo.data, partDataInfo.filePath, mediaType.getContentType());
        }
        MultipartBody multipartBody = new MultipartBody();
        multipartBody.addPart(part);
        FormUploadRequest request = new FormUploadRequest(context, mediaType.getUploadUrl(), multipartBody);
        request.setUploadProgressListener(new IUploadProgressListener() {
            @Override
            public void updateProgress(long downloadByteSize, long totalByteSize) {
                // Progress values come from this one request; partDataInfo is attached so
                // UploadDataTask can scale them by part index.
                partUploadListener.onUploadProgress(downloadByteSize, totalByteSize, partDataInfo);
            }
        });
        request.addParams(createPartUploadParams(context, mediaType, params, partDataInfo));
        if (isGif) {
            // GIF requests get an extra uploadId taken from the current time in milliseconds, plus
            // a fixed origin header.
            request.addParam("uploadId", String.valueOf(System.currentTimeMillis()));
            request.addHeader("origin", "android.upload.example");
        }
        HttpExecManager.execute(request, new JsonResponseHandler() {
            @Override
            public void onSuccess(IRequest request, int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(request, statusCode, headers, response);
                if (partUploadListener != null) {
                    // The payload sits under "result" and may be null; for GIFs it is handed to
                    // parseUrl as it is.
                    JSONObject jsonResult = response.optJSONObject("result");
                    if (jsonResult != null) {
                        logger.d("receive data:[" + jsonResult.toString() + "]");
                    }
                    if (isGif) {//GIF
                        partUploadListener.onFileUploadSuccess(partDataInfo.filePath, mediaType.parseUrl(jsonResult));
                    } else {
                        if (jsonResult != null && jsonResult.has("ret_code")) {
                            String retCode = jsonResult.optString("ret_code");
                            String isSuccess = jsonResult.optString("all_succuss");
                            String retMsg = jsonResult.optString("ret_msg");
                            // An all_succuss value of "2" ends the upload with whole-file success.
                            // Otherwise ret_code decides: "0" means the part was accepted, "4"
                            // means a repeated part, and anything else is a failure carrying
                            // ret_msg.
                            if ("2".equals(isSuccess)) {
                                //全部分块上传成功
                                partUploadListener.onFileUploadSuccess(partDataInfo.filePath, mediaType.parseUrl(jsonResult));
                            } else {
                                //全部分块上传完成，但是合并出现问题
                                if ("3".equals(isSuccess)) {
                                    // This merge-failure callback is followed by the ret_code
                                    // check below, so one of the part callbacks also fires for the
                                    // same reply.
                                    partUploadListener.onMergerFail(partDataInfo);
                                }
                                if ("0".equals(retCode)) {
                                    partUploadListener.onPartUploadSuccess(partDataInfo);
                                } else if ("4".equals(retCode)) {
                                    partUploadListener.onRepeatPart(partDataInfo);
                                } else {
                                    partUploadListener.onPartUploadFail(new UploadResponseError(retMsg));
                                }
                            }
                        } else {
                            // A reply without a result or without ret_code counts as a part
                            // failure, with the raw result text in the message.
                            partUploadListener.onPartUploadFail(new UploadResponseError("response format error:" + (jsonResult == null ? "response is empty" : jsonResult.toString())));
                        }
                    }
                }
            }

            @Override
            public void onFailure(IRequest request, int statusCode, Header[] headers, String errorResponse, Throwable error) {
                super.onFailure(request, statusCode, headers, errorResponse, error);
                if (partUploadListener != null) {
                    // Transport and HTTP failures go straight to onPartUploadFail with the error
                    // supplied by the HTTP library.
                    partUploadListener.onPartUploadFail(error);
                }
            }
        }, 1);
    }

    /**
     * Returns a map holding two JSON strings, param and public. Any exception is logged and the
     * map is returned as built so far, so it may hold only param or nothing.
     */
    private static Map<String, String> createPartUploadParams(Context context, IMediaType mediaType, Map<String, String> inputParams, PartDataInfo partDataInfo) {
        Map<String, String> outParams = new HashMap<String, String>();
        try {
            File file = new File(partDataInfo.filePath);
            String key = partDataInfo.filePath + "_" + file.length();
            /**
             * 计算整个文件的MD5检测，作为块合并检测的依据
             * 由于所有的块的上传都要传递这个值，
             * 因此MD5值为缓存到内存
             */
            String md5String = md5Cache.get(key);
            // A null or empty cache value forces a fresh hash. Because the key includes the
            // length, a rewritten file of a different size is hashed again.
            if (TextUtils.isEmpty(md5String)) {
                md5String = KDUtil.getFileMD5(new File(partDataInfo.filePath));
                md5Cache.put(key, md5String);
            }
            /**
             * param json
             */
            JSONObject params = new JSONObject();
            params.put("seq_id", partDataInfo.seqID);
            /**
             * 文件按块上传，需要把当前的块的信息(总块数和块序号)传递给后台
             * 以便后台知道什么时候可以合成一个完整的文件
             */
            params.put("split_num", "" + partDataInfo.splitNum);
            params.put("cur_idx", partDataInfo.curIndex);
            params.put("md5_all", md5String);
            // md5_cur is the block's MD5 for BLOCK and the whole-file MD5 when data is null, so
            // for WHOLE both MD5 fields are equal.
            params.put("md5_cur", partDataInfo.data != null ? KDUtil.md5(partDataInfo.data) : md5String);
            params.put("extend", mediaType.getExtend());
            /**
             * 为了达到与后台一致的验证结构，暂时把用户信息添加到param
             */
            Map<String, String> headers = KDUtil.getConfigCommonHeader();
            // user_id and wduss come from the common header map. If that map is null or empty,
            // both are left out and an error is logged.
            if (headers != null && headers.size() > 0) {
                String  buyUid = headers.get("buy_uid");
                String wduss = headers.get("wduss");
                params.put("user_id", buyUid);
                params.put("wduss", wduss);
            } else {
                logger.e("can't obtain userID");
            }
            // Caller extras are added last, so one with the same key as a field above replaces it;
            // entries with an empty key or value are dropped.
            if (inputParams != null) {
                for (Map.Entry<String, String> entry : inputParams.entrySet()) {
                    String entryKey = entry.getKey();
                    String entryValue = entry.getValue();
                    if (!TextUtils.isEmpty(entryKey) && !TextUtils.isEmpty(entryValue)) {
                        params.put(entryKey, entryValue);
                    }
                }
            }
            outParams.put("param", params.toString());
            /**
             * public json
             */
            Map<String, String> headerMap = KDUtil.getStaticHeader(context);
            // public carries the static headers converted to a JSON object, kept separate from
            // param.
            JSONObject publicParams = KDUtil.parseMap2JsonObject(headerMap);
            outParams.put("public", publicParams.toString());
        } catch (Exception e) {
            logger.e("create part upload params error", e);
        }
        return outParams;
    }

    /**
     * Writes fileData to the app cache dir under fileName, replacing any file of that name. It
     * returns null for null or empty data or on any write error, and UploadDataTask passes its
     * seqID as the name.
     */
    static File createTempFile(Context context, String fileName, byte[] fileData) {
        if (fileData == null || fileData.length == 0) {
            return null;
        }
        FileOutputStream fileOutputStream = null;
        File tmpFile;
        try {
            tmpFile = new File(context.getCacheDir(), fileName);
            fileOutputStream = new FileOutputStream(tmpFile);
            fileOutputStream.write(fileData);
            fileOutputStream.flush();
            tmpFile = new File(context.getCacheDir(), fileName);
            return tmpFile;
        } catch (Exception e) {
            logger.e("save data to file error", e);
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Lets UploadDataTask log through this class's "kdnet" logger.
     */
    static Logger getLogger(){
        return logger;
    }
}
