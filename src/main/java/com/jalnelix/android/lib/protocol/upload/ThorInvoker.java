/*
 * Queries the vimg Thor service for a video's public URLs and turns the reply into an
 * UploadResult. A ThorException becomes an UploadException carrying its code, message and raw
 * data. Any other Throwable, such as Thor being absent or uninitialised, becomes
 * UnsupportedThorException.
 */
package com.jalnelix.android.lib.protocol.upload;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

class ThorInvoker {
    static UploadResult invokeQueryVideo(String handler, String videoId) throws
            UploadException, UnsupportedThorException {
        try {
            ThorResult<ThorVimgService.ThorQueryResult> thorResult = ThorManager.getInstance()
                    .getService(ThorVimgService.class)
                    .queryPublicUrl(handler, videoId);
            UploadResult uploadResult = new UploadResult();
            ThorStatus status = thorResult.getStatus();

            // The code is overwritten with 200 before it is read, so the result code is 200
            // whether or not a status exists, and the raw JSON below carries the changed status.
            if (status != null) {
                status.setCode(200);
            }
            ThorVimgService.ThorQueryResult queryResult = thorResult.getResult();
            uploadResult.setCode(status != null ? status.getCode() : 200);
            uploadResult.setState(0);
            uploadResult.setMessage(status != null ? status.getMessage() : "OK");
            uploadResult.setVideos(queryResult != null ? queryResult.videos : null);
            uploadResult.setVideoId(videoId);
            // The URL is derived from the videos map set just above, so setVideos must run first.
            uploadResult.setUrl(uploadResult.getVideoUrl());
            uploadResult.setRawData(ThorManager.getInstance()
                    .getAdapteeManager()
                    .getJsonConverter()
                    .toUglyJSONString(thorResult));

            return uploadResult;
        } catch (ThorException e) {
            UploadResult uploadResult = new UploadResult();
            uploadResult.setCode(e.getCode());
            uploadResult.setMessage(e.getMessage());
            uploadResult.setRawData(e.getData() != null ? e.getData().toString() : null);
            throw new UploadException(uploadResult);
        } catch (Throwable t) {
            throw new UnsupportedThorException("没有Thor依赖或Thor没有初始化，不支持Thor调用");
        }
    }

    static class UnsupportedThorException extends Exception {
        UnsupportedThorException(String msg) {
            super(msg);
        }
    }
}
