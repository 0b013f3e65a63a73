/*
 * Lets a seller write and publish a feed post made of up to 500 characters of text, up to nine
 * pictures, an optional topic and an optional linked goods item. Pictures come from the image
 * chooser, from intent extras or from comma-separated route params. Local files are compressed on
 * background threads, and each result is added to the shared items list on the UI thread; that
 * list also holds a trailing add tile while fewer than nine pictures are shown. Publishing runs in
 * order: uploadPictures uploads the compressed files and writes the returned URLs back into items,
 * then publishFeed sends the post. After a successful publish the page either finishes or shares
 * the post, finishing on a share callback, a message-bus share event or a delay. pictureState,
 * items and compressingItems must be kept consistent by every path that adds or removes pictures.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.payment.listener.OnViewClickListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ReleaseDynamicAdapter;
import com.fenvolin.qualator.buyer.dialog.FeedRiskDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.CompressItem;
import com.fenvolin.qualator.buyer.model.ImageItem;
import com.fenvolin.qualator.buyer.model.ReleaseDynamicBean;
import com.fenvolin.qualator.buyer.model.feed.FeedPic;
import com.fenvolin.qualator.buyer.model.feed.FeedSelectTagBean;
import com.fenvolin.qualator.buyer.model.feed.FeedTag;
import com.fenvolin.qualator.buyer.request.feed.AddFeedParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileCompressUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.util.ImageChooseUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.feed.DynamicShareView;
import com.fenvolin.qualator.buyer.widget.ScrollableGridView;
import com.tencent.tauth.d;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.android.wdb.business.tool.ThreadHelper;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.share.callback.ShareCallback;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 发布动态页面
 * <p/>
 * 页面关闭时删除当前页面压缩生成的图片文件
 *
 * @see #deleteFiles(List)
 */
@NavAuth
public class ReleaseDynamicActivity extends DefaultActivity implements TextWatcher, View.OnClickListener, ReleaseDynamicAdapter.OnDeleteFinishListener {

    /**
     * isHttpUrl uses these prefixes to tell remote pictures, which are never compressed, from
     * local paths.
     */
    public static final String SCHEME_HTTP = "http://";
    public static final String SCHEME_HTTPS = "https://";
    /**
     * These keys are read from mParams in onCreate; the ITEM_IMGS value is split on commas into
     * separate picture URLs.
     */
    public static final String ITEM_ID = "itemId";
    public static final String ITEM_PIC = "itemPic";
    public static final String ITEM_NAME = "itemName";
    public static final String ITEM_IMGS = "pics";
    /**
     * onActivityResult handles this request code only when the chooser returns result code 1004,
     * not RESULT_OK.
     */
    public static final int REQUEST_CODE_GALLERY_FOR_ITEM = 1002;
    /**
     * The preview page returns a "urls" list of original URIs, and the matching pictures are
     * removed from the grid.
     */
    public static final int REQUEST_CODE_IMAGE_PRE = 1003;
    private EditText contentEdit;
    private ScrollableGridView gridView;
    private RelativeLayout goodsLinkLayout;
    private RelativeLayout tagsLayout;
    private ReleaseDynamicAdapter adapter;
    /**
     * Grid model: picture beans followed, while fewer than nine pictures are shown, by one add
     * tile (canClick true, position Integer.MAX_VALUE). The adapter holds this same list instance,
     * so every change must be followed by notifyDataSetChanged.
     */
    private volatile ArrayList<ReleaseDynamicBean> items;
    private TextView releaseButton;
    private TextView tagsText;
    private WdImageView goodsImage;
    private TextView goodsNameText;
    private ImageView backButton;
    private TextView countText;
    private LoadingDialog loadingDialog;
    /**
     * Topic picked in the tag selector; it is passed back in when the selector is reopened, so the
     * current choice is preselected.
     */
    private FeedSelectTagBean selectedTag;
    /**
     * Goods tag built by setGoodsTag. publishFeed attaches it to the first picture only, and a
     * non-null value makes confirmExit ask before leaving.
     */
    private FeedTag feedTag;
    /**
     * feedId and h5ShareUrl come from the publish response and are consumed only by
     * shareAfterPublish.
     */
    private String feedId;
    private String h5ShareUrl;
    private String itemId;
    private String itemPic;
    private String itemName;
    private String itemPics;

    /**
     * Images whose compression is still running. Access is guarded by the set's own monitor, and
     * whichever call empties it dismisses the progress dialog.
     */
    private final Set<CompressItem> compressingItems;

    /**
     * Set whenever route params are present; after a publish with no share, the page then routes
     * to the home "follow" tab before finishing.
     */
    private boolean fromFirstIn = false;

    /**
     * DEFAULT means items holds only the add tile, NORMAL means pictures plus a trailing add tile,
     * and MORE means nine pictures with no add tile. getPictureUrls relies on this to know whether
     * the last element is the tile.
     */
    private static final int PICTURE_STATE_DEFAULT = 0;
    private static final int PICTURE_STATE_NORMAL = 1;
    private static final int PICTURE_STATE_MORE = 2;
    private int pictureState = PICTURE_STATE_DEFAULT;

    private DynamicShareView shareView;
    /**
     * Set by onPublishDone and consumed by the next onPause, which schedules the fallback finish
     * only once.
     */
    private boolean publishSucceeded = false;
    /**
     * Created lazily and posted on shareView. Share events remove it so the page does not finish
     * twice.
     */
    private Runnable delayedFinishTask;

    public ReleaseDynamicActivity() {
        try {
            compressingItems = new HashSet<>();
        } finally {
            MessageBus.getInstance().register(this);
        }
    }

    /**
     * 删除给定路径的文件
     */
    public void deleteFiles(List<String> paths) {
        // Paths that no longer exist are skipped, and the result of delete is ignored, so a failed
        // deletion passes silently.
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only seller accounts may publish. Anyone else gets a toast, is routed to the home page,
        // and the page finishes before any layout or items are created.
        if (!AuthorityManager.isQualatorSeller(AppUtil.getAppContext()) && !isFinishing()) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "请登录开店账号发布动态");
            WDBRoute.homeTop(AppUtil.getAppContext(), "home");
            finish();
            return;
        }

        // The "first_in" extra opens the multi-select image chooser at once; its result comes back
        // through onActivityResult with REQUEST_CODE_GALLERY_FOR_ITEM.
        if (getIntent().getBooleanExtra("first_in", false)) {
            if (ToastUtils2.isExternalStorageAvailable()) {
                ImageChooseUtil.multiChoose();
                startImageGrid(this, REQUEST_CODE_GALLERY_FOR_ITEM);
            } else {
                ToastManager.appDefaultToast(this, "外部存储不可用");
            }
        }

        //解析外部参数
        if (mParams != null) {
            // Any route params, even empty ones, set fromFirstIn and change where the page goes
            // after publishing.
            itemId = mParams.get(ITEM_ID);
            itemPic = mParams.get(ITEM_PIC);
            itemName = mParams.get(ITEM_NAME);
            itemPics = mParams.get(ITEM_IMGS);
            fromFirstIn = true;
        }
        setContentView(R.layout.activity_release_dynamic);
        // releaseButton must be found before initItems, because showProgress there disables it.
        releaseButton = findViewById(R.id.release_btn);
        initItems();
        initViews();
    }

    private void initItems() {
        // The add tile is appended first, and every picture created here is inserted in front of
        // it.
        items = new ArrayList<ReleaseDynamicBean>();
        items.add(createAddBean());

        //1.单个itemPic展示
        if (!TextUtils.isEmpty(itemPic)) {
            // The single goods picture goes to index 0 with position 0, and refreshAddButton moves
            // the state from DEFAULT to NORMAL.
            items.add(0, createPictureBean(itemPic, 0));
            refreshAddButton();
        }

        //2.itemPics多个图片处理
        if (!TextUtils.isEmpty(itemPics)) {
            // Each URL is inserted at index i with position i. For example, "a,b" gives [a(0),
            // b(1), add tile]. These beans already carry imgUrl, so uploadPictures skips them.
            String[] urls = itemPics.split(",");
            for (int i = 0; i < urls.length; i++) {
                ReleaseDynamicBean bean = createPictureBean(urls[i], i);
                items.add(i, bean);
            }
            refreshAddButton();
        }

        // The adapter reports deletions back through deleteFinish, which keeps pictureState in
        // step with the shrunken list.
        adapter = new ReleaseDynamicAdapter(this);
        adapter.setOnDeleteFinishListener(this);
        adapter.setData(this.items);

        //3.压缩外部传入的已选图片
        ArrayList<com.jalnelix.imagechooser.imageChooser.bean.ImageItem> images = (ArrayList<com.jalnelix.imagechooser.imageChooser.bean.ImageItem>) getIntent().getSerializableExtra("extra_result_items");
        if (images != null && images.size() > 0) {
            showProgress("");
            for (int i = 0; i < images.size(); i++) {
                ImageItem item = new ImageItem(images.get(i).path);
                compressImageAsync(item);
            }
        }
    }

    /**
     * Binds views to the items prepared by initItems and applies prefills from intent extras and
     * route params.
     */
    private void initViews() {
        backButton = findViewById(R.id.back);
        releaseButton = findViewById(R.id.release_btn);
        contentEdit = findViewById(R.id.edit_text);
        gridView = findViewById(R.id.gridview);
        goodsLinkLayout = findViewById(R.id.release_goods_link);
        tagsLayout = findViewById(R.id.release_tags);
        goodsImage = findViewById(R.id.select_item_img);
        goodsNameText = findViewById(R.id.select_item_txt);
        tagsText = findViewById(R.id.select_tags_txt);
        shareView = findViewById(R.id.dynamic_share);

        View scrollView = findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        gridView.setAdapter(adapter);
        gridView.setVerticalScrollBarEnabled(false);

        backButton.setOnClickListener(this);
        releaseButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The click is tracked before validation, so it is recorded even when
                // onReleaseClick rejects the post.
                WDUT.commitClickEvent("send_send_click");
                onReleaseClick();
            }
        });
        tagsLayout.setOnClickListener(this);
        goodsLinkLayout.setOnClickListener(this);

        contentEdit.addTextChangedListener(this);
        countText = findViewById(R.id.inputable_nums);
        // The counter starts at 500 remaining; afterTextChanged later replaces it with the "N字"
        // form.
        countText.setText(getString(R.string.wdb_inputable_nums, 500));


        // The topic can come from the "tag" extra or the "tag" route param. The route param is
        // applied later, so it wins when both are set.
        String tagText = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tagText)) {
            tagsText.setText(tagText);
            //清除输入框焦点
            contentEdit.clearFocus();
        }

        String editHint = getIntent().getStringExtra("feed_tag_text");
        if (!TextUtils.isEmpty(editHint)) {
            contentEdit.setHint(editHint);
        }

        if (mParams != null) {
            String tag = mParams.get("tag");
            if (!TextUtils.isEmpty(tag)) {
                tagsText.setText(tag);
                //清除输入框焦点
                contentEdit.clearFocus();
            }
        }

        //带商品参数进入
        if (!TextUtils.isEmpty(itemId)) {
            // The goods name also prefills the post text with the cursor at its end; a failing
            // setSelection is ignored.
            if (!TextUtils.isEmpty(itemName)) {
                goodsNameText.setText(itemName);
                contentEdit.setText(itemName);
                try {
                    contentEdit.setSelection(itemName.length());
                } catch (Exception ignored) {
                }
            }
            if (!TextUtils.isEmpty(itemPic)) {
                ImageFetcher.loadImage(goodsImage, itemPic);
            }
            // Builds a goods tag with isFx 0, the default tag name and an empty price, for example
            // "type=0&id=42&price=".
            setGoodsTag(0, "", itemId, "");
        }
    }

    /**
     * Checks run in order: network, then pictures, then text. getPictureUrls is empty in the
     * DEFAULT state, so text without pictures gets "请上传图片" and pictures without text get
     * "请填写动态描述".
     */
    private void onReleaseClick() {
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext());
        } else {
            if (items == null || getPictureUrls() == null || getPictureUrls().size() == 0 || items.size() == 0) {
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastManager.appDefaultToast(this, "图片和描述不能为空");
                } else {
                    ToastManager.appDefaultToast(this, "请上传图片");
                }
            } else if (TextUtils.isEmpty(contentEdit.getText())) {
                ToastManager.appDefaultToast(this, "请填写动态描述");
            } else {
                // The keyboard is closed before the loading dialog appears during upload and
                // publish.
                hideKeyboard();
                uploadPictures();
            }
        }
    }


    /**
     * Reads the uploaded URLs from items, so it must run after uploadPictures has written them.
     * Any exception while building or sending the request dismisses progress and shows the failure
     * toast.
     */
    private void publishFeed() {
        try {
            List<String> uploadUrls = getPictureUrls();
            CharSequence tags = tagsText.getText();
            GpsManager.LastKnownLocation location = GpsManager.getLastKnownLocation();
            AddFeedParam params = new AddFeedParam();
            params.setContent(contentEdit.getText().toString());
            params.setType(0);
            // hasTagType becomes "1" only when a goods tag is attached to the first picture; it is
            // sent with the "send_send" tracking event.
            String hasTagType = "0";
            List<FeedPic> feedPicList = new ArrayList<>();
            for (int i = 0; i < uploadUrls.size(); i++) {
                FeedPic pic = new FeedPic();
                pic.setUrl(uploadUrls.get(i));
                if (i == 0) {
                    if (feedTag != null) {
                        hasTagType = "1";
                        List<FeedTag> tagList = new ArrayList<>();
                        tagList.add(feedTag);
                        pic.setTags(tagList);
                    } else {
                        pic.setTags(null);
                    }
                }
                feedPicList.add(pic);
            }
            if (!TextUtils.isEmpty(tags)) {
                params.setTag(tags.toString());
            }
            params.setPics(feedPicList);
            // Location is optional; latitude and longitude are sent as strings only when a last
            // known fix exists.
            if (location != null) {
                params.setLat("" + location.latitude);
                params.setLng("" + location.longitude);
            }

            // The outcome arrives in onPublishResult or onActivityError. The "send_send" event
            // below is sent as soon as the request is issued, not after the reply.
            VapClient.getInstance().addFeed(params, new ActivityVapCallback<Map<String, Object>>(ReleaseDynamicActivity.this) {

                @Override
                public void onActivityResponse(Map<String, Object> retMap) {
                    onPublishResult(retMap);
                    WDUT.commitClickEvent("send_feed_success");
                }

                @Override
                public void onActivityError(Status error) {
                    // Progress is dismissed for every error. A null error shows nothing further.
                    dismissProgress();
                    if (error != null) {
                        // Error code 1610 shows FeedRiskDialog instead of a toast and skips the
                        // failure tracking.
                        if (error.getCode() == 1610) {
                            new FeedRiskDialog().show(ReleaseDynamicActivity.this.getSupportFragmentManager(), "FeedRiskDialog");
                        } else {
                            String msg = error.getDescription();
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), msg);
                            Map<String, String> commitInfo = new HashMap<>();
                            commitInfo.put("error_msg", error.toString());

                            WDUT.commitClickEvent("send_feed_fail", commitInfo);
                        }
                    }
                }
            });

            Map<String, String> commitInfo = new HashMap<>();
            commitInfo.put("type", hasTagType);
            commitInfo.put("tagName", tags.toString());
            if (shareView.hasSelection()) {
                commitInfo.put("share", shareView.getShareType());
            }
            WDUT.commitClickEvent("send_send", commitInfo);
        } catch (Exception e) {
            logger.e("publish feed error", e);
            dismissProgress();
            ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_fail);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enforces the 500-character limit. Pasting up to 510 characters shows "0字", deletes
        // characters 500 to 510, and resets the text; setText runs this watcher again with exactly
        // 500 characters, so no further deletion occurs. The cursor is then restored, clamped to
        // 500.
        int len = Math.min(s.length(), 500);
        int selectionEnd = contentEdit.getSelectionEnd();
        countText.setText((500 - len) + "字");
        if (s.length() > 500) {
            s.delete(500, s.length());
            contentEdit.setText(s);
            contentEdit.setSelection(Math.min(selectionEnd, 500));
        }
    }

    /**
     * 上传图片
     */
    private void uploadPictures() {
        // Only locally compressed pictures are uploaded: beans with isShowDelete set and a
        // non-empty pressUri. indices records each bean's position so that result i is written
        // back to items.get(indices.get(i)).
        showProgress("发布中...");
        List<Integer> indices = new ArrayList<>();
        List<File> filesPendingUpload = new ArrayList<>();

        for (int position = 0; position < items.size(); position++) {
            if (items.get(position).isShowDelete && (!TextUtils.isEmpty(items.get(position).pressUri))) {
                indices.add(position);
                filesPendingUpload.add(new File(items.get(position).pressUri));
            }
        }
        // When every picture is already remote, the post is published without uploading.
        if (filesPendingUpload.isEmpty()) {
            publishFeed();
        } else {
            final long uploadStart = System.currentTimeMillis();
            // The upload manager is reset before each batch.
            UploadManager.getInstance(this).reset();
            UploadManager.getInstance(this).upload(filesPendingUpload, new UploadCallback<UploadResult>() {
                @Override
                public void onSuccess(List<UploadResult> list) {
                    if (list == null) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "上传图片失败，请重试");
                        dismissProgress();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            String url = list.get(i).getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                if (url.startsWith("https:") || url.startsWith("http:")) {
                                    // 已带协议头
                                } else {
                                    url = "https" + ":" + url;
                                }
                                items.get(indices.get(i)).imgUrl = url;
                            }
                        }
                        // The tracked upload time runs from before the upload starts to this
                        // callback, in milliseconds.
                        NullMap<String, String> commitInfo = new NullMap<>();
                        commitInfo.put("upload_time", String.valueOf(System.currentTimeMillis() - uploadStart));
                        WDUT.commitClickEvent("send_send_onSuccess", commitInfo);
                        publishFeed();
                    }
                }

                @Override
                public void onFailure(File file, com.qualator.upload.model.Status uploadStatus, Throwable error) {
                    Map<String, String> commitInfo = new HashMap<>();
                    commitInfo.put("error_msg", uploadStatus.toString());
                    WDUT.commitClickEvent("send_send_error", commitInfo);

                    ToastManager.appDefaultToast(AppUtil.getAppContext(), TextUtils.isEmpty(uploadStatus.getMessage()) ? "上传图片失败，请重试" : uploadStatus.getMessage());
                    dismissProgress();
                }
            });
        }
    }

    /**
     * The add tile is the only bean with canClick true. Its Integer.MAX_VALUE position marks it
     * for getNextPosition.
     */
    private ReleaseDynamicBean createAddBean() {
        ReleaseDynamicBean releaseDynamicBean = new ReleaseDynamicBean();
        releaseDynamicBean.resId = R.drawable.wdb_release_add;
        releaseDynamicBean.isShowDelete = false;
        releaseDynamicBean.canClick = true;
        releaseDynamicBean.position = Integer.MAX_VALUE;
        return releaseDynamicBean;
    }

    /**
     * Builds a remote picture: imgUrl equals the source URL and pressUri stays unset, so it is
     * neither uploaded nor deleted on destroy.
     */
    private ReleaseDynamicBean createPictureBean(String originUri, int position) {
        ReleaseDynamicBean releaseDynamicBean = new ReleaseDynamicBean();
        releaseDynamicBean.originUri = originUri;
        releaseDynamicBean.imgUrl = originUri;
        releaseDynamicBean.resId = -1;
        releaseDynamicBean.isShowDelete = true;
        releaseDynamicBean.canClick = false;
        releaseDynamicBean.width = 0;
        releaseDynamicBean.height = 0;
        releaseDynamicBean.position = position;
        return releaseDynamicBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                confirmExit();
                break;
            case R.id.release_tags:
                openTagSelector();
                break;
            case R.id.release_goods_link:
                openGoodsSelector();
                break;
        }
    }

    /**
     * 有图片、文字、话题或商品时弹窗确认退出，否则直接关闭
     */
    private boolean confirmExit() {
        boolean hasPicture = items != null && items.size() > 1;
        boolean hasEdit = !TextUtils.isEmpty(contentEdit.getText());
        boolean hasTag = !TextUtils.isEmpty(tagsText.getText());
        boolean hasGoods = feedTag != null;
        boolean shouldShowConfirmation = hasPicture || hasEdit || hasTag || hasGoods;
        if (shouldShowConfirmation) {
            CommonDialog.newInstance().setTitleText("确定退出吗")
                    .setBodyText("退出后, 你填写的内容将不会保存")
                    .setLeftButtonText("取消").setCommonButtonText("退出")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    })
                    .showDialog(this);
        } else {
            finish();
        }
        return shouldShowConfirmation;
    }

    /**
     * Reads "feedId" and "h5Share" from the reply. A null reply only dismisses progress.
     */
    private void onPublishResult(Map<String, Object> result) {
        dismissProgress();

        if (result != null) {
            feedId = result.get("feedId").toString();
            h5ShareUrl = result.get("h5Share").toString();
            onPublishDone();
        }
    }

    private void onPublishDone() {
        // Removing the listener stops a second publish of the same post.
        releaseButton.setOnClickListener(null);
        publishSucceeded = true;

        // Broadcasts the publish-success action locally so other parts of the app can react.
        LocalBroadcastManager lbm = AppUtil.getLocalBroadcastManager();
        if (lbm != null) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.android.action.publish.success");
            mIntent.addCategory("android.intent.category.DEFAULT");
            lbm.sendBroadcast(mIntent);
        }

        ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_ok);

        // Without a share selection the page finishes at once; otherwise it stays open until
        // sharing ends.
        if (!shareView.hasSelection()) {
            if (fromFirstIn) {
                WDBRoute.homeTop(this, "follow");
            }
            finish();
        } else {
            shareAfterPublish();
        }
    }

    private void shareAfterPublish() {
        // The first item supplies the share cover. If it was compressed locally, a bitmap is
        // decoded from the compressed file; otherwise only imageUrl is given.
        ReleaseDynamicBean bean = items.get(0);
        ShareHelper.ShareParams shareParams = new ShareHelper.ShareParams();
        shareParams.title = shareView.getShareTitle();
        shareParams.content = contentEdit.getText().toString();
        shareParams.imageUrl = bean.imgUrl;
        shareParams.linkUrl = h5ShareUrl;
        if (!TextUtils.isEmpty(bean.pressUri)) {
            shareParams.bitmap = shareView.decodeSampledBitmap(1, bean.pressUri);
        }
        shareParams.source = "publish";
        shareParams.feedId = feedId;
        shareParams.extra = "";

        // Success, cancel and failure callbacks all finish with RESULT_OK, so the publish counts
        // as done whatever the share outcome.
        shareView.shareWithDefaultTypes(shareParams, new ShareCallback() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(d error) {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onShareSuccess() {
                finishWithResult();
            }

            @Override
            public void onShareCancel() {
                finishWithResult();
            }

            @Override
            public void onShareFail() {
                finishWithResult();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (publishSucceeded) {
            // leaving for the share target: finish after a delay
            // unless a share event finishes the page first
            publishSucceeded = false;
            if (delayedFinishTask == null) {
                delayedFinishTask = new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                };
            }
            shareView.postDelayed(delayedFinishTask, 1500);
        }
    }

    @WDSubscribe(route = "platform_share_success")
    public void onPlatShareEvent(MessageEvent event) {
        if (delayedFinishTask != null) {
            shareView.removeCallbacks(delayedFinishTask);
        }
        finishWithResult();
    }

    @WDSubscribe(route = "platform_share_fail")
    public void onPlatShareEventFail(MessageEvent event) {
        if (delayedFinishTask != null) {
            shareView.removeCallbacks(delayedFinishTask);
        }
        finishWithResult();
    }

    /**
     * The isFinishing guard means that whichever of the share callback, bus event or delayed task
     * comes first finishes the page; later calls do nothing.
     */
    private void finishWithResult() {
        if (!isFinishing()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Re-enables the release button that showProgress disabled, so the button is locked while
     * compression, upload or publishing is in progress.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        releaseButton.setEnabled(true);
    }

    private void showProgress(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        releaseButton.setEnabled(false);
        loadingDialog.show(message);
    }

    /**
     * Opens goods selection with request code 3; onActivityResult handles the result.
     */
    private void openGoodsSelector() {
        WDUT.commitClickEvent("send_additem");
        Bundle params = new Bundle();
        params.putString("shopId", AuthorityManager.getQualatorId(this));
        WDBRoute.selectGoodsLink(this, params, 3);
    }

    private void hideKeyboard() {
        WindowSoftInputManager.closeSoftInput(this);
    }

    /**
     * The image chooser result is checked on its own because its code is 1004. Other results are
     * handled only for RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //图片选择返回
        if (requestCode == REQUEST_CODE_GALLERY_FOR_ITEM && resultCode == 1004) {
            ArrayList<com.jalnelix.imagechooser.imageChooser.bean.ImageItem> images = (ArrayList<com.jalnelix.imagechooser.imageChooser.bean.ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images == null || images.size() == 0) return;
            // New images continue from the last picture's position. With pictures at 0 and 1
            // before the tile, initialPosition is 1 and three images get 1, 2 and 3. With only the
            // tile present it is -1, giving -1, 0 and 1.
            int initialPosition = getNextPosition();
            showProgress("");
            for (int i = 0; i < images.size(); i++) {
                // 图片在所有动态中的位置
                ImageItem item = new ImageItem(images.get(i).path, "", images.get(i).width, images.get(i).height, initialPosition + i);
                compressImageAsync(item);
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    // Applies the picked goods item: it updates the goods row and replaces feedTag
                    // with one built from id, tag, price and is_distributor.
                    final String name = data.getStringExtra("name");
                    final String img = data.getStringExtra("img");
                    this.itemName = name;
                    this.itemPic = img;
                    if (!TextUtils.isEmpty(name)) {
                        goodsNameText.setText(name);
                    }
                    if (!TextUtils.isEmpty(img)) {
                        ImageFetcher.loadImage(goodsImage, img);
                    }
                    String itemPrice = data.getStringExtra("price");
                    this.itemId = data.getStringExtra("id");
                    String itemTag = data.getStringExtra("tag");
                    int isDistributor = data.getIntExtra("is_distributor", 0);
                    setGoodsTag(isDistributor, itemTag, itemId, itemPrice);
                    break;
                }
                case 1001:
                    // A topic result sets the topic text and is kept for reopening the selector.
                    selectedTag = (FeedSelectTagBean) data.getSerializableExtra("tag");
                    tagsText.setText(selectedTag.tag);
                    //清除输入框焦点
                    contentEdit.clearFocus();
                    break;
                case REQUEST_CODE_IMAGE_PRE:
                    // Removal locks on the class object, and only a non-empty list triggers it.
                    ArrayList<String> urls = data.getStringArrayListExtra("urls");
                    synchronized (ReleaseDynamicActivity.class) {
                        if (urls != null && urls.size() > 0) {
                            removeUploadedPictures(urls);
                        }
                    }
                    break;
            }
        } else if (resultCode == 0) {
            Log.e("wdbuyer", "return error");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces any earlier goods tag. For example, tag "", id "42" and price "9.9" give tagName
     * "点击购买" and tagUrl "type=0&id=42&price=9.9", placed at 0,0 on the left.
     */
    private void setGoodsTag(int isFx, String tag, String id, String price) {
        FeedTag t = new FeedTag();
        t.tagType = 2;
        t.locX = 0;
        t.locY = 0;
        t.isLeft = true;
        t.isFx = isFx;
        t.tagName = TextUtils.isEmpty(tag) ? "点击购买" : tag;
        t.tagUrl = "type=0" + "&" + "id=" + id + "&" + "price=" + price;

        feedTag = t;
    }

    /**
     * Each returned path is matched against originUri of picture beans; the add tile is skipped.
     * Afterwards refreshAddButton restores the tile and state, and the grid is refreshed.
     */
    private void removeUploadedPictures(ArrayList<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            if (items.size() == 0) {
                break;
            }
            String str = paths.get(i);
            for (int j = 0; j < items.size(); j++) {
                ReleaseDynamicBean item = items.get(j);
                if (item.canClick == true) {
                    continue;
                }
                if (str.equals(item.originUri)) {
                    items.remove(j);
                }
            }
        }

        refreshAddButton();
        adapter.setData(this.items);
        adapter.notifyDataSetChanged();
        gridView.requestLayout();
    }

    /**
     * For example, nine pictures in the MORE state, with two removed in preview, leave 7 items.
     * The add tile is appended to make 8, and the state becomes NORMAL. A list left with only the
     * tile drops back to DEFAULT.
     */
    private void refreshAddButton() {
        if ((pictureState == PICTURE_STATE_MORE) && (items.size() < 9)) {
            items.add(createAddBean());
            pictureState = items.size() == 1 ? PICTURE_STATE_DEFAULT : PICTURE_STATE_NORMAL;
        }

        if ((pictureState == PICTURE_STATE_NORMAL) && items.size() == 1) {
            pictureState = PICTURE_STATE_DEFAULT;
        }

        if (pictureState == PICTURE_STATE_DEFAULT && items.size() > 1 && items.size() < 9) {
            pictureState = PICTURE_STATE_NORMAL;
        }
    }

    /**
     * Runs on the UI thread once per compressed image. With 8 pictures plus the tile, adding the
     * ninth makes 10 items, so the tile is removed and the state becomes MORE. The list is then
     * sorted and the grid refreshed.
     */
    private void addPictureItem(ArrayList<ReleaseDynamicBean> items, ReleaseDynamicBean newItem) {
        if (pictureState == PICTURE_STATE_DEFAULT) {
            pictureState = PICTURE_STATE_NORMAL;
        }
        items.add(newItem);
        if (items.size() > 9) {
            pictureState = PICTURE_STATE_MORE;
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).canClick) {
                    items.remove(i);
                }
            }
        }
        Collections.sort(items);
        {
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            gridView.requestLayout();
        }
        // Progress closes here only when no compression is still pending; otherwise compressImage
        // closes it when the last one ends.
        if (compressingItems.isEmpty()) {
            dismissProgress();
        }
    }

    /**
     * Runs compressImage on a ThreadHelper background thread so file compression stays off the UI
     * thread.
     */
    public void compressImageAsync(final ImageItem item) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                ReleaseDynamicActivity.this.compressImage(item);
            }
        });
    }

    private boolean isHttpUrl(String url) {
        return url.startsWith(SCHEME_HTTP) || url.startsWith(SCHEME_HTTPS);
    }

    /**
     * Runs on a background thread. The item is in compressingItems from start to finally, and the
     * thread that empties the set posts dismissProgress to the UI thread. Only a local file that
     * compresses successfully reaches onImageCompressed; remote URLs and failed compressions are
     * never added to the grid.
     */
    private void compressImage(ImageItem item) {
        if (item == null) {
            return;
        }
        synchronized (compressingItems) {
            compressingItems.add(item);
        }
        // Each compressed file gets a unique name under the app files directory.
        // collectCompressedPaths later finds it through the bean's pressUri and deletes it.
        String pressPath = getFilesDir().getPath() + "/wdb/compress" + UUID.randomUUID() + ".jpeg";
        try {
            if (!isHttpUrl(item.uri)) {
                ReleaseDynamicActivity.CompressResult res = FileCompressUtil.compressFile(item.uri, pressPath);
                boolean compressSuccess = res != null && res.file.exists();
                if (compressSuccess) {
                    item.compressUri = res.file.getPath();
                    item.isLongBitmap = res.longBitmap;
                    onImageCompressed(item);
                } else {
                    item.compressUri = "";
                }
            } else {
                item.compressUri = item.uri;
            }
        } catch (Throwable e) {
            item.compressUri = "";
            traceCompressError(e);
        } finally {
            boolean allDone;
            synchronized (compressingItems) {
                compressingItems.remove(item);
                compressingItems.notifyAll();
                allDone = compressingItems.isEmpty();
            }
            if (allDone) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        }
    }

    /**
     * Sends event id 100 with the exception class, its cause and the full stack trace as text.
     */
    private void traceCompressError(Throwable e) {
        StringWriter w = new StringWriter();
        PrintWriter out = new PrintWriter(w);
        e.printStackTrace(out);
        out.flush();
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(100)
                .setArg1("" + e.getClass().getName()).setArg2("cause:" + e.getCause())
                .setArg3("stackTrace:" + w.toString()));
    }

    private void onImageCompressed(ImageItem item) {
        // The bean has pressUri but no imgUrl; uploadPictures fills imgUrl after upload. Adding it
        // is posted to the UI thread because the adapter and items are UI-owned.
        final ReleaseDynamicBean bean = new ReleaseDynamicBean();
        bean.originUri = item.uri;
        bean.pressUri = item.compressUri;
        bean.resId = -1;
        bean.isShowDelete = true;
        bean.canClick = false;
        bean.width = item.imgWidth;
        bean.height = item.imgHeight;
        bean.position = item.position;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                addPictureItem(items, bean);
            }
        });
    }

    /**
     * DEFAULT returns an empty list, NORMAL leaves out the last element (the add tile), and MORE
     * includes every item. Entries are imgUrl values, which stay null for local pictures until
     * they are uploaded.
     */
    private List<String> getPictureUrls() {
        List<String> urls = new ArrayList<String>();
        if (pictureState == PICTURE_STATE_NORMAL) {
            for (int i = 0; i < items.size() - 1; i++) {
                urls.add(items.get(i).imgUrl);
            }
        } else if (pictureState == PICTURE_STATE_MORE) {
            for (int i = 0; i < items.size(); i++) {
                urls.add(items.get(i).imgUrl);
            }
        }
        return urls;
    }

    /**
     * Returns the last picture's position, skipping a trailing add tile. It returns -1 when items
     * is empty or holds only the tile.
     */
    private int getNextPosition() {
        if (items == null || items.size() == 0) return -1;
        int position;
        //size==1时候+防止溢出
        if (items.get(items.size() - 1).position == Integer.MAX_VALUE) {
            position = items.size() > 1 ? items.get(items.size() - 2).position : -1;
        } else {
            position = items.get(items.size() - 1).position;
        }
        return position;
    }

    /**
     * Called by the adapter after a deletion. Dropping below the MORE limit brings back the add
     * tile, and a list holding only the tile returns to DEFAULT.
     */
    @Override
    public void deleteFinish() {
        if (items.size() <= 9 && pictureState == PICTURE_STATE_MORE) {
            items.add(createAddBean());
            pictureState = PICTURE_STATE_NORMAL;
        }

        if (items.size() == 1) {
            pictureState = PICTURE_STATE_DEFAULT;
        }

    }

    /**
     * Opens the topic selector with request code 1001, passing the current selection.
     */
    private void openTagSelector() {
        WDUT.commitClickEvent("send_addtag");
        Bundle params = new Bundle();
        params.putSerializable("tag", selectedTag);
        WDBRoute.selectTags(this, params, 1001);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not repeats, is handled. It re-enables the release button and
        // lets confirmExit decide whether to ask or finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            releaseButton.setEnabled(true);
            return confirmExit();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The chooser is started only when the context is an Activity, because it needs
     * startActivityForResult.
     */
    private void startImageGrid(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ImageGridActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the constructor's registration, so no bus events reach a
        // destroyed page.
        MessageBus.getInstance().unregister(this);
        //删除压缩生成的图片
        List<String> filePaths = collectCompressedPaths();
        if (filePaths != null && filePaths.size() > 0) {
            deleteFiles(collectCompressedPaths());
        }
        super.onDestroy();
    }

    /**
     * 收集当前页面压缩生成的图片路径
     */
    private List<String> collectCompressedPaths() {
        List<String> paths = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (ReleaseDynamicBean bean : items) {
                if (!TextUtils.isEmpty(bean.pressUri)) {
                    paths.add(bean.pressUri);
                }
            }
        }
        return paths;
    }


    /**
     * Returned by FileCompressUtil.compressFile. file is the output, and longBitmap is copied to
     * the item's isLongBitmap.
     */
    public static class CompressResult {
        public File file;
        public boolean longBitmap = false;
    }

}
