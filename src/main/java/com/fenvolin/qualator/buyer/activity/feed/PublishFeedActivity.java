/*
 * Lets a user add text to a picture passed in by the launching Intent, publish it as a feed post
 * and optionally share it to one chosen channel. publish checks the network and the text, uploads
 * the image through ImageUploadUtil, and then submitFeed builds an AddFeedParam from the uploaded
 * URLs, the tag list parsed from the Intent's JSON and the last known location, and sends it
 * through VapClient. On success, onPublishSuccess stores the result and notifyPublishSuccess
 * broadcasts and then either shares or finishes; a storage-permission request then saves the
 * picture on a worker thread. The share checkboxes act as a single choice held in shareTarget, and
 * choosing Weibo may first run SSO authorization, whose result comes back through
 * onActivityResult.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.compat.permission.PermissionCallback;
import com.fenvolin.compat.permission.PermissionRequest;
import com.fenvolin.net.handler.ResponseError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.cache.ImageCache;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.FeedPic;
import com.fenvolin.qualator.buyer.model.feed.FeedTag;
import com.fenvolin.qualator.buyer.request.feed.AddFeedParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.util.ImageUploadUtil;
import com.fenvolin.qualator.buyer.util.LimitInputFilter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.vap.android.Status;
import com.qualator.share.listener.ShareListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishFeedActivity extends DefaultActivity implements TextWatcher, View.OnClickListener {
    private ImageView imageView;
    private EditText contentEdit;
    private CheckBox weixinCheck;
    private CheckBox friendGroupCheck;
    private CheckBox qqCheck;
    private CheckBox qzoneCheck;
    private CheckBox sinaCheck;
    private TextView inputableNumsView;
    
    /**
     * File path of the picture, read from the "image" extra; it is decoded for the preview and the
     * share bitmap, used for the upload, and used as the ImageCache key.
     */
    private String imagePath;
    private float ratio;
    /**
     * JSON array of tag objects from the "tags" extra, parsed only in submitFeed.
     */
    private String tagsJson;

    /**
     * View id of the one selected share checkbox, or -1 when no channel is selected;
     * shareToChannel switches on this id.
     */
    private int shareTarget;
    
    private LoadingDialog progressDialog;

    /**
     * Created in onCreate, so it runs on the main thread; message 0 reports an upload failure from
     * the upload callback.
     */
    private Handler handler;
    private LimitInputFilter lengthFilter;
    /**
     * Set once the server accepts the post; from then on onKeyDown swallows the Back key.
     */
    private boolean published;
    /**
     * feedId and h5Share come from the addFeed response, and picUrl and thumbUrl come from the
     * upload; shareToChannel reads all four.
     */
    private String feedId;
    private String h5Share;
    private String picUrl;
    private String thumbUrl;
    private AuthInfo weiboAuthInfo;

    /**
     * Drives Weibo SSO authorization; onActivityResult must forward results to it or the auth
     * listener never fires.
     */
    private SsoHandler ssoHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_publish_feed_activity);
        // Builds the Weibo auth config (app key, redirect URL and requested scopes) that the SSO
        // handler needs before authorize can be called.
        weiboAuthInfo = new AuthInfo(PublishFeedActivity.this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(PublishFeedActivity.this, weiboAuthInfo);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image");
        // ratio defaults to 0.75 when the extra is missing.
        ratio = intent.getFloatExtra("ratio", 0.75f);
        tagsJson = intent.getStringExtra("tags");

        findViewById(R.id.back).setOnClickListener(mBackListener);
        findViewById(R.id.next).setOnClickListener(this);
        contentEdit = findViewById(R.id.content);
        // The filter caps input at 280 units, while the counter starts at 140; afterTextChanged
        // converts between the two by halving.
        lengthFilter = new LimitInputFilter(280);
        contentEdit.setFilters(new InputFilter[]{lengthFilter});
        contentEdit.addTextChangedListener(this);
        imageView = findViewById(R.id.image);
        inputableNumsView = findViewById(R.id.inputable_nums);
        inputableNumsView.setText(getString(R.string.wdb_inputable_nums, 140));
        weixinCheck = findViewById(R.id.share_weixin);
        friendGroupCheck = findViewById(R.id.share_friend_group);
        qqCheck = findViewById(R.id.share_qq);
        qzoneCheck = findViewById(R.id.share_qzone);
        sinaCheck = findViewById(R.id.share_sina);

        weixinCheck.setOnClickListener(this);
        friendGroupCheck.setOnClickListener(this);
        qqCheck.setOnClickListener(this);
        qzoneCheck.setOnClickListener(this);
        sinaCheck.setOnClickListener(this);

        // Friend group is preselected, so unless the user changes it a successful publish goes on
        // to share there.
        friendGroupCheck.setChecked(true);
        shareTarget = R.id.share_friend_group;


        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what == 0 is handled: it closes the loading dialog and shows the
                // system-failure toast. Returning false lets any other message fall through
                // unhandled.
                if (msg.what == 0) {
                    dismissProgress();
                    String sysFailMsg = getResources().getString(R.string.wdb_feed_publish_system_fail);
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),sysFailMsg);
                }
                return false;
            }
        });

        // The preview is decoded after a 500 ms delay at inSampleSize 8, so a 4000x3000 file loads
        // as about 500x375; decodeFile returns null when the path cannot be decoded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(decodeSample(8));
            }
        }, 500);
    }

    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the SSO handler so that a Weibo authorization started in
        // onClick completes and reaches its WeiboAuthListener; exceptions are only logged.
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        try {
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            logger.e("WeiboShare callback error", e);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled when its click listener runs, so isChecked here is the
        // new state. Checking a box makes it the target and clearing it sets -1; either way the
        // other four boxes are cleared, so at most one stays checked.
        int id = v.getId();
        switch (id) {
            case R.id.next:
                publish();
                break;
            case R.id.share_weixin:
                if (!weixinCheck.isChecked()){
                    shareTarget = -1;
                }else{
                    shareTarget = id;
                }
                friendGroupCheck.setChecked(false);
                qqCheck.setChecked(false);
                qzoneCheck.setChecked(false);
                sinaCheck.setChecked(false);
                break;
            case R.id.share_friend_group:
                if (!friendGroupCheck.isChecked()){
                    shareTarget = -1;
                }else{
                    shareTarget = id;
                }
                weixinCheck.setChecked(false);
                qqCheck.setChecked(false);
                qzoneCheck.setChecked(false);
                sinaCheck.setChecked(false);
                break;
            case R.id.share_qq:
                if (!qqCheck.isChecked()){
                    shareTarget = -1;
                }else{
                    shareTarget = id;
                }
                weixinCheck.setChecked(false);
                friendGroupCheck.setChecked(false);
                qzoneCheck.setChecked(false);
                sinaCheck.setChecked(false);
                break;
            case R.id.share_qzone:
                if (!qzoneCheck.isChecked()){
                    shareTarget = -1;
                }else{
                    shareTarget = id;
                }
                weixinCheck.setChecked(false);
                friendGroupCheck.setChecked(false);
                qqCheck.setChecked(false);
                sinaCheck.setChecked(false);
                break;
            case R.id.share_sina:
                // If the Weibo app is missing, the box is unchecked and the break skips both the
                // target update and the clearing of the other boxes, so the earlier selection
                // stays as it was.
                boolean isInstall = AppUtil.isInstalled(PublishFeedActivity.this,"com.sina.weibo");
                if (!isInstall){
                    sinaCheck.setChecked(false);
                    ToastManager.appDefaultToast(PublishFeedActivity.this,R.string.wdb_sina_uninstall);
                    break;
                }else{
                    if (!sinaCheck.isChecked()){
                        shareTarget = -1;
                    }else{
                        shareTarget = id;
                        // 尚无有效 Token 时才发起授权
                        if (!AccessTokenKeeper.readAccessToken(PublishFeedActivity.this).isSessionValid()) {
                            WeiboAuthListener authListener = new WeiboAuthListener(){
                                @Override
                                public void onComplete(Bundle values) {
                                    // 从 Bundle 中解析 Token
                                    Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                                    if (mAccessToken.isSessionValid()) {
                                        // 保存 Token
                                        AccessTokenKeeper.writeAccessToken(PublishFeedActivity.this,mAccessToken);
                                        logger.d("Auth Success! prepare to share.");
                                    } else {
                                        String code = values.getString("code");
                                        if (!TextUtils.isEmpty(code)) {
                                            logger.d("Auth failed, code:" + code);
                                            ToastManager.appDefaultToast(PublishFeedActivity.this, "新浪微博授权失败");
                                        }
                                    }
                                }
                                @Override
                                public void onWeiboException(WeiboException e) {
                                }
                                @Override
                                public void onCancel() {
                                }
                            };
                            try {
                                // authorize starts SSO; its result comes back through
                                // onActivityResult and authorizeCallBack into authListener.
                                ssoHandler.authorize(authListener);
                            }catch (Exception ex){
                                logger.e("mSsoHandler failed, code:" + ex);
                            }
                        }
                    }
                }
                weixinCheck.setChecked(false);
                friendGroupCheck.setChecked(false);
                qqCheck.setChecked(false);
                qzoneCheck.setChecked(false);
                break;
        }
    }

    /**
     * The dialog is created lazily and reused, so repeated calls only change the text on the one
     * instance.
     */
    private void showProgress(String content) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show(content);
    }

    /**
     * Safe to call before the dialog exists or when it is hidden, which lets every failure path
     * and onDestroy call it without checks.
     */
    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void publish() {
        // 检测网络是否可用
        if (!AppUtil.hasNetWork(this)) {
            String msg = this.getResources().getString(R.string.wdb_network_disable);
            ToastManager.appDefaultToast(this,msg);
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString())){
            ToastManager.appDefaultToast(this,R.string.wdb_feed_not_null);
            return;
        }
        showProgress(getString(R.string.wdb_feed_publishing));
        // onUploadProgress is ignored. On success the URLs are kept for sharing and the feed is
        // submitted; on failure the work goes through the handler, so the dialog and toast are
        // handled on the main thread.
        ImageUploadUtil.uploadImage(this, imagePath, new ImageUploadUtil.ImageUploadCallback() {
            @Override
            public void onUploadProgress(long uploaded, long total) {

            }

            @Override
            public void onSuccess(String url, String thumbnail) {
                picUrl = url;
                thumbUrl = thumbnail;
                submitFeed(url, thumbnail);
            }

            @Override
            public void onFail(String msg, Throwable throWable) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Any exception while building the request (for example null or malformed tagsJson, or a tag
     * missing one of the seven keys) lands in the catch, which dismisses the dialog and shows the
     * generic failure toast. Server errors arrive instead in onActivityError.
     */
    private void submitFeed(String url, String thumbnail) {
        try {
            GpsManager.LastKnownLocation location = GpsManager.getLastKnownLocation();
            AddFeedParam addFeedParam = new AddFeedParam();
            addFeedParam.setContent(contentEdit.getText().toString());
            // Type 0 with exactly one FeedPic, which holds both URLs and every parsed tag.
            addFeedParam.setType(0);
            List<FeedPic> pics = new ArrayList<FeedPic>();
            FeedPic feedPic = new FeedPic();
            feedPic.setThumbnail(thumbnail);
            feedPic.setUrl(url);
            List<FeedTag> tags = new ArrayList<FeedTag>();
            JSONArray tagsJsonArray = (JSONArray)JSONArray.parse(tagsJson);
            for (Object objTag : tagsJsonArray) {
                FeedTag ft = new FeedTag();
                // Each tag element is converted to a string and reparsed, and each field is read
                // by toString and then parsed, so numeric or boolean values stored as strings are
                // accepted too.
                JSONObject objFt = (JSONObject) JSONObject.parse(objTag.toString());
                ft.setIsLeft(Boolean.valueOf(objFt.get("isLeft").toString()));
                ft.setLocX(Float.valueOf(objFt.get("locX").toString()));
                ft.setLocY(Float.valueOf(objFt.get("locY").toString()));
                ft.setTagName(objFt.get("tagName").toString());
                ft.setTagType(Integer.valueOf(objFt.get("tagType").toString()));
                ft.setIsFx(Integer.valueOf(objFt.get("isFx").toString()));
                ft.setTagUrl(objFt.get("tagUrl").toString());
                tags.add(ft);
            }
            feedPic.setTags(tags);
            pics.add(feedPic);
            addFeedParam.setPics(pics);
            // Latitude and longitude are sent as strings and only when a last known location
            // exists; otherwise they stay unset.
            if (location != null) {
                addFeedParam.setLat(location.latitude + "");
                addFeedParam.setLng(location.longitude + "");
            }
            VapClient.getInstance().addFeed(addFeedParam, new ActivityVapCallback(this) {
                @Override
                public void onActivityResponse(Object response) {
                    // The response is assumed to be a Map; onPublishSuccess reads its feedId and
                    // h5Share entries.
                    onPublishSuccess((Map<String, Object>) response);
                }

                @Override
                public void onActivityError(Status status) {
                    // Shows the server's status description and closes the dialog; published stays
                    // false, so the user can retry.
                    String msg = status.getDescription();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(),msg);
                    dismissProgress();
                }
            });
        } catch (Exception e) {
            logger.e("publish feed error", e);
            dismissProgress();
            ToastManager.appDefaultToast(this,R.string.wdb_feed_publish_fail);
        }
    }

    /**
     * Sets published before the null check, so Back is blocked even when the response map is null.
     * feedId and h5Share must both be present, because toString is called on each.
     */
    private void onPublishSuccess(Map<String, Object> feedResult) {
        dismissProgress();
        published = true;
        if(feedResult != null) {
            feedId = feedResult.get("feedId").toString();
            h5Share = feedResult.get("h5Share").toString();
            notifyPublishSuccess();
            // The picture is saved only if storage permission is granted; if it is denied, nothing
            // is saved and no message is shown.
            PermissionRequest.with(PublishFeedActivity.this).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .callback(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantedList) {
                            showProgress("保存图片中");
                            // The timestamp in the file name keeps each saved copy distinct down
                            // to the second.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            saveFileName = "我发布的动态_"+ simpleDateFormat.format(new Date())+".jpg";
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap is read from ImageCache by imagePath on a new
                                    // thread, so the file writes in saveBitmap run off the main
                                    // thread.
                                    Bitmap bmp = ImageCache.getInstance(getApplicationContext()).getBitmap(imagePath);
                                    saveBitmap(saveFileName, bmp);
                                }
                            }).start();
                        }

                        @Override
                        public void onDenied(List<String> deniedList) {

                        }
                    }).request();
        }
    }

    private String saveFileName;
    /**
     * Writes the bitmap twice as PNG: once into a named folder under the external storage root,
     * and once into a DCIM/Camera folder. It then sends a media-scanner broadcast for each file so
     * that both appear in the gallery. Any exception is printed and swallowed.
     */
    private void saveBitmap(String saveFileName, Bitmap bmp) {
        try {
            String sysCapturePath = FileUtil.getSdcardRoot();
            //如果sd卡不可以使用，则提示用户
            if (TextUtils.isEmpty(sysCapturePath)){
                ToastManager.appDefaultToast(this,R.string.wdb_sdcard_unavailable);
            }else{
                //在SD卡上创建一个文件
                String fileName = "微店";
                String externalPath = sysCapturePath + File.separator + fileName;
                File folder = new File(externalPath);
                if (!folder.exists()){
                    // mkdir creates only the last path segment, so this relies on the storage root
                    // already existing.
                    folder.mkdir();
                }
                File file = new File(externalPath, saveFileName);
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                if(file.exists()){
                    String strAlert = getString(R.string.wdb_savepic_ok,"微店");
                    ToastManager.appDefaultToast(this,strAlert);
                }
                /**
                 * 在DCIM目录下的Camera目录中再保存一份，
                 * 优先使用外置存储卡上的Camera目录，不存在则使用系统DCIM下的Camera目录（没有则创建）
                 */
                File sysCamera = null;
                // A Camera folder on this external card path is preferred when it exists;
                // otherwise public DCIM/Camera is used and created if missing.
                File remLocalCam = new File("/mnt/extSdCard" + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
                if ( remLocalCam.exists() ) {
                    sysCamera = remLocalCam;
                } else {
                    sysCamera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera");
                    if ( !sysCamera.exists() ) {
                        sysCamera.mkdir();
                    }
                }
                File cameraFile = new File(sysCamera, saveFileName);
                fos = new FileOutputStream(cameraFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                //发送广播更新图库扫描
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));

                //微店目录下的文件也扫描
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(file));
                sendBroadcast(scanIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFail(int method, ResponseError error) {
        dismissProgress();
        if (error != null && error.getErrorCode() == 11) {
            ToastManager.appDefaultToast(this,R.string.wdb_network_disable);
        } else if (error != null && error.getErrorCode() > 10000 && !TextUtils.isEmpty(error.getErrorMessage())) {
            ToastManager.appDefaultToast(this,error.getErrorMessage());
        } else if (error != null && error.getErrorCode() == 12000) {
            ToastManager.appDefaultToast(this,"你发布的内容涉嫌违禁信息，请修正后再发布。如有疑问，请联系客服：4000-000-000");
        } else {
            ToastManager.appDefaultToast(this,R.string.wdb_feed_publish_fail);
        }
    }

    /**
     * Broadcasts the publish action locally so that other screens can react. It then shares when a
     * target is set and h5Share is non-empty, or finishes at once with RESULT_OK when no target is
     * set. When a target is set but h5Share is empty, it neither shares nor finishes here.
     */
    private void notifyPublishSuccess() {
        LocalBroadcastManager manager = AppUtil.getLocalBroadcastManager();
        if ( manager != null ) {
            Intent intent = new Intent();
            intent.setAction("com.android.action.publish.success");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            manager.sendBroadcast(intent);
        }
        if(shareTarget != -1 && !TextUtils.isEmpty(h5Share)){
            shareToChannel();
        }
        if(shareTarget == -1){
            setResult(RESULT_OK);
            finish();
        }
        // The cached picture is dropped after the outcome has been dispatched.
        ImageCache.getInstance(PublishFeedActivity.this).remove(imagePath);
        ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_ok);

    }

    /**
     * Fills ShareParams from the post and then passes a channel code (1 to 5) to
     * AppUtil.shareJumpListener. The two weixin-style targets use the thumbnail URL instead of the
     * full one. The share bitmap is decoded at half size; for example, 4000x3000 becomes
     * 2000x1500.
     */
    private void shareToChannel(){
        String ut = "";
        ShareHelper.ShareParams shareParams = new ShareHelper.ShareParams();
        shareParams.nickName = getNickName();
        shareParams.content = contentEdit.getText().toString();
        shareParams.imageUrl = picUrl;
        shareParams.url = h5Share;
        shareParams.bitmap = decodeSample(2);
        shareParams.source = "publish";
        shareParams.feedId = feedId;
        shareParams.extra = "";

        switch (shareTarget) {
            case R.id.share_weixin:
                shareParams.imageUrl = thumbUrl;
                AppUtil.shareJumpListener(shareParams, 1, shareCallback);
                ut = "DT_fb_tupian_share_wx";
                break;
            case R.id.share_friend_group:
                shareParams.imageUrl = thumbUrl;
                AppUtil.shareJumpListener(shareParams, 2, shareCallback);
                ut = "DT_fb_tupian_share_pengyouquan";
                break;
            case R.id.share_qq:
                AppUtil.shareJumpListener(shareParams, 3, shareCallback);
                ut = "DT_fb_tupian_share_qq";
                break;
            case R.id.share_qzone:
                AppUtil.shareJumpListener(shareParams, 4, shareCallback);
                ut = "DT_fb_tupian_share_kongjian";
                break;
            case R.id.share_sina:
                AppUtil.shareJumpListener(shareParams, 5, shareCallback);
                ut = "DT_fb_tupian_share_weibo";
                break;
        }
        // ut stays empty if shareTarget matches no case. A second event always records the
        // publish, with the share event name as its sharechannel extra.
        WDUT.commitClickEvent(ut);
        Map<String, String>  extMap = new HashMap<String, String>();
        extMap.put("sharechannel", ut);
        WDUT.commitClickEvent("DT_fb_tupian_fabu", extMap);
    }

    /**
     * Once sharing finishes, the activity returns RESULT_OK after a 1 s delay; this is the only
     * place a shared post closes the screen.
     */
    private ShareListener shareCallback = new ShareListener(){

        @Override
        public void onShareComplete() {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, 1000);
        }
    };

    /**
     * Returns the logged-in user's nickname, or an empty string when not logged in or when the
     * login response or its info is missing.
     */
    private String getNickName(){
        String name = "";
        if(AuthorityManager.isLogin(this)) {
            AuthorityManager.FenvolinUserInfo info = AuthorityManager.getFenvolinUserInfo(this);
            if(info.loginResponse != null && info.loginResponse.info != null){
                name = info.loginResponse.info.nickName;
            }
        }
        return name;
    }
    
    /**
     * Decodes imagePath at 1/sampleSize of its width and height; returns null if the file cannot
     * be decoded.
     */
    private Bitmap decodeSample(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so that it does not outlive the activity window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 已经发表了..
        if (published && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter's count is measured against the 280-unit cap and halved into the 140 scale;
        // for example, a count of 20 gives (280 - 20) / 2 = 130 shown.
        int inputableNums = (int) ((280
                - (lengthFilter.getLength())) / 2 + 0.5f);
        if (s.length() == 0) {
            // An empty field always shows the full 140, whatever count the filter still reports.
            inputableNums = 140;
        }
        inputableNumsView.setText(getString(R.string.wdb_inputable_nums, inputableNums));
    }
}
