/*
 * Lets a seller write and publish a video post, optionally tied to an item, a tag and a recorded
 * or uploaded video, then optionally shares it. onCreate first runs checkAuthAndRoute, which sets
 * the route flags and item fields; initViews then reads them to fill the form. Picker screens and
 * the recorder or gallery report back through onActivityResult, which fills shared fields such as
 * itemId, selectedTag, videoSdkBean and thumbnail. submitPost sends those fields as one request,
 * and handlePublishResult either closes the page or starts a share. A share callback or a
 * MessageBus share event ends the page through finishWithOk.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.compat.BaseApplication;
import com.fenvolin.payment.listener.OnViewClickListener;
import com.fenvolin.videolib.gallery.GallerySelectActivity;
import com.fenvolin.videolib.recorder.MediaRecorderActivity;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.FeedRiskDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.FeedSelectTagBean;
import com.fenvolin.qualator.buyer.model.feed.FeedTag;
import com.fenvolin.qualator.buyer.model.feed.FeedVideoSdkBean;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.fenvolin.qualator.buyer.request.feed.PostVideoRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.DynamicShareView;
import com.tencent.tauth.d;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.share.callback.ShareCallback;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

/**
 * 草根视频发布
 */
@NavAuth
public class PostVideoActivity extends DefaultActivity implements TextWatcher, View.OnClickListener {
    /**
     * Caps the description. The remaining-count label and the trimming in afterTextChanged both
     * use it.
     */
    public static final int MAX_CONTENT_LENGTH = 500;
    private View cancelButton;
    private EditText editText;
    private View releaseButton;
    private TextView inputableNumsText;
    private View releaseGoodsLink;
    private TextView selectItemText;
    private WdImageView selectItemImage;
    private View releaseTags;
    private TextView selectTagsText;
    /**
     * Set only by buildFeedTag. In this class it is read only by confirmExit, where a non-null tag
     * makes leaving ask for confirmation.
     */
    private FeedTag feedTag;
    private String itemId;
    private String itemPic;
    private String itemName;
    private String url;
    private String h5ShareUrl;
    private String feedId;
    private LoadingDialog loadingDialog;
    private DynamicShareView shareView;
    private FeedSelectTagBean selectedTag;

    private WdImageView selectVideoView;
    /**
     * Non-null only after a recorder or gallery result was parsed. When set, submitPost takes the
     * video id, size, duration and cover from it instead of thumbnail.
     */
    private FeedVideoSdkBean videoSdkBean;

    private String thumbnail;//视频截帧

    /**
     * Stays false when mParams is null, because checkAuthAndRoute then sets neither flag, so the
     * share view is hidden in that case too.
     */
    private boolean isPlainPost;// true 普通发布 false sdk中发布

    public static final int RECORD_VIDEO_CODE = 1;
    public static final int UPLOAD_VIDEO_CODE = 2;
    /**
     * Lets onActivityResult close this page when the recorder or gallery opened on entry is
     * cancelled.
     */
    private boolean fromSdkRoute;
    public static final String TO_RECORD_VIDEO = "to_record_video";
    public static final String TO_UPLOAD_VIDEO = "to_upload_video";

    public PostVideoActivity() {
        // Registered in the constructor so the @WDSubscribe share handlers can fire; onDestroy
        // unregisters it.
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video);

        // Must run before initViews, which reads isPlainPost, itemId, itemName and itemPic set
        // here.
        checkAuthAndRoute();

        initViews();
    }

    private void checkAuthAndRoute() {
        // A non-seller gets a toast, is sent to the home page and this page finishes. A
        // "to_sdk_route" parameter opens the recorder or gallery at once; an empty one marks a
        // plain post.
        if (!AuthorityManager.isQualatorSeller(AppUtil.getAppContext()) && !isFinishing()) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "请登录开店账号发布动态");
            WDBRoute.homeTop(AppUtil.getAppContext(), "home");
            finish();
        } else {
            if (mParams != null) {
                itemId = mParams.get("itemId");
                itemPic = mParams.get("itemPic");
                itemName = mParams.get("itemName");
                String sdkImType = mParams.get("to_sdk_route");
                if (!TextUtils.isEmpty(sdkImType)) {
                    fromSdkRoute = true;
                    isPlainPost = false;
                    if (TO_RECORD_VIDEO.equals(sdkImType)) {
                        startActivityForResult(new Intent(this, MediaRecorderActivity.class), RECORD_VIDEO_CODE);
                    } else if (TO_UPLOAD_VIDEO.equals(sdkImType)) {
                        startActivityForResult(new Intent(this, GallerySelectActivity.class), UPLOAD_VIDEO_CODE);
                    }
                } else {
                    isPlainPost = true;
                }
            }
        }
    }

    private void initViews() {
        url = getIntent().getStringExtra("url");
        cancelButton = findViewById(R.id.cancel_btn);
        releaseButton = findViewById(R.id.release_btn);
        editText = findViewById(R.id.edit_text);
        inputableNumsText = findViewById(R.id.inputable_nums);
        releaseGoodsLink = findViewById(R.id.release_goods_link);
        releaseTags = findViewById(R.id.release_tags);
        selectItemImage = findViewById(R.id.select_item_img);
        selectItemText = findViewById(R.id.select_item_txt);
        selectTagsText = findViewById(R.id.select_tags_txt);
        shareView = findViewById(R.id.dynamic_share);
        selectVideoView = findViewById(R.id.select_video);

        cancelButton.setOnClickListener(this);
        releaseButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                submitPost();
            }
        });
        releaseTags.setOnClickListener(this);
        releaseGoodsLink.setOnClickListener(this);
        editText.addTextChangedListener(this);
        inputableNumsText.setText(getString(R.string.wdb_inputable_nums, MAX_CONTENT_LENGTH));

        // The cover shown by loadVideoCover in onStart; later replaced by the first frame of a
        // recorder or gallery result.
        thumbnail = getIntent().getStringExtra("thumbnail");
        if (isPlainPost) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
            shareView.clearSelection();
        }

        String tag = getIntent().getStringExtra("tag");
        // 通过 URI 路由进入时从参数中取标签
        if (mParams != null && TextUtils.isEmpty(tag)) {
            tag = mParams.get("tag");
        }
        if (!TextUtils.isEmpty(tag)) {
            selectTagsText.setText(tag);
            editText.clearFocus();
        }
        // An item passed in on entry prefills the item row and the description with its name, and
        // gets a tag with an empty price, for example "type=0&id=123&price=".
        if (!TextUtils.isEmpty(itemId)) {
            if (!TextUtils.isEmpty(itemName)) {
                selectItemText.setText(itemName);
                //自动填充关联宝贝名
                editText.setText(itemName);
                editText.setSelection(itemName.length());
            }
            if (!TextUtils.isEmpty(itemPic)) {
                ImageFetcher.load(selectItemImage, itemPic);
            }
            buildFeedTag(0, "", itemId, "");
        }
    }

    /**
     * 动态视频封面
     *
     * @param url
     */
    private void loadVideoCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.thumbnail = url;
            ImageFetcher.load(selectVideoView, thumbnail);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadVideoCover(this.thumbnail);
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: pasting brings the text to 510 chars with the cursor at 510. len is clamped to
        // 500 and the label shows "0字". Chars 500 to 509 are deleted and the cursor is set to
        // min(510, 500) = 500. The setText call runs this watcher again with 500 chars, so nothing
        // more is trimmed.
        int len = s.length();
        if (len > MAX_CONTENT_LENGTH) {
            len = MAX_CONTENT_LENGTH;
        }
        int inputEnd = editText.getSelectionEnd();
        int inputableNums = MAX_CONTENT_LENGTH - len;
        inputableNumsText.setText(inputableNums + "字");
        if (s.length() > MAX_CONTENT_LENGTH) {
            s.delete(MAX_CONTENT_LENGTH, s.length());
            editText.setText(s);
            editText.setSelection(Math.min(inputEnd, MAX_CONTENT_LENGTH));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                confirmExit();
                break;
            case R.id.release_goods_link:
                selectGoodsLink();
                break;
            case R.id.release_tags:
                selectTags();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so holding the key does not open several dialogs.
        // The return value consumes the key when a dialog was shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return confirmExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 101 is the item picker opened by selectGoodsLink. It returns the name, image, id,
            // price, an optional tag name and the distributor flag, which rebuild feedTag.
            if (requestCode == 101) {
                itemName = data.getStringExtra("name");
                itemPic = data.getStringExtra("img");
                if (!TextUtils.isEmpty(itemName)) {
                    selectItemText.setText(itemName);
                }
                if (!TextUtils.isEmpty(itemPic)) {
                    ImageFetcher.load(selectItemImage, itemPic);
                }
                String price = data.getStringExtra("price");
                itemId = data.getStringExtra("id");
                String customTagName = data.getStringExtra("tag");
                int isFx = data.getIntExtra("is_distributor", 0);
                buildFeedTag(isFx, customTagName, itemId, price);
            } else if (requestCode == 102) {
                // 102 is the tag picker opened by selectTags. The returned bean is kept so the
                // picker can be reopened with it selected.
                selectedTag = (FeedSelectTagBean) data.getSerializableExtra("tag");
                selectTagsText.setText(selectedTag.tag);
                editText.clearFocus();
            } else if (requestCode == RECORD_VIDEO_CODE || requestCode == UPLOAD_VIDEO_CODE) {//处理SDK中录制和上传返回的数据
                String results = data.getStringExtra("data");
                // The recorder and gallery return a JSON string under "data". Its first frame
                // becomes the cover shown in onStart.
                videoSdkBean = FastJsonConverUtil.JsonToObject(results, FeedVideoSdkBean.class);
                thumbnail = videoSdkBean.getFirstFrame();
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.e("wdbuyer", "return error");
            // When entered through the SDK route, a cancelled recorder or gallery result closes this page.
            if (fromSdkRoute && (requestCode == RECORD_VIDEO_CODE || requestCode == UPLOAD_VIDEO_CODE)) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean confirmExit() {
        // Any description text, chosen tag or item tag counts as unsaved input. Returns true only
        // when the confirmation dialog was shown; otherwise the page has already finished.
        boolean shouldConfirm = !TextUtils.isEmpty(editText.getText()) || !TextUtils.isEmpty(selectTagsText.getText());
        if (!shouldConfirm && feedTag != null) {
            shouldConfirm = true;
        }
        if (shouldConfirm) {
            CommonDialog.newInstance().setTitleText("确定退出吗")
                    .setBodyText("退出后, 你填写的内容将不会保存")
                    .setLeftButtonText("取消")
                    .setCommonButtonText("退出")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).showDialog(this);
        } else {
            finish();
        }
        return shouldConfirm;
    }

    /**
     * The tag is pinned at position 0,0 on the left with type 2. The name defaults to "点击购买" when
     * no custom name is given. Example: id "123" and price "9.9" give tagUrl
     * "type=0&id=123&price=9.9".
     */
    private void buildFeedTag(int isFx, String customTagName, String itemId, String price) {
        feedTag = new FeedTag();
        feedTag.tagType = 2;
        feedTag.locX = 0;
        feedTag.locY = 0;
        feedTag.isLeft = true;
        feedTag.isFx = isFx;
        feedTag.tagName = TextUtils.isEmpty(customTagName) ? "点击购买" : customTagName;
        feedTag.tagUrl = "type=0&id=" + itemId + "&price=" + price;
    }

    private void submitPost() {
        // Without a network only a toast is shown and nothing is sent. Otherwise showLoading
        // disables the release button until a response or error calls hideLoading.
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext());
        } else {
            showLoading("");
            WindowSoftInputManager.closeSoftInput(this);
            PostVideoRequest req = new PostVideoRequest();
            if (!TextUtils.isEmpty(url)) {
                req.url = url;
            }
            if (!TextUtils.isEmpty(editText.getText())) {
                req.description = editText.getText().toString();
            }
            if (!TextUtils.isEmpty(selectTagsText.getText())) {
                req.tag = selectTagsText.getText().toString();
            }
            req.itemId = itemId;
            // Video fields come only from an SDK result; a plain post sends just the cover from
            // thumbnail.
            if (videoSdkBean != null) {
                req.vid = videoSdkBean.vid;
                req.duration = videoSdkBean.duration;
                req.size = videoSdkBean.size;
                req.thumbnail = videoSdkBean.cover_url;
            } else {
                req.thumbnail = thumbnail;
            }

            VapClient.getInstance().postVideoDynamic(req, new ActivityVapCallback<Map<String, Object>>(this) {

                @Override
                public void onActivityResponse(Map<String, Object> map) {
                    handlePublishResult(map);
                }

                @Override
                public void onActivityError(Status status) {
                    hideLoading();

                    // Status code 1610 opens FeedRiskDialog instead of a toast. Any other error
                    // shows the server description.
                    if (status.getCode() == 1610) {
                        new FeedRiskDialog().show(getSupportFragmentManager(), "FeedRiskDialog");
                    } else {
                        String statusDes = status.getDescription();
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), statusDes);
                    }
                }
            });
        }
    }

    private void handlePublishResult(Map<String, Object> result) {
        // Re-enables the release button. A null result leaves the page open with no success
        // message.
        hideLoading();
        if (result != null) {
            feedId = result.get("feedId").toString();
            h5ShareUrl = result.get("h5Share").toString();

            // Other screens can listen for this local broadcast action to learn that a post was
            // published.
            LocalBroadcastManager localBroadcastManager = AppUtil.getLocalBroadcastManager();
            if (localBroadcastManager != null) {
                Intent intent = new Intent();
                intent.setAction("com.android.action.publish.success");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                localBroadcastManager.sendBroadcast(intent);
            }
            ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_ok);

            // The notification prompt is shown only for SDK-route posts and only when
            // notifications are off.
            if (!TransactionUtil.isNotificationEnabled(this) && !isPlainPost) {
                PushTipDialogActivity.showNow("视频审核通过，第一时间知道!", this, "2");
            }

            if (!shareView.hasSelection()) {
                // When the application reports fewer than two launched activities, finishing alone
                // would leave no screen behind, so the follow tab of the home page is opened
                // first.
                if (((BaseApplication) getApplication()).getLaunchedActivityCount() >= 2) {
                    finish();
                } else {
                    WDBRoute.homeTop(this, "follow");
                    finish();
                }
            } else {
                shareToPlatform();
            }
        }
    }

    /**
     * The shared content uses the description, the cover and the h5Share link returned by the
     * server. Share success, failure or cancel from the view all end the page through
     * finishWithOk; the other three callbacks do nothing.
     */
    private void shareToPlatform() {
        ShareHelper.ShareParams shareParams = new ShareHelper.ShareParams();
        shareParams.title = shareView.getShareTitle();
        shareParams.content = editText.getText().toString();
        shareParams.imageUrl = thumbnail;
        shareParams.linkUrl = h5ShareUrl;
        shareParams.source = "publish";
        shareParams.feedId = feedId;
        shareParams.extra = "";
        shareView.shareWithAltTypes(shareParams, new ShareCallback() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(d error) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShareSuccess() {
                finishWithOk();
            }

            @Override
            public void onShareFail() {
                finishWithOk();
            }

            @Override
            public void onShareCancel() {
                finishWithOk();
            }
        });
    }

    /**
     * Share results may also arrive on the message bus, handled the same as the view callbacks.
     */
    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(MessageEvent event) {
        finishWithOk();
    }

    @WDSubscribe(route = "platform_share_fail")
    public void onPlatShareEventFail(MessageEvent event) {
        finishWithOk();
    }

    private void finishWithOk() {
        // A share can be reported both by a callback and by a bus event. This guard stops a second
        // call from setting the result and finishing again.
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        releaseButton.setEnabled(true);
    }

    private void showLoading(String text) {
        // The dialog is created on first use and reused, so repeated submits do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(text);
        releaseButton.setEnabled(false);
    }

    private void selectGoodsLink() {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", AuthorityManager.getQualatorId(this));
        WDBRoute.selectGoodsLink(this, bundle, 101);
    }

    private void selectTags() {
        Bundle bundle = new Bundle();
        // Passes the current selection, which is null before any tag was chosen, so the picker can
        // preselect it.
        bundle.putSerializable("tag", selectedTag);
        WDBRoute.selectTags(this, bundle, 102);
    }

}
