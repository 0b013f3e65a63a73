/*
 * Runs one share request and then closes itself. onCreate reads intent extras and takes one-shot
 * listeners handed over through static fields of ShareUtil2, then turns the scene string into a
 * number. That number picks a Sharer from SharerFactory. An image is then obtained in one of three
 * ways: a ready bitmap or local path, a full download to a temp file, or a sized fetch through the
 * image library. The image and the saved extras go into a ShareInfo passed to Sharer.share. The
 * share-end callback and every failure branch call shareFinish. shareFinish clears the static
 * bitmaps and logo shared with other share classes, finishes the activity and notifies the static
 * finish listener.
 */
package com.jalnelix.android.wdb.share.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.share.SharerFactory;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.interfaces.IShareContainerLife;
import com.jalnelix.android.wdb.share.interfaces.OnFinishShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.OnShareCallbackListener;
import com.jalnelix.android.wdb.share.interfaces.ShareEnd;
import com.jalnelix.android.wdb.share.interfaces.Sharer;
import com.jalnelix.android.wdb.share.model.ShareInfo;
import com.jalnelix.android.wdb.share.util.ShareUtil2;
import com.jalnelix.android.wdb.share.view.LoadingDialog;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.WdImageUtils;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each path through onCreate ends in doShare or shareFinish. The start-activity overrides at the
 * bottom report each launch to ActivityStore.
 */
public class ShareActivity extends DefaultActivity implements IForbidPage {
    /**
     * Intent extra keys read in onCreate. A caller must put values under exactly these names, or
     * the extras come back null, false or 0.
     */
    public static final String MINI_PROGRAM_ID = "mini_program_id";
    public static final String MINI_PROGRAM_TICKET = "mini_program_ticket";
    public static final String INVOKE_TYPE = "invoke_type";
    public static final String PANEL_TYPE = "panel_type";
    public static final String EXT_INFO = "extension_info";

    /**
     * Scene codes as strings. parseScene maps each one to the int with the same digits, so
     * SCENE_QQ_IMAGE "1499" becomes 1499.
     */
    public static final String SCENE_WEIXIN_FRIEND = "1";                    // 微信好友
    public static final String SCENE_WEIXIN_FRIEND_GROUP = "2";                    // 微信朋友圈
    public static final String SCENE_WEIXIN_FRIEND_GROUP_IMAGE = "11";                    // 微信朋友圈纯图片
    public static final String SCENE_WEIXIN_FRIEND_IMAGE = "10";                    // 微信好友纯图片
    public static final String SCENE_WEIXIN_FRIEND_GROUP_VIDEO = "17";        // 微信朋友圈小视频

    public static final String SCENE_WEIXIN_FRIEND_VIDEO = "13";                    // 微信好友小视频

    public static final String SCENE_QQ = "3";
    public static final String SCENE_QQ_ZONE = "4";                    // QQ空间
    public static final String SCENE_WEIBO = "5";                     // 微博
    public static final String SCENE_JALNELIX_FRIEND = "15";

    public static final String SCENE_COPYURL = "6";                               // 复制链接
    public static final String SCENE_COPY_TEXT = "16";                    // 复制文本

    public static final String SCENE_ALBUMS = "7";                // 保存相册

    public static final String SCENE_POSTER_FORWARD = "21";// 海报转发
    public static final String SCENE_SINA_PASSWORD = "19";
    public static final String SCENE_FORWARD = "20";               // 转发

    public static final String SCENE_QQ_IMAGE = "1499";                        // QQ图片
    public static final String SCENE_QQ_ZONE_IMAGE = "1599";                // QQ空间图片

    /**
     * Report extras. onCreate passes them unchanged to doShare, which copies them into ShareInfo's
     * type, reqId and id fields.
     */
    public static final String REPORT_TYPE = "reportType";
    public static final String REPORT_MORE = "reportMore";
    public static final String REPORT_ID = "requestID";

    public static final String SCENE = "scene";

    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String JUMP_URL = "jump_url";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_PATH = "image_path";
    public static final String MINI_PROGRAM_PATH = "mini_program";


    /**
     * Set once in onCreate and copied into every ShareInfo that doShare builds, so a retry shares
     * with the same mini-program and panel settings.
     */
    private String miniProgramPath;
    private String miniProgramId;
    private boolean withShareTicket;
    private String invokeType;
    private int panelType;
    private HashMap<String, Object> extensionInfo;
    /**
     * Lasts for the whole activity, so only the first failed fetch falls back to the app logo. A
     * second failure ends the share.
     */
    private boolean fetchRetried = false;

    /**
     * Created only on the originDownload=1 path. The download callbacks and onDestroy dismiss it.
     */
    private LoadingDialog loadingDialog;


    /**
     * Taken from ShareUtil2 in onCreate and given to each new sharer when it is not null.
     */
    OnShareCallbackListener shareCallbackListener;
    /**
     * Static, so every ShareActivity instance reads and writes the same field. shareFinish calls
     * it right after requesting finish.
     */
    public static OnFinishShareCallbackListener onFinishShareCallbackListener;
    /**
     * Remembers the listener this instance put into the static field. onDestroy compares by
     * identity before clearing it.
     */
    private OnFinishShareCallbackListener ownFinishCallbackListener;

    private static final Logger logger = LoggerFactory.getLogger("ShareActivity");

    /**
     * All extras are read before any share starts. The share itself may finish synchronously or in
     * a download callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the status bar is transparent and the layout extends under it. From M
        // on, the light-status-bar flag is added as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int systemUiVisibility;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // With no intent there is nothing to share, so the activity closes at once.
        if (getIntent() != null) {
            // 先取出intent，然后取出数据
            Intent intent = getIntent();
            String title = intent.getStringExtra(TITLE);
            String content = intent.getStringExtra(CONTENT);
            String jumpUrl = intent.getStringExtra(JUMP_URL);
            String imageUrl = intent.getStringExtra(IMAGE_URL);
            String imagePath = intent.getStringExtra(IMAGE_PATH);

            String strScene = intent.getStringExtra(SCENE);
            miniProgramPath = intent.getStringExtra(MINI_PROGRAM_PATH);
            miniProgramId = intent.getStringExtra(MINI_PROGRAM_ID);
            withShareTicket = intent.getBooleanExtra(MINI_PROGRAM_TICKET, false);
            invokeType = intent.getStringExtra(INVOKE_TYPE);
            panelType = intent.getIntExtra(PANEL_TYPE, 0);
            extensionInfo = (HashMap<String, Object>) intent.getSerializableExtra(EXT_INFO);
            String reportType = intent.getStringExtra(REPORT_TYPE);
            String reportMore = intent.getStringExtra(REPORT_MORE);
            String requestID = intent.getStringExtra(REPORT_ID);
            // Read first, then set to null in ShareUtil2. The order matters: clearing first would
            // lose the listener, and never clearing would hand it to the next share.
            this.shareCallbackListener = ShareUtil2.shareCallbackListener;
            ShareUtil2.shareCallbackListener = null;
            // This field is static; onDestroy clears it unless a newer activity has replaced it.
            this.onFinishShareCallbackListener = ShareUtil2.finishCallbackListener;
            ownFinishCallbackListener = onFinishShareCallbackListener;
            ShareUtil2.finishCallbackListener = null;

            //如果是好友或朋友圈分享图片，则不需要提供跳转链接
            if (SCENE_WEIXIN_FRIEND_IMAGE.equals(strScene) || SCENE_WEIXIN_FRIEND_GROUP_IMAGE.equals(strScene)) {
                // An empty jump URL also skips the thumbnail resizing below, which needs both an
                // image URL and a jump URL.
                jumpUrl="";
            }
            int scene = parseScene(strScene);

            // 使用默认logo
            if (TextUtils.isEmpty(imageUrl)) {
                // Used only when no image URL was passed. If ShareUtil2.getAppLogo also returns
                // empty, the later checks treat the share as having no image.
                imageUrl = ShareUtil2.getAppLogo();
            }

            // 设置了自定义logo或本地图片路径时直接分享bitmap，否则按图片url分享
            if (ShareUtil2.defaultLogo != null ||
                    !TextUtils.isEmpty(imagePath)) {
                // ShareUtil2.defaultLogo may be null here when only imagePath was given. The
                // bitmap and path both go to doShare with empty text fields.
                shareBitmap(ShareActivity.this, scene, ShareUtil2.defaultLogo, reportType, reportMore, requestID, imagePath);
            } else {
                //有图片url和跳转链接时，除场景5和19外按尺寸裁剪图片
                if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(jumpUrl)) {
                    // 5 and 19 are the values parseScene returns for SCENE_WEIBO and
                    // SCENE_SINA_PASSWORD. Those scenes keep the image URL as given.
                    if (5 != scene && 19 != scene) {
                        // For example, a mini-program share asks for an 800x800 image, and any
                        // other share asks for 300x300, both with crop mode 1.
                        int size = 300;
                        //小程序分享时使用更大的图片尺寸
                        if (!TextUtils.isEmpty(miniProgramPath)) {
                            size = 800;
                        }
                        // urlAddSchema runs on the parsed URI before the target size is applied. A
                        // null final URI leaves imageUrl unchanged.
                        WdImageUrl wdImageUrl = com.qualator.wdimage.imagelib.widget.WdImageUrl.from(WdImageUtils.urlAddSchema(Uri.parse(imageUrl)));
                        Uri finalUrl = wdImageUrl.setTargetHeight(size)
                                .setTargetWidth(size)
                                .setTargetCpMode(1)
                                .getFinalUri();
                        if (finalUrl != null) {
                            imageUrl = finalUrl.toString();
                        }
                    }
                }
                // The scene number, possibly resized URL and text fields all go to shareImageUrl,
                // which decides whether an image must be fetched.
                shareImageUrl(ShareActivity.this, scene, imageUrl, title, content, jumpUrl, reportType, reportMore, requestID);
            }
        } else {
            shareFinish();
        }
    }

    /**
     * Each named constant maps to the int with its own digits, so for numeric strings this matches
     * Integer.valueOf. An unlisted code such as "8" still gives 8 through the fallback.
     */
    private int parseScene(String strScene) {

        if (SCENE_WEIXIN_FRIEND.equals(strScene)) {
            return 1;
        }
        if (SCENE_WEIXIN_FRIEND_GROUP.equals(strScene)) {
            return 2;
        }
        if (SCENE_QQ.equals(strScene)) {
            return 3;
        }
        if (SCENE_QQ_IMAGE.equals(strScene)) {
            return 1499;
        }
        if (SCENE_QQ_ZONE_IMAGE.equals(strScene)) {
            return 1599;
        }
        if (SCENE_QQ_ZONE.equals(strScene)) {
            return 4;
        }
        if (SCENE_WEIBO.equals(strScene)) {
            return 5;
        }
        if (SCENE_SINA_PASSWORD.equals(strScene)) {
            return 19;
        }
        if (SCENE_WEIXIN_FRIEND_IMAGE.equals(strScene)) {
            return 10;
        }
        if (SCENE_WEIXIN_FRIEND_GROUP_IMAGE.equals(strScene)) {
            return 11;
        }
        if (SCENE_WEIXIN_FRIEND_VIDEO.equals(strScene)) {
            return 13;
        }
        if (SCENE_WEIXIN_FRIEND_GROUP_VIDEO.equals(strScene)) {
            return 17;
        }
        if (SCENE_ALBUMS.equals(strScene)) {
            return 7;
        }
        if (SCENE_JALNELIX_FRIEND.equals(strScene)) {
            return 15;
        }
        if (SCENE_COPYURL.equals(strScene)) {
            return 6;
        }
        if (SCENE_COPY_TEXT.equals(strScene)) {
            return 16;
        }
        if (SCENE_FORWARD.equals(strScene)) {
            return 20;
        }
        if (SCENE_POSTER_FORWARD.equals(strScene)) {
            return 21;
        }
        // A null or non-numeric scene throws inside the try. The exception is caught and -1 is
        // returned, and SharerFactory then decides what -1 means.
        try {
            return Integer.valueOf(strScene);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Stored as a field so the async fetch callbacks and onActivityResult reach the current
     * sharer. Each shareImageUrl call replaces it.
     */
    private Sharer sharer;

    /**
     * 分享bitmap数据
     */
    private void shareBitmap(Context context, int scene
            , Bitmap bitmap
            , String reportType, String reportMore, String requestID, String imagePath) {
        // No sharer for this scene means nothing can be shared, so the activity finishes without a
        // toast.
        sharer = new SharerFactory().createSharer(scene);
        if (sharer == null) {
            shareFinish();
            return;
        }
        if (shareCallbackListener != null) {
            sharer.setOnShareCallbackListener(shareCallbackListener);
        }
        doShare(context, sharer, "", "", "", ""
                , bitmap, reportType, reportMore, requestID, scene, imagePath);
    }


    /**
     * Also re-entered from onFetchFailed with the app logo URL. That creates a fresh sharer and
     * starts a second fetch.
     */
    private void shareImageUrl(final Context context, final int scene
            , final String imageUrl
            , final String title, final String content
            , final String jumpUrl
            , final String reportType, final String reportMore, final String requestID) {
        sharer = new SharerFactory().createSharer(scene);

        if (sharer == null) {
            shareFinish();
            return;
        }
        if (shareCallbackListener != null) {
            sharer.setOnShareCallbackListener(shareCallbackListener);
        }

        // When the URL is empty, or the sharer needs no image, doShare runs at once with a null
        // bitmap.
        if (!TextUtils.isEmpty(imageUrl) && sharer.isNeedDownloadImage()) {
            try {
                Uri parse = Uri.parse(imageUrl);
                // A query value of exactly "1" selects the full download to a file. Any other
                // value or no value uses the sized in-memory fetch.
                String originDownload = parse.getQueryParameter("originDownload");
                // 需要下载原图时显示loading
                if ("1".equals(originDownload)) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    // mkdir creates only the last directory level, and its result is not checked.
                    // A failure shows up when createTempFile throws.
                    File dir = ShareUtil2.getAppFilesDir(getApplicationContext());
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The extension comes from the end of the URL string, and a dot is added
                    // before it is used as the temp-file suffix.
                    String fileSuffix = getImageExtension(imageUrl, "jpg");
                    Uri tmpUri = null;
                    String format = "yyyy_MM_dd_HH_mm_ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                    try {
                        if (!fileSuffix.startsWith(".")) {
                            fileSuffix = "." + fileSuffix;
                        }
                        // The second-resolution timestamp is only a prefix. createTempFile adds
                        // its own unique part, so two shares in the same second get different
                        // files.
                        File pic = File.createTempFile("wdb_share_temp_" + sdf.format(new Date()), fileSuffix, dir);
                        tmpUri = Uri.fromFile(pic);
                    } catch (IOException e) {
                        Log.e("ImageSaveUtil", "create tmp file");
                        e.printStackTrace();
                    }
                    // No temp file was made, so a toast is shown and the share ends without
                    // downloading.
                    if (tmpUri != null) {
                        ImageSaveUtil.downloadImageAsync(getApplicationContext(), imageUrl, tmpUri.getPath(), false, new ImageSaveUtil.DownloadCallback() {
                            @Override
                            public void onSuccess(String data) {

                                // An empty path from the downloader counts as a failed download.
                                if (TextUtils.isEmpty(data)) {
                                    if (!isFinishing()) {
                                        ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
                                        shareFinish();
                                    }
                                    return;
                                }

                                Bitmap bmp = null;
                                try {
                                    // From Android Q on, a file outside the app's private storage
                                    // is opened through its media content URI and the content
                                    // resolver. Private files and older systems decode straight
                                    // from the path.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FilePathUtil.isPrivateFile(context, data)) {
                                        Uri uri = MediaFileCompatUtil.Query.imageContentUri(context, data);
                                        InputStream in = getApplicationContext().getContentResolver().openInputStream(uri);
                                        bmp = BitmapFactory.decodeStream(in, null, null);
                                        if (in != null) {
                                            try {
                                                in.close();
                                            } catch (IOException ignored) {
                                            }
                                        }
                                    } else {
                                        bmp = BitmapFactory.decodeFile(data);
                                    }
                                    // The download is async, so the activity may already be
                                    // finishing when it completes. Sharing or showing a toast is
                                    // skipped in that case.
                                    if (!isFinishing()) {
                                        // The downloaded file path is passed as imagePath together
                                        // with the decoded bitmap. The bitmap is null if decoding
                                        // failed.
                                        doShare(context, sharer, title, content, jumpUrl, imageUrl, bmp, reportType, reportMore, requestID, scene, data);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    if (!isFinishing()) {
                                        ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
                                        shareFinish();
                                    }
                                }
                                // Runs on both the success and the FileNotFoundException branch,
                                // after doShare has been called or the share has ended.
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Both failure and cancel dismiss the loading dialog first, then
                                // end the share if the activity is not already finishing.
                                loadingDialog.dismiss();
                                if (!isFinishing()) {
                                    ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
                                    shareFinish();
                                }
                            }

                            @Override
                            public void onCancel() {
                                loadingDialog.dismiss();
                                if (!isFinishing()) {
                                    shareFinish();
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                            }
                        });
                    } else {
                        if (!isFinishing()) {
                            ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
                            shareFinish();
                        }
                    }
                } else {
                    // 不需要下载原图
                    WdImageFetchListener wdImageFetchListener = new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String url, Bitmap bitmap) {
                            if (!isFinishing()) {
                                // An empty imagePath tells doShare that this bitmap has no file
                                // behind it.
                                doShare(context, sharer, title, content, jumpUrl, imageUrl, bitmap, reportType, reportMore, requestID, scene, "");
                            }
                        }

                        @Override
                        public void onFetchFailed(String url) {
                            // First failure: fetchRetried becomes true and the whole method runs
                            // again with the app logo. If that fetch also fails, this branch shows
                            // a toast and finishes.
                            if (fetchRetried) {
                                if (!isFinishing()) {
                                    ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
                                    shareFinish();
                                }
                            } else {
                                // 首次失败时改用默认logo重试一次
                                fetchRetried = true;
                                shareImageUrl(context, scene, ShareUtil2.getAppLogo(), title, content, jumpUrl, reportType, reportMore, requestID);
                            }
                        }

                        @Override
                        public void onCanceled(String url) {
                            if (!isFinishing()) {
                                shareFinish();
                            }
                        }
                    };
                    // Sizing repeats the onCreate rule. With an image URL and a jump URL, scenes
                    // other than 5 and 19 get crop mode 1 at 800x800 for mini programs and 300x300
                    // otherwise.
                    WdFetcherBuilder wdFetcherBuilder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(imageUrl));
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            if (5 != scene && 19 != scene) {
                                wdFetcherBuilder.setCp(1);
                                if (!TextUtils.isEmpty(miniProgramPath)) {
                                    wdFetcherBuilder.setHeight(800);
                                    wdFetcherBuilder.setWidth(800);
                                } else {
                                    wdFetcherBuilder.setHeight(300);
                                    wdFetcherBuilder.setWidth(300);
                                }
                            }
                        }
                    }
                    // FetchImgForCallback delivers the decoded bitmap to the listener above. The
                    // decode options ask for a preview frame.
                    wdFetcherBuilder.setCallBack(wdImageFetchListener)
                            .setFetchBehavior(new FetchImgForCallback())
                            .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                            .build().performFetch();
                }
            } catch (Exception e) {
                // Any exception while setting up either path ends the share and shows the same
                // download-failed toast.
                shareFinish();
                logger.e("WdImageFetch", e);
                ShareUtil2.showToast(ShareActivity.this, "下载图片失败，请再试一下", 0);
            }
        } else {
            doShare(context, sharer, title, content, jumpUrl, imageUrl, null, reportType, reportMore, requestID, scene, "");
        }

    }

    /**
     * Only all-lowercase or all-uppercase endings match, and the result has no dot. "a.PNG" gives
     * "png", while "a.Png" or "a.png?x=1" gives defaultExt.
     */
    private static String getImageExtension(String urlStr, String defaultExt) {
        if (!urlStr.endsWith(".jpg") && !urlStr.endsWith(".JPG")) {
            if (!urlStr.endsWith(".jpeg") && !urlStr.endsWith(".JPEG")) {
                if (!urlStr.endsWith(".png") && !urlStr.endsWith(".PNG")) {
                    if (!urlStr.endsWith(".webp") && !urlStr.endsWith(".WEBP")) {
                        return !urlStr.endsWith(".gif") && !urlStr.endsWith(".GIF") ? defaultExt : "gif";
                    } else {
                        return "webp";
                    }
                } else {
                    return "png";
                }
            } else {
                return "jpeg";
            }
        } else {
            return "jpg";
        }
    }

    /**
     * 执行调取分享操作
     */

    private void doShare(Context context, Sharer sharer
            , String title, String content, String jumpUrl
            , String imageUrl, Bitmap bitmap
            , String reportType, String reportMore, String requestID, final int scene, String imagePath) {
        // The same bitmap fills both image and thumbImage. The text fields come from the
        // arguments, and the mini-program, panel and extension fields come from the activity.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.type = reportType;
        shareInfo.reqId = reportMore;
        shareInfo.id = requestID;
        shareInfo.title = title;
        shareInfo.description = content;
        shareInfo.jumpUrl = jumpUrl;
        shareInfo.imageUrl = imageUrl;
        shareInfo.image = bitmap;
        shareInfo.thumbImage = bitmap;
        shareInfo.imagePath = imagePath;
        shareInfo.miniProgramPath = miniProgramPath;
        shareInfo.miniProgramId = miniProgramId;
        shareInfo.withShareTicket = withShareTicket;
        shareInfo.invokeType = invokeType;
        shareInfo.sharePanelType = panelType;
        shareInfo.extensionInfo = extensionInfo;

        // The sharer calls end when the share flow is over. end is the only way a successful share
        // closes this activity.
        sharer.share(context, shareInfo, scene, new ShareEnd() {
            @Override
            public void end() {
                // Clearing the logo here means a later share will not reuse this custom bitmap.
                ShareUtil2.defaultLogo = null;
                if (shareCallbackListener != null) {
                    if (scene == 1 || scene == 2 || scene == 4) {

                    } else {

                    }
                }
                shareFinish();
            }
        });

        Log.e("shareInfo", "" + shareInfo.toString());
    }

    /**
     * Clears the static bitmaps and logo so a later share starts empty, and turns the share toast
     * flag back on. The listener runs after finish is requested but before the activity is
     * destroyed.
     */
    public void shareFinish() {
        WdShare.getInstance().setNeedShowToast(true);
        WDBShareManager.thumbBitmapWf = null;
        WDBShareManager.shotBitmap = null;
        ShareUtil2.defaultLogo = null;
        // A zero transition means the activity closes with no animation.
        overridePendingTransition(0, 0);
        finish();
        if (onFinishShareCallbackListener != null) {
            onFinishShareCallbackListener.onListenerShareActivityFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only sharers that implement IShareContainerLife receive the results of activities they
        // start.
        if (sharer instanceof IShareContainerLife) {
            ((IShareContainerLife) sharer).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here also covers a download still running when the activity is destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Clears the static listener only when it is still the one this instance installed. A
        // newer ShareActivity's listener stays in place.
        if (onFinishShareCallbackListener == ownFinishCallbackListener) {
            onFinishShareCallbackListener = null;
        }
        ownFinishCallbackListener = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs before super.finish, so every finish, including the one in shareFinish, goes
        // through ActivityStore.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        // Tells DefaultActivity that this page is not full screen. The window flags are set
        // separately in onCreate.
        return false;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each launch is recorded only after the system call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the launch is recorded before the call, because the method must return the call's
        // result.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
