/*
 * Sends one chat or command packet over the persistent connection and reports the outcome to an
 * ITcpRespHandler. run checks login state, optionally waits for a connection, then dispatches on
 * the packet type. Image, audio and local video messages first upload their file, and local video
 * is also compressed and polled for a server review result; only then is sendPacket called.
 * sendPacket registers a response collection with PacketDispatcher before writing the bytes, waits
 * for the reply, and on silence reconnects and hands the packet to RetryManager. A static lock map
 * shared by every instance lets the connection-success listener wake threads that are waiting for
 * a connection.
 */
package com.fenvolin.lib.im.request.tcp;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.IMStatusCodeHelper;
import com.fenvolin.lib.im.LoginListenerAdapter;
import com.fenvolin.lib.im.RetryManager;
import com.fenvolin.lib.im.extension.base.AudioMsgContent;
import com.fenvolin.lib.im.extension.base.ImageMsgContent;
import com.fenvolin.lib.im.extension.base.ShortVideoMsgContent;
import com.fenvolin.lib.im.packet.ChatMessagePacket;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.PacketMonitor;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.im.request.RequestCallback2;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.CheckVideoResponse;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ThreadBlocker2;
import com.fenvolin.lib.im.util.UploadHelper;
import com.fenvolin.lib.im.util.others.NetworkUtil;
import com.fenvolin.lib.im.util.others.QrCodeScanner;
import com.jalnelix.android.lib.media.common.api.MediaFacade;
import com.jalnelix.android.lib.media.common.api.compress.OnCompressCallback;
import com.qualator.lib.connect.ConnectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.connect.PacketCollection;
import melrelor.connect.PacketDispatcher;
import melrelor.key.PacketNumberKey;
import melrelor.key.RequestKey;
import melrelor.key.SubCmdKey;
import melrelor.imdb.ImStorage;

/**
 * {@link Packet} send thread.
 */
class PacketSendThread implements Runnable {

    /**
     * Key prefix, followed by the video id, under which the video check result is passed through
     * ThreadBlocker2.
     */
    private static final String VIDEO_CHECK_BLOCK_ACK = "video_check_block_ack";
    /**
     * Packet being sent. Its type, number, sub-command, timeout and wait flag decide every branch
     * below.
     */
    private Packet mPacket;
    /**
     * May be null. Each call to it in this class is guarded by a null check, and it is also passed
     * to RetryManager when a retry is attempted.
     */
    private ITcpRespHandler mRespHandler;
    /**
     * Shared retry bookkeeping. sendPacket records successes here and asks it to retry packets
     * that got no reply.
     */
    private static RetryManager mRetryManager = RetryManager.getInstance();
    /**
     * Keyed by the decimal packet number, with each value being the monitor of one instance
     * waiting in checkConnection. A second waiter with the same packet number replaces the first,
     * which then wakes only at its 20-second timeout. The map is cleared after each notify round.
     */
    private static Map<String, Object> mSendMsgLocks = new ConcurrentHashMap<>();
    /**
     * Registered once in the static initializer below, so a successful connection wakes all
     * waiting senders.
     */
    private static ConnectionCreatedListener mConnCreatedListener = new ConnectionCreatedListener();
    /**
     * Per-instance monitor used for the timed wait in checkConnection and stored in mSendMsgLocks
     * so the listener can notify it.
     */
    private Object mSendLock = new Object();
    /**
     * Start times used to compute the compressDuration and uploadDuration values in reportParams.
     */
    private long compressStart = 0;
    private long uploadStart = 0;
    /**
     * Collects compress and upload outcome entries that are reported once, after the local video
     * upload either succeeds or fails.
     */
    private Map<String, String> reportParams = new HashMap<>();

    public PacketSendThread(Packet packet, ITcpRespHandler callback) {
        mPacket = packet;
        mRespHandler = callback;
    }

    static {
        // Runs when the class is first initialized, so the listener is added once per class load
        // rather than once per packet.
        IMSessionManager.getInstance().addConnListener(mConnCreatedListener);
    }

    /**
     * Command packets take the fire-and-forget path, with no response collection, no retry and no
     * PacketMonitor call.
     */
    private void sendCmdPacket() {
        sendACKPacket();
    }

    /**
     * Text, coupon, big face and card packets carry no file, so they go straight to the
     * request/response path.
     */
    private void sendTextPacket() {
        sendPacket();
    }

    private void sendCouponPacket() {
        sendPacket();
    }

    private void sendBigFacePacket() {
        sendPacket();
    }

    private void sendCardPacket() {
        sendPacket();
    }

    /**
     * A non-empty video id means the video is already on the server, so the packet is sent as is.
     * An empty id sends it through compression, upload and review first.
     */
    private void sendVideoPacket() {
        String videoId = ((ShortVideoMsgContent) ((ChatMessagePacket) mPacket).getMessage().mMsgContent).getVideoId();
        if (TextUtils.isEmpty(videoId)) {
            sendLocalVideoPacket();
        } else {
            sendPacket();
        }
    }

    private void sendImagePacket() {
        final IMMessage message = ((ChatMessagePacket) mPacket).getMessage();
        final ImageMsgContent msgBody = (ImageMsgContent) message.mMsgContent;
        // A missing content body, an empty path or a missing file ends the send with code -1
        // before any upload.
        if (msgBody == null || TextUtils.isEmpty(msgBody.getLocalImgPath())
                || !new File(msgBody.getLocalImgPath()).exists()) {
            onSendError(-1, "Message is not legitimate or File not found(" + (msgBody == null ? "" : msgBody.getLocalImgPath()) + ")");
            return;
        }

        // 已经上传过照片则不再上传，直接发送
        if (!TextUtils.isEmpty(msgBody.getRemoteImgPath())) {
            message.mProgress = 100;
            if (mRespHandler != null) {
                mRespHandler.onProgress(message.mProgress);
            }
            sendPacket();
            return;
        }

        // 开关开启且未扫描过先扫码再上传
        if (IMClientConfManager.sendImageScanQRCodeSwitch() && TextUtils.isEmpty(msgBody.getQRCodeTag())) {
            // Scans only when the switch is on and no tag is stored yet, so a resend does not scan
            // again. Any decode or scan exception is swallowed, and the image then uploads without
            // a tag.
            long start = System.currentTimeMillis();
            try (FileInputStream fis = new FileInputStream(msgBody.getLocalImgPath())) {
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                String qrCodeResult = QrCodeScanner.scanQrCode(bmp, "send");
                if (!TextUtils.isEmpty(qrCodeResult)) {
                    msgBody.setQRCodeTag(qrCodeResult);
                }
            } catch (Exception ignore) {
            }
            ImLog.debug("picture scan qrcode time:" + (System.currentTimeMillis() - start));
        }

        // The callbacks below each call interruptWaiter first. This thread stays in
        // awaitWithTimeout until then or for at most 60 seconds.
        final ThreadBlocker2 blocker = new ThreadBlocker2();
        UploadHelper.uploadImage(IMHelper.getInstance().getAppContext(), msgBody.getLocalImgPath(),
                new RequestCallback2.TripleResultWithUploadCallback() {
                    @Override
                    public void onSuccess(String localPath, String remoteUrl, String scaledUrl) {
                        // 取消等待
                        blocker.interruptWaiter();

                        // Both the full and the scaled URL are required. If either is empty, the
                        // success is turned into onFail, which marks the message failed with code
                        // 10.
                        if (TextUtils.isEmpty(remoteUrl)) {
                            this.onFail("server return url is null", null);
                            return;
                        }

                        if (TextUtils.isEmpty(scaledUrl)) {
                            this.onFail("server return url is null", null);
                            return;
                        }
                        // The remote path is saved into msg_detail in storage, so a resend of this
                        // message takes the already-uploaded branch and skips the upload.
                        msgBody.setRemoteImgPath(remoteUrl);
                        message.mProgress = 100;
                        if (mRespHandler != null) {
                            mRespHandler.onProgress(message.mProgress);
                        }
                        ContentValues values = new ContentValues();
                        values.put("msg_detail", message.getMsgDetailData());
                        ImStorage.updateRecord("msg_id=" + message.mMsgID, values);

                        sendPacket();
                        ImLog.debug("picture upload success then send message:" + remoteUrl);
                    }

                    @Override
                    public void onFail(String error, Throwable throwable) {
                        blocker.interruptWaiter();
                        // Status 2 is written both to the message and to its stored record before
                        // the error is reported with code 10.
                        message.mMsgStatus = 2;
                        ContentValues values = new ContentValues();
                        values.put("msg_status", message.mMsgStatus);
                        ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                        onSendError(10, error + "-" + (throwable == null ? "" : throwable.getMessage()));
                        ImLog.error("picture upload fail:" + error + "-" + (throwable == null ? "" : throwable.getMessage()));
                    }

                    @Override
                    public void onUploadProgress(long uploadBytes, long totalBytes) {
                        // Progress is a truncated percentage; for example, 512 of 2048 bytes gives
                        // 0.25 * 100 = 25.
                        message.mProgress = (int)((float)uploadBytes/(float)totalBytes * 100);
                        if (mRespHandler != null) {
                            mRespHandler.onProgress(message.mProgress);
                        }
                    }
                });
        blocker.awaitWithTimeout(60 * 1000);
    }

    /**
     * Same checks and upload-then-send flow as images, but with no blocker. This thread returns
     * once uploadAudio returns, and sendPacket runs from whichever thread invokes onSuccess.
     */
    private void sendAudioPacket(){
        final IMMessage message = ((ChatMessagePacket) mPacket).getMessage();
        final AudioMsgContent msgBody = (AudioMsgContent) message.mMsgContent;
        if (msgBody == null || TextUtils.isEmpty(msgBody.getLocalAudioPath())
                || !new File(msgBody.getLocalAudioPath()).exists()) {
            onSendError(-1, "Message is not legitimate or File not found(" + (msgBody == null ? "" : msgBody.getLocalAudioPath()) + ")");
            return;
        }

        // 已经上传过语音则不再上传，直接发送
        if (!TextUtils.isEmpty(msgBody.getRemoteAudioPath())) {
            message.mProgress = 100;
            if (mRespHandler != null) {
                mRespHandler.onProgress(message.mProgress);
            }
            sendPacket();
            return;
        }

        UploadHelper.uploadAudio(IMHelper.getInstance().getAppContext(), msgBody.getLocalAudioPath(),
                new RequestCallback2.PairResultCallback() {
            @Override
            public void onSuccess(String localPath, String remoteUrl) {
                // A success is treated as failure unless both the local path and the remote URL
                // are present.
                if (TextUtils.isEmpty(localPath)) {
                    this.onFail("local audio url is null", null);
                    return;
                }

                if (TextUtils.isEmpty(remoteUrl)) {
                    this.onFail("server return url is null", null);
                    return;
                }
                // Persisting the remote path lets a later resend skip the audio upload.
                msgBody.setRemoteAudioPath(remoteUrl);
                message.mProgress = 100;
                if (mRespHandler != null) {
                    mRespHandler.onProgress(message.mProgress);
                }
                ContentValues values = new ContentValues();
                values.put("msg_detail", message.getMsgDetailData());
                ImStorage.updateRecord("msg_id=" + message.mMsgID, values);

                sendPacket();
                ImLog.debug("audio upload success then send message:" + remoteUrl);
            }

            @Override
            public void onUploadProgress(long uploadBytes, long totalBytes) {
                message.mProgress = (int)((float)uploadBytes/(float)totalBytes * 100);
                if (mRespHandler != null) {
                    mRespHandler.onProgress(message.mProgress);
                }
            }

            @Override
            public void onFail(String error, Throwable throwable) {
                message.mMsgStatus = 2;
                ContentValues values = new ContentValues();
                values.put("msg_status", message.mMsgStatus);
                ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                onSendError(10, error + "-" + (throwable == null ? "" : throwable.getMessage()));
                ImLog.error("audio upload fail:" + error + "-" + (throwable == null ? "" : throwable.getMessage()));
            }
        });
    }

    /**
     * Validates the local video file, then refuses videos already marked forbidden by a failed
     * review, before compressing.
     */
    private void sendLocalVideoPacket() {
        final IMMessage message = ((ChatMessagePacket) mPacket).getMessage();
        final ShortVideoMsgContent mMsgContent = (ShortVideoMsgContent) message.mMsgContent;
        if (mMsgContent == null || TextUtils.isEmpty(mMsgContent.getVideoBodyUrl())
                || !new File(mMsgContent.getVideoBodyUrl()).exists()) {
            onSendError(-1, "Message is not legitimate or File not found(" + (mMsgContent == null ? "" : mMsgContent.getVideoBodyUrl()) + ")");
            return;
        }
        // videoForbidden is set in uploadVideo when the review returns "fail", so resending a
        // rejected video fails at once with code 11 and is not uploaded again.
        if (message.getUserDataIntExt("videoForbidden") == 1) {
            message.mMsgStatus = 2;
            onSendError(11, "video has bean Forbidden");
            return;
        }
        if (!TextUtils.isEmpty(mMsgContent.getVideoId())) {
            message.mProgress = 100;
            if (mRespHandler != null) {
                mRespHandler.onProgress(message.mProgress);
            }
            sendPacket();
            return;
        }
        compressVideo();
    }

    /**
     * Compression runs through MediaFacade's callback. Both outcomes continue to upload: an error
     * uploads the original file, and a success uploads the compressed file.
     */
    private void compressVideo() {
        // 开始压缩视频
        compressStart = System.currentTimeMillis();
        final ShortVideoMsgContent body = (ShortVideoMsgContent) ((ChatMessagePacket) mPacket).getMessage().mMsgContent;
        MediaFacade.getMediaCompress().compressVideo(body.getVideoBodyUrl(), new OnCompressCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int i, String s) {
                ImLog.debug("视频压缩失败" + i + s);
                // On error the compression time and the error text are recorded in reportParams.
                reportParams.put("compressDuration", String.valueOf(System.currentTimeMillis() - compressStart));
                reportParams.put("compressFailed", s);
                uploadVideo(body.getVideoBodyUrl());
            }

            @Override
            public void onSuccess(File file) {
                ImLog.debug("视频压缩完成：" + file);
                reportParams.put("compressDuration", String.valueOf(System.currentTimeMillis() - compressStart));
                reportParams.put("compressSuccess", file.getAbsolutePath());
                uploadVideo(file.getAbsolutePath());
            }
        });
    }

    /**
     * Uploads the chosen file, then blocks the callback thread until the review poll reports or 60
     * seconds pass. It sends the packet only after a "success" review.
     */
    private void uploadVideo(String localPath) {
        uploadStart = System.currentTimeMillis();
        final IMMessage message = ((ChatMessagePacket) mPacket).getMessage();
        UploadHelper.uploadVideo(IMHelper.getInstance().getAppContext(), localPath, message.mChatType,
                new RequestCallback2.TripleResultCallback() {
            @Override
            public void onSuccess(String localPath, String videoId, String coverUrl) {
                // An empty video id is recorded as an upload failure and then routed to onFail,
                // which marks the message failed and sends the report.
                if (TextUtils.isEmpty(videoId)) {
                    reportParams.put("uploadDuration", String.valueOf(System.currentTimeMillis() - uploadStart));
                    reportParams.put("uploadFailed", "upload server return video id is null");
                    this.onFail("server return video id is null", null);
                    return;
                }
                reportParams.put("uploadDuration", String.valueOf(System.currentTimeMillis() - uploadStart));
                reportParams.put("uploadSuccess", videoId);
                // Starts the check at attempt 1. The result comes back through ThreadBlocker2
                // under VIDEO_CHECK_BLOCK_ACK plus the video id as "success", "fail" or "error".
                isVideoCheckSuccess(videoId,1);
                String isSuccess = null;
                try {
                    // The key is specific to this video. A timeout or an exception leaves
                    // isSuccess null, which is handled like "error".
                    isSuccess = (String) ThreadBlocker2.blockWithTimeout(VIDEO_CHECK_BLOCK_ACK + videoId, 60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "fail" sets videoForbidden, so resends are rejected early. "error", a timeout or
                // any other value marks the message failed without that flag, so a resend uploads
                // and checks again. Both outcomes use code 11.
                if ("fail".equals(isSuccess)){
                    message.putUserDataExt("videoForbidden",1);
                    message.mMsgStatus = 2;
                    ContentValues values = new ContentValues();
                    values.put("msg_status", message.mMsgStatus);
                    ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                    onSendError(11, "video has bean Forbidden fail");
                    return;
                }else if (!"success".equals(isSuccess)){
                    message.mMsgStatus = 2;
                    ContentValues values = new ContentValues();
                    values.put("msg_status", message.mMsgStatus);
                    ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                    onSendError(11, "video Forbidden request error");
                    return;
                }
                // If the content was replaced by another type while waiting, the method returns
                // without sending.
                if(null == message.mMsgContent || !(message.mMsgContent instanceof ShortVideoMsgContent)) return;
                ShortVideoMsgContent mMsgContent = (ShortVideoMsgContent)(message.mMsgContent);
                // Stores the server video id and cover URL while keeping the duration and local
                // path. With the id set, a resend goes straight to sendPacket.
                mMsgContent.setDetail(videoId, mMsgContent.getVideoDuration(), coverUrl, mMsgContent.getVideoBodyUrl());
                message.mProgress = 100;
                if (mRespHandler != null) {
                    mRespHandler.onProgress(message.mProgress);
                }
                // msg_detail is persisted here only when the chat type is 1; the in-memory message
                // is updated in every case.
                if (message.mChatType == 1) {
                    ContentValues values = new ContentValues();
                    values.put("msg_detail", message.getMsgDetailData());
                    ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                }

                sendPacket();
                ImLog.debug("video upload success local: " + localPath + " videoId : " + videoId);
                // The report carries whichever compress entries and upload entries were recorded
                // above for this send.
                IMReportManager.getInstance().simpleReportWithoutPage("3059","im_send_local_video",reportParams);
            }

            @Override
            public void onUploadProgress(long uploadBytes, long totalBytes) {
                message.mProgress = (int)((float)uploadBytes/(float)totalBytes * 100);
                if (mRespHandler != null) {
                    mRespHandler.onProgress(message.mProgress);
                }
            }

            @Override
            public void onFail(String error, Throwable throwable) {
                // Any upload failure is recorded, marks the message failed with status 2 in memory
                // and storage, and reports code 10.
                reportParams.put("uploadDuration", String.valueOf(System.currentTimeMillis() - uploadStart));
                reportParams.put("uploadFailed", throwable == null ? "视频上传失败" : throwable.getMessage());
                message.mMsgStatus = 2;
                ContentValues values = new ContentValues();
                values.put("msg_status", message.mMsgStatus);
                ImStorage.updateRecord("msg_id=" + message.mMsgID, values);
                onSendError(10, error + "-" + (throwable == null ? "" : throwable.getMessage()));
                ImLog.error("video upload fail:" + error + "-" + (throwable == null ? "" : throwable.getMessage()));
                IMReportManager.getInstance().simpleReportWithoutPage("3059","im_send_local_video",reportParams);

            }
        });
    }

    /**
     * Polls the review status recursively from the response callback. Status 0 sleeps one second
     * and asks again with times + 1, status 1 unblocks "success", any other status unblocks
     * "fail", and a null response or a request error unblocks "error". A call with times 61
     * unblocks "error" without a request, so there are at most 60 requests.
     */
    private void isVideoCheckSuccess(final String videoId, final int times) {
        try{
            if(times>60){
                ThreadBlocker2.unblock(VIDEO_CHECK_BLOCK_ACK + videoId,"error");
                return;
            }
            RequestManager.sendThorRequest(HttpRequestFactory.getCheckVideo(videoId, "material"), new IRespCallback<CheckVideoResponse>() {
                @Override
                public void onSuccess(CheckVideoResponse response) {
                    if (response == null || response.videos == null) {
                        ThreadBlocker2.unblock(VIDEO_CHECK_BLOCK_ACK + videoId,"error");
                        return;
                    }
                    int status = response.videos.status;
                    if (status == 0) {
                        try {
                            // The sleep runs on the thread delivering the response, so a pending
                            // review holds that thread for about a second per attempt.
                            Thread.sleep(1000);
                        }catch (Exception e){}
                        isVideoCheckSuccess(videoId, times + 1);
                    } else if (status == 1) {
                        ThreadBlocker2.unblock(VIDEO_CHECK_BLOCK_ACK + videoId,"success");
                    } else {
                        ThreadBlocker2.unblock(VIDEO_CHECK_BLOCK_ACK + videoId,"fail");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    ThreadBlocker2.unblock(VIDEO_CHECK_BLOCK_ACK + videoId,"error");
                }

                @Override
                public void onProgress(int percentage) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The collection is created before the bytes are written, so a reply that arrives right after
     * sendData still has somewhere to land.
     */
    private void sendPacket() {
        try {
            PacketCollection collection = PacketDispatcher.getInstance().createCollection(new RequestKey(
                    new PacketNumberKey(mPacket.mPacketNum),
                    new SubCmdKey(mPacket.mSubCmd)));
            PacketMonitor.onPacketSent(mPacket);
            ConnectHelper.getInstance().sendData(mPacket.getBytes());
            ImLog.info("send a packet:[" + mPacket.toString() + "]");
            // 不需要等待Response的直接返回
            if (!mPacket.hasResponse() && mRespHandler != null) {
                PacketDispatcher.getInstance().removeCollection(collection);
                mRespHandler.onSuccess(mRespHandler.parsePacket(mPacket));
                return;
            }
            // Returns null when nothing matching the packet number and sub-command arrives within
            // mTimeout; the collection is removed either way.
            Packet response = collection.pollWithTimeout(mPacket.mTimeout);
            PacketDispatcher.getInstance().removeCollection(collection);
            // 没有返回数据 且需要有response
            if (response == null && mPacket.hasResponse()) {
                // For sub-command "send" on a connection that still looks open, the heartbeat is
                // stopped and the link dropped. connect is then called in every no-reply case. If
                // retry returns true it has taken over, and no error is reported here.
                if (ConnectHelper.getInstance().isConnect() && mPacket.mSubCmd.equals("send")) {
                    ConnectHelper.getInstance().stopHeartBeat();
                    ConnectHelper.getInstance().disconnect();
                }
                ConnectHelper.getInstance().connect();
                if (mRetryManager.retry(mPacket, mRespHandler))
                    return;
                ImLog.error("did not receive response from server for packet:[" + mPacket.toString() + "]");
                onSendError(2, "did not receive response from server for packet:[" + mPacket.toString() + "]");
                return;
            } else if (response == null || response.mResCode == 200000) {
                mRetryManager.recordSuccess(mPacket);
                if (mRespHandler != null)
                    mRespHandler.onSuccess(mRespHandler.parsePacket(response));
            } else {
                ImLog.error("response error(" + response.toString() + ")");
                // Any other result code is passed through as the error code.
                onSendError(response.mResCode, "Request success but status code is not 200000");
            }
        } catch (Exception e) {
            // Any exception during dispatch or sending ends the send with code -1.
            ImLog.info("send packet error", e);
            onSendError(-1, e.getMessage());
        }
    }

    /**
     * Order matters. A logged-out session fails with code 1 before any wait. Next comes the
     * optional connection wait, then a failed login check gives code 0, and only then is the
     * packet type dispatched.
     */
    @Override
    public void run() {
        if (IMSessionManager.getInstance().isLogout()) {  // 未登录状态直接返回
            onSendError(1, "user has logout");
            return;
        }
        // checkConnection can return with no connection (no network, no wait flag, or a 20-second
        // timeout); the isLogin check that follows is what rejects those cases.
        checkConnection(mPacket.mShouldWaitConnection);
        if (!IMSessionManager.getInstance().isLogin()) {
            onSendError(0, "The connection is not established");
            return;
        }
        switch (mPacket.mPacketType) {
            case 100:
                sendCmdPacket();
                break;
            case 1:
                sendTextPacket();
                break;
            case 7:
                sendBigFacePacket();
                break;
            case 6:
                sendCouponPacket();
                break;
            case 3:
                sendAudioPacket();
                break;
            case 2:
                sendImagePacket();
                break;
            case 8:
                sendCardPacket();
                break;
            case 12:
                sendVideoPacket();
                break;
            default:
                onSendError(-1, "unSupport msg type, need to check:" + mPacket.mPacketType);
        }
    }

    /**
     * Hands the bytes to ConnectHelper and reports success immediately, using the sent packet as
     * the parsed result.
     */
    private void sendACKPacket() {
        ConnectHelper.getInstance().sendData(mPacket.getBytes());
        // 不需要等待Response,直接返回
        if (mRespHandler != null)
            mRespHandler.onSuccess(mRespHandler.parsePacket(mPacket));
    }

    /**
     * Build error return.
     *
     * @param code    error code
     * @param message error message.
     */
    private void onSendError(int code, String message) {
        // The handler receives the text that IMStatusCodeHelper maps to the code; the detailed
        // message argument is only written to the log.
        if (mRespHandler != null)
            mRespHandler.onError(code, IMStatusCodeHelper.getErrorMsg(code));
        ImLog.error("send packet error[" + message + "(" + code + ")]");
    }

    /**
     * Returns at once if the connection is up or the network is unavailable. Otherwise, if the
     * packet allows waiting, it blocks for up to 20 seconds or until the listener notifies
     * mSendLock.
     */
    private void checkConnection(boolean shouldWaitConnection) {
        if (IMSessionManager.getInstance().checkConnection()) {
            return;
        }
        ImLog.error("Connection has not been established, wait for connection establishment");

        if (!NetworkUtil.isNetworkAvailable(IMHelper.getInstance().getAppContext())) {
            ImLog.error("No available network connection , message send canceled");
            return;
        }
        if (shouldWaitConnection) {
            // The lock is registered before the connection is rechecked, all inside the monitor. A
            // connection that succeeds after the check cannot notify before wait releases the
            // monitor, so the wake-up is not lost.
            synchronized (mSendLock) {
                addSendMsgLock(mPacket.mPacketNum, mSendLock);
                if (IMSessionManager.getInstance().checkConnection()) {
                    return;
                }
                try {
                    // The debug line is written whether the wait ended by notify or by timeout.
                    mSendLock.wait(20 * 1000);
                    ImLog.debug("wait send message time out");
                } catch (InterruptedException e) {
                    ImLog.debug("checkConnection InterruptedException~");
                }
            }
        }
    }

    /**
     * Wakes every registered waiter, each under its own monitor as notify requires, and then
     * empties the map so each lock is notified at most once.
     */
    public static void notifySendMsgLocks() {
        if (mSendMsgLocks != null && mSendMsgLocks.size() > 0) {
            for (Object monitor : mSendMsgLocks.values()) {
                synchronized (monitor) {
                    monitor.notify();
                }
            }
            mSendMsgLocks.clear();
        }
    }

    /**
     * Packet number 0 or a null lock is not registered, so such a sender wakes only by its
     * timeout.
     */
    private synchronized void addSendMsgLock(long pkgNumber, Object sendLock) {
        if (pkgNumber == 0 || sendLock == null) {
            return;
        }
        mSendMsgLocks.put(Long.toString(pkgNumber), sendLock);
    }

    /**
     * Bridges the session's connection-success event to notifySendMsgLocks.
     */
    private static final class ConnectionCreatedListener extends LoginListenerAdapter {

        @Override
        public void onConnectionSuccess() {
            notifySendMsgLocks();
        }
    }
}
