/*
 * Runs the screen where a user writes a text post for a shop, attaches up to nine local images and
 * picks bought items to recommend, then submits it. onCreate resolves shopId from route params or
 * the intent, closes the screen when there is none, and treats a passed saying as edit mode.
 * loadBuyList fetches the shop header and bought items, and bindBuyList fills the header and a
 * five-slot item preview. Picked images come back through onActivityResult and enter the grid
 * adapter, which keeps a trailing add-icon cell. On send, submit uploads the adapter's local
 * files, and submitSaying posts a create or edit request before jumpAfterSuccess routes onward and
 * closes the screen.
 */
package com.fenvolin.qualator.buyer.backuser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.bean.AddSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.fenvolin.qualator.buyer.backuser.bean.EditSayingRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.WriteSayingRequest;
import com.jalnelix.transaction.base.BaseRecyclerAdapter;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ImageChooseUtil;
import com.qualator.network.vap.core.VapClient;
import com.fenvolin.qualator.buyer.view.RecommendPopWindow;
import com.fenvolin.qualator.buyer.widget.LoadingDialog;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.imagechooser.imageChooser.bean.ImageItem;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadManager;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.zxy.tiny.a_2;
import com.zxy.tiny.b.h;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投稿界面
 * 填写一句话、并引入商品，上传图片。可编辑、不可编辑
 *
 */
@NavAuth
public class BackUserEditActivity extends DefaultActivity {

    /**
     * Intent extra key for a serialized ListSayingResponse.Saying. Its presence is what puts
     * onCreate into edit mode.
     */
    public static final String SAYING_MODEL = "saying_model";
    /**
     * Every image picker launch on this screen uses this code, and onActivityResult handles only
     * results that carry it.
     */
    public static final int REQUEST_CODE_PICTURE = 10;
    /**
     * Matches the five preview WdImageViews. It also caps the item ids passed to the selection
     * popup and the ids sent when creating a saying.
     */
    public static final int MAX_REC_IMG_COUNT = 5;

    /**
     * 顶部返回
     */
    private ImageView ivBack;

    /**
     * 顶部评论
     */
    private TextView tvComment;

    /**
     * 图片选择
     */
    private RecyclerView recyclerView;

    /**
     * Three columns; the item decoration's % 3 check and the width formula in bindItem both assume
     * this count.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Holds the chosen images plus one add-icon cell. Its item count, add cell included, drives
     * the no-image tip, the remaining-pick count and the back-press check.
     */
    private ImageSelectAdapter imageAdapter;

    /**
     * 店铺logo
     */
    private WdImageView shopLogo;

    /**
     * 店铺名
     */
    private TextView tvShopName;

    /**
     * 推荐商品描述
     */
    private TextView tvDesc;

    /**
     * Filled in order img_1..img_5 by initViews. showSelectedItems indexes slots 0 to
     * MAX_REC_IMG_COUNT-1, so it must hold five views.
     */
    private List<WdImageView> imageViews = new ArrayList<>();

    /**
     * 记录图片url
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * 投稿文字
     */
    private EditText edtSaying;

    /**
     * 剩余字数
     */
    private TextView tvLimit;

    /**
     * 累计成交
     */
    private TextView tvBuyCount;

    /**
     * 选择商品的小标题
     */
    private TextView tvSelectDesc;

    /**
     * 选择商品布局
     */
    private View selectItemLayout;

    /**
     * 有图片时选取商品
     */
    private TextView tvToSelectItem;

    /**
     * 无图片时选取商品
     */
    private TextView tvToSelectItemNoImg;

    /**
     * 图片选择布局
     */
    private FrameLayout selImgLayout;

    /**
     * 店铺id
     */
    private String shopId;

    /**
     * 提交dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Tap area shown while no image is chosen. It swaps visibility with recyclerView when images
     * arrive or when the last image is removed.
     */
    private LinearLayout recyclerImgLayout;

    /**
     * 编辑模式：原说的话
     */
    private ListSayingResponse.Saying editingSaying;

    /**
     * 购买商品列表
     */
    private List<BackBuyListResponse.Item> selectedItems;

    /**
     * 编辑模式
     */
    private boolean isEditMode;

    /**
     * Shared marker bean for the add cell. isAddImageIcon keeps it out of getImageUrls, and
     * removeItem re-appends this same instance when no add cell is left.
     */
    public static final ImageSelectBean DEFAULT_ADD_IMAGE_BEAN = new ImageSelectBean(true, "res:///2130839440");

    /**
     * Passes no shopId extra, so onCreate finishes at once unless the route params supply one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackUserEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_back_user_edit);
        // Route params win; the intent extra is read only when they give no shopId.
        if (mParams != null) {
            shopId = mParams.get("shopId");
        }

        if (getIntent() != null) {
            if (TextUtils.isEmpty(shopId)) {
                shopId = getIntent().getStringExtra("shopId");
            }
            // A missing extra yields null, so isEditMode stays false and the screen creates a new
            // saying.
            editingSaying = (ListSayingResponse.Saying) getIntent().getSerializableExtra(SAYING_MODEL);
            isEditMode = editingSaying != null;
        }

        // Every request here is keyed by shopId, so without one the activity closes before any
        // view is looked up.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }

        // initViews must run first, because initListeners and the async buy-list callback both use
        // the views it finds.
        initViews();
        initListeners();
        loadBuyList();

        // Runs after the TextWatcher is attached, so setting the old text also updates tvLimit.
        if (isEditMode) {
            fillEditingSaying();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);

        ivBack = findViewById(R.id.img_back);
        tvComment = findViewById(R.id.tv_comment);

        shopLogo = findViewById(R.id.img_shop_logo);
        tvShopName = findViewById(R.id.tv_shop_name);
        tvDesc = findViewById(R.id.tv_desc);

        // Slot order matters: index i shows item i in showSelectedItems.
        imageViews.add((WdImageView) findViewById(R.id.img_1));
        imageViews.add((WdImageView) findViewById(R.id.img_2));
        imageViews.add((WdImageView) findViewById(R.id.img_3));
        imageViews.add((WdImageView) findViewById(R.id.img_4));
        imageViews.add((WdImageView) findViewById(R.id.img_5));

        recyclerImgLayout = findViewById(R.id.recycler_img);

        edtSaying = findViewById(R.id.edt_saying);
        tvLimit = findViewById(R.id.tv_limit);
        tvBuyCount = (TextView) findView(R.id.text_buy_count);

        tvSelectDesc = (TextView) findView(R.id.select_desc);

        tvToSelectItem = (TextView) findView(R.id.to_select_item);
        tvToSelectItemNoImg = (TextView) findView(R.id.to_select_item_no_img);

        selImgLayout = (FrameLayout) findView(R.id.sel_img_layout);
        selectItemLayout = findViewById(R.id.select_item_layout);

        loadingDialog = new LoadingDialog(this);

        // While the saying box is touched, the scrolling parent is told not to intercept, so drags
        // scroll the text. ACTION_UP hands gestures back. Returning false leaves the EditText's
        // own touch handling intact.
        edtSaying.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edt_saying) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    private void initListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first test catches an empty box and the second catches whitespace-only text;
                // either one stops before the length rule.
                if (TextUtils.isEmpty(edtSaying.getText().toString()) || TextUtils.isEmpty(edtSaying.getText().toString().trim())) {
                    ToastUtils2.show(AppUtil.getAppContext(), "请输入文字", Toast.LENGTH_SHORT);
                    return;
                }

                // The length is taken from untrimmed text, so surrounding spaces count toward the
                // 20-character minimum, although submitSaying sends the trimmed text.
                if (edtSaying.getText().length() < 20) {
                    ToastUtils2.show(AppUtil.getAppContext(), "至少要20个字哦，再多说些吧", Toast.LENGTH_SHORT);
                } else {
                    // A size of 1 means only the add cell is present, so no image is chosen. The
                    // tip offers to submit anyway or to open the picker.
                    if (imageAdapter.getItems().size() <= 1) {
                        CommonDialog.newInstance().isShowLeftButton(true).isShowTitle(true)
                                .setTitleText("小贴士")
                                .setBodyText("上传图片会获得更多的点赞哦!")
                                .setLeftButtonText("任性提交")
                                .setLeftBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WDUT.commitClickEvent("tip_publish");
                                        submit();
                                    }
                                })
                                .setCommonButtonText("添加图片").setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WDUT.commitClickEvent("tip_addpic");
                                if (AppUtil.isSdcardReady()) {
                                    // Asks for up to nine picks because the grid holds no images
                                    // yet.
                                    ImageChooseUtil.multiChoose(9);
                                    Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_PICTURE);
                                } else {
                                    ToastUtils2.show(AppUtil.getAppContext(), "外部存储不可用", Toast.LENGTH_SHORT);
                                }
                            }
                        }).setCanQuitClickOut(true)
                                .showDialog(BackUserEditActivity.this);
                    } else {
                        submit();
                    }
                }
            }
        });

        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageSelectAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Six pixels of space under each cell.
                outRect.bottom = 6;
                // Positions 0, 3, 6 … start a row, so the first column gets no left offset.
                if (parent.getChildLayoutPosition(view) % 3 == 0) {
                    outRect.left = 0;
                }
            }
        });

        /**
         * 默认添加图片icon
         */
        imageAdapter.addImage(DEFAULT_ADD_IMAGE_BEAN);
        // The grid stays hidden until onActivityResult receives picks; until then
        // recyclerImgLayout takes the first tap.
        recyclerView.setVisibility(View.GONE);
        recyclerImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isSdcardReady()) {
                    // Same launch as the tip dialog's button, with room for nine because nothing
                    // is chosen yet.
                    ImageChooseUtil.multiChoose(9);
                    Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICTURE);
                } else {
                    ToastUtils2.show(AppUtil.getAppContext(), "外部存储不可用", Toast.LENGTH_SHORT);
                }
            }
        });
        recyclerView.setAdapter(imageAdapter);

        edtSaying.addTextChangedListener(new TextWatcher() {

            /**
             * 输入字符逻辑
             * 0~19: 还差几个字
             * 20~999: 不展示
             * 1000:展示1000/1000
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Worked cases: length 0 or 7 gives "还差20个字" or "还差13个字" in grey; 20 to 999 and
                // anything above 1000 clear the label; exactly 1000 shows "1000/1000" in red.
                int length = s.length();
                if (length == 0) {
                    tvLimit.setTextColor(0xff9B9B9B);
                    tvLimit.setText("还差20个字");
                } else {
                    tvLimit.setTextColor(0xff9B9B9B);
                    if (length < 20) {
                        tvLimit.setText("还差" + (20 - length) + "个字");
                    } else if (length == 1000) {
                        tvLimit.setText(length + "/1000");
                        tvLimit.setTextColor(0xFFFE5A4C);
                    } else {
                        tvLimit.setText("");
                    }
                }
            }
        });

        // Forwards to the click listener that bindBuyList installs on selectItemLayout. Before the
        // buy list arrives there is no listener to run.
        tvToSelectItemNoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemLayout.performClick();
            }
        });
    }

    /**
     * 提交数据
     */
    private void submit() {
        // The dialog stays up through both the upload and the request; the failure paths and the
        // request callbacks dismiss it.
        loadingDialog.show();
        // Takes the adapter's local paths of every non-add entry in grid order. With only the add
        // cell this is an empty list, so the upload is skipped.
        imagePaths = imageAdapter.getImageUrls();

        if (imagePaths != null && !imagePaths.isEmpty()) {
            List<File> imgFiles = new ArrayList<>();
            // The stored paths are plain filesystem paths taken from the picker callback's
            // outfile, so File objects are built from them directly.
            for (int position = 0; position < imagePaths.size(); position++) {
                imgFiles.add(new File(imagePaths.get(position)));
            }
            UploadManager.getInstance(BackUserEditActivity.this)
                    .upload(imgFiles, new UploadCallback<UploadResult>() {
                        @Override
                        public void onSuccess(List<UploadResult> response) {
                            if (response != null) {
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < response.size(); i++) {
                                    String imgUrl = response.get(i).getUrl();
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("https:") && !imgUrl.startsWith("http:")) {
                                            imgUrl = "https:" + imgUrl;
                                        }
                                        list.add(imgUrl);
                                    }
                                }
                                submitSaying(list);
                            }
                        }

                        @Override
                        public void onFailure(File file, Status status, Throwable t) {
                            // Drops the dialog so the user can tap send again; nothing is posted
                            // on this path.
                            loadingDialog.dismiss();
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                        }
                    });
        } else {
            submitSaying(imagePaths);
        }
    }

    /**
     * Runs once from onCreate. On error it only toasts the server description, so the header stays
     * empty and selectItemLayout gets no listener.
     */
    private void loadBuyList() {
        BackBuyListRequest request = new BackBuyListRequest();
        request.shopId = shopId;
        VapClient.getInstance().getListBuyItems(request, new VapCallback<BackBuyListResponse>() {
            @Override
            public void onResponse(BackBuyListResponse response) {
                if (response != null) {
                    bindBuyList(response);
                }
            }

            @Override
            public void onError(com.jalnelix.vap.android.Status status) {
                if (status != null) {
                    ToastUtils2.show(AppUtil.getAppContext(), status.getDescription(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Edit mode locks the text: the field is disabled and dimmed, and only images and items can
     * change. EditSayingRequest carries no text.
     */
    private void fillEditingSaying() {
        edtSaying.setText(editingSaying.text);
        edtSaying.setEnabled(false);
        tvSelectDesc.setVisibility(View.GONE);

        edtSaying.setAlpha(0.5f);
        tvLimit.setAlpha(0.5f);
    }

    private void bindBuyList(final BackBuyListResponse response) {
        // Reads response.shopInfo without a null check, so the response is expected to include it.
        shopLogo.showImgWithUri(response.shopInfo.shopLogo);
        tvShopName.setText(response.shopInfo.shopName);
        tvDesc.setText(response.itemDesc);
        // Sets scaling and a white placeholder before showSelectedItems loads pictures into these
        // views.
        for (WdImageView view : imageViews) {
            view.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPlaceHolderImg(new ColorDrawable(Color.WHITE));
        }

        // A new post preselects every bought item the server returned, while edit mode restores
        // the saying's own recItems.
        if (!isEditMode) {
            showSelectedItems(response.items);
        } else {
            showSelectedItems(editingSaying.recItems);
        }

        // With no bought items, the title and row are hidden even if showSelectedItems had just
        // shown recItems in edit mode.
        if (response.items == null || response.items.isEmpty()) {
            findView(R.id.select_item_title).setVisibility(View.GONE);
            selectItemLayout.setVisibility(View.GONE);
        }

        selectItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response.items == null || response.items.isEmpty()) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "没有买过的商品");
                    return;
                }

                WDUT.commitClickEvent("shop_back_choose");

                //以下会使对应该页面保存已选商品
                List<String> itemIds = BackBuyListResponse.getRecItemIds(selectedItems);
                if (itemIds != null && itemIds.size() > MAX_REC_IMG_COUNT) {
                    // subList is a view, so it is copied into a new ArrayList, which the cast
                    // below requires.
                    itemIds = new ArrayList<>(itemIds.subList(0, MAX_REC_IMG_COUNT));
                }

                RecommendPopWindow.newInstance((ArrayList<String>) itemIds, shopId, response.items.size())
                        .setOnSelectListener(new RecommendPopWindow.SelectListener() {
                            @Override
                            public void onItemsSelected(List<BackBuyListResponse.Item> selectedList) {
                                // The popup's choice replaces selectedItems. An empty choice makes
                                // showSelectedItems hide the row and show tvToSelectItemNoImg.
                                selectedItems = selectedList;
                                tvSelectDesc.setVisibility(View.GONE);
                                showSelectedItems(selectedItems);
                            }
                        })
                        .show(getSupportFragmentManager(), "select_pop");
            }
        });

        // An empty shopDesc keeps whatever text the layout gave tvBuyCount.
        if (!TextUtils.isEmpty(response.shopInfo.shopDesc)) {
            tvBuyCount.setText(response.shopInfo.shopDesc);
        }
    }

    private void showSelectedItems(List<BackBuyListResponse.Item> items) {
        // A null or empty list returns early without touching selectedItems.
        if (items == null || items.size() == 0) {
            tvToSelectItem.setVisibility(View.GONE);
            tvToSelectItemNoImg.setVisibility(View.VISIBLE);
            selectItemLayout.setVisibility(View.GONE);
            return;
        }

        selectedItems = items;

        selectItemLayout.setVisibility(View.VISIBLE);
        findView(R.id.select_item_title).setVisibility(View.VISIBLE);
        // With three items, slots 0 to 2 show pictures and slots 3 and 4 turn INVISIBLE, which
        // keeps their space. Items beyond five stay in selectedItems but are not shown.
        for (int position = 0; position < MAX_REC_IMG_COUNT; position++) {
            WdImageView view = imageViews.get(position);

            if (position < items.size()) {
                view.showImgWithUri(items.get(position).itemMainPic);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * isEditMode picks a create or an edit request. On success both paths pass the first uploaded
     * URL to jumpAfterSuccess as the share image.
     */
    private void submitSaying(final List<String> imgList) {
        WDUT.commitClickEvent("shop_back_send_confirm", new HashMap<>());
        if (!isEditMode) {
            WriteSayingRequest request = new WriteSayingRequest();
            request.text = edtSaying.getText().toString().trim();
            request.imgList = imgList;
            request.shopId = shopId;
            // The create request sends at most five ids. The edit request below uses the overload
            // without a cap.
            request.itemIdList = BackBuyListResponse.getRecItemIds(selectedItems, MAX_REC_IMG_COUNT);
            VapClient.getInstance().writeBackUserSaying(request, new VapCallback<AddSayingResponse>() {
                @Override
                public void onResponse(AddSayingResponse response) {
                    loadingDialog.dismiss();
                    if (response != null && response.success) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "收到！感谢亲，么么哒~");
                        // Stays "" when there is no image, so the share map always gets a value.
                        String shareImg = "";
                        if (imgList != null && !imgList.isEmpty()) {
                            shareImg = imgList.get(0);
                        }
                        jumpAfterSuccess(response.shareUrl, shareImg, edtSaying.getText().toString().trim(), response.redirectUrl);
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                    }
                }

                @Override
                public void onError(com.jalnelix.vap.android.Status status) {
                    loadingDialog.dismiss();
                    // Shows the server's description when there is one, and a generic message
                    // otherwise.
                    if (!TextUtils.isEmpty(status.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "系统开小差啦");
                    }
                }
            });
        } else {
            EditSayingRequest request = new EditSayingRequest();
            request.sayingId = editingSaying.id;
            request.imgList = imgList;
            request.itemIdList = BackBuyListResponse.getRecItemIds(selectedItems);
            // The edit path wraps its callback in ActivityVapCallback bound to this activity,
            // while the create path uses a plain VapCallback.
            VapClient.getInstance().editSaying(request, new ActivityVapCallback<AddSayingResponse>(BackUserEditActivity.this) {
                @Override
                protected void onActivityResponse(AddSayingResponse response) {
                    loadingDialog.dismiss();
                    if (response != null && response.success) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "收到！感谢亲，么么哒~");
                        String shareImg = "";
                        if (imgList != null && !imgList.isEmpty()) {
                            shareImg = imgList.get(0);
                        }
                        jumpAfterSuccess(response.shareUrl, shareImg, edtSaying.getText().toString().trim(), response.redirectUrl);
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                    }
                }

                @Override
                protected void onActivityError(com.jalnelix.vap.android.Status status) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(status.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "系统开小差啦");
                    }
                }
            });
        }

    }

    /**
     * A non-empty redirectUrl opens that page and leaves the map unused. Otherwise the map of
     * shop, share link, image and text goes to the success route. Both branches close this screen.
     */
    private void jumpAfterSuccess(String shareUrl, String shareImg, String docContent, String redirectUrl) {
        Map<String, String> result = new HashMap<>();
        result.put("shopId", shopId);
        result.put("shareUrl", shareUrl);
        result.put("shareImg", shareImg);
        result.put("shareContent", docContent);

        if (TextUtils.isEmpty(redirectUrl)) {
            WDBRoute.backUserSuccess(AppUtil.getAppContext(), result);
            finish();
        } else {
            HybridRouter.open(BackUserEditActivity.this, redirectUrl);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present.
        if (requestCode == REQUEST_CODE_PICTURE && data != null) {
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (imageItems != null) {
                recyclerImgLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Sized to every pick; entries whose path is empty stay null in the array.
                final String[] urls = new String[imageItems.size()];
                for(int i =0;i<imageItems.size();i++) {
                    ImageItem imageItem = imageItems.get(i);
                    if(!TextUtils.isEmpty(imageItem.path)) {
                        if(imageItem.path.contains("file:")) {
                            urls[i] = imageItem.path.substring(imageItem.path.indexOf(":") + 1, imageItem.path.length());
                        }
                        else {
                            urls[i] = imageItem.path;
                        }
                    }
                }
                Log.e("ImgCompress", "compress before urls:" + Arrays.toString(urls));
                a_2.a().a(urls).
                        a().a(new h() {
                    @Override
                    public void a(boolean isSuccess, Bitmap[] bitmap, String[] outfile, Throwable t) {
                        // A throwable is reported even if isSuccess is true. The stack text comes
                        // from the first throwable, but the loop then makes t the deepest cause
                        // with a stack trace (its class becomes the reported type) and keeps the
                        // deepest non-empty message as cause.
                        if(null!=t) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            pw.flush();
                            String stackTrace = sw.toString();

                            String cause = t.getMessage();
                            Throwable temp = t;
                            while(temp.getCause() != null) {
                                temp = temp.getCause();
                                if(temp.getStackTrace() != null && temp.getStackTrace().length >0) {
                                    t = temp;
                                }
                                if(!TextUtils.isEmpty(temp.getMessage())) {
                                    cause = temp.getMessage();
                                }
                            }
                            String exceptionType = t.getClass().getName();

                            WDUT.commitEvent(new TraceInfo.TraceBuilder()
                                    .setEventId(100)
                                    .setArg1(""+exceptionType)
                                    .setArg2("cause: "+cause+",urls:"+ Arrays.toString(urls))
                                    .setArg3("stackTrace: "+stackTrace));
                            Log.e("ImgCompress", "compress error: \n"+stackTrace);
                        }
                        // Three outcomes: a failure toast, a success with null outfile asking to
                        // reselect, or appending the outputs.
                        if (isSuccess == false) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "图片压缩失败~");
                        } else if(outfile == null){ //压缩失败时,不崩溃
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "请重新选择图片~");
                        } else {
                            // Also appended here, but submit reloads imagePaths from the adapter,
                            // so the adapter decides what gets uploaded.
                            imagePaths.addAll(Arrays.asList(outfile));
                            for (int i = 0; i < outfile.length; i++) {
                                // Inserting at size-1 keeps the add cell last: [A, +] becomes [A,
                                // B, +]. bitmap[i] is read as the pair of outfile[i].
                                imageAdapter.addImageAt(new ImageSelectBean(bitmap[i], outfile[i]), imageAdapter.getItems().size() - 1);
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Closes without asking only when the text is empty and no image is chosen. Edit mode's
        // prefilled text always triggers the confirmation.
        if (edtSaying.getText().length() == 0 && (imageAdapter.getImageUrls() == null || imageAdapter.getImageUrls().isEmpty())) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setTitle("确认关闭嘛？")
                    .setMessage("关闭后，填写的内容将不会保留")
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BackUserEditActivity.this.finish();
                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Map<String, String> pageProperties = new HashMap<>();
        // Concatenation turns shopId into a string value for the page properties.
        pageProperties.put("shopId", shopId + "");
        WDUT.updatePageProperties(pageProperties);
    }

    /**
     * A grid entry is either a chosen image (bitmap plus local path) or the add-icon marker.
     */
    public static final class ImageSelectBean implements Serializable {
        public ImageSelectBean(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public ImageSelectBean(boolean isAddImageIcon, String url) {
            this.isAddImageIcon = isAddImageIcon;
            this.url = url;
        }

        public ImageSelectBean(Bitmap bitmap, boolean isAddImageIcon, String url) {
            this.bitmap = bitmap;
            this.isAddImageIcon = isAddImageIcon;
            this.url = url;
        }

        public Bitmap bitmap;
        private String url;
        public boolean isAddImageIcon;

        public String getFileUrl() {
            return "file://" + url;
        }

        public String getUrl() {
            return url;
        }
    }

    public final class ImageSelectAdapter extends BaseRecyclerAdapter<ImageSelectBean> {

        @Override
        public int getLayoutId() {
            return R.layout.wdb_layout_backuser_select_image_item;
        }

        /**
         * Returns null when the adapter has no items and an empty list when only the add cell is
         * present, so callers check for both.
         */
        public List<String> getImageUrls() {
            List<String> list = null;
            if (getItems() != null && !getItems().isEmpty()) {
                list = new ArrayList<>();
                for (ImageSelectBean bean : getItems()) {
                    if (!bean.isAddImageIcon) {
                        list.add(bean.getUrl());
                    }
                }
            }
            return list;
        }

        public void addImage(ImageSelectBean bean) {
            // Caps the grid at nine. With eight images plus the add cell (9 items), one insert
            // makes 10, and getFirstNineImages keeps the first nine images, which drops the add
            // cell. At 10 items the call does nothing.
            if (bean != null && getItems().size() < 10) {
                getItems().add(bean);
                replaceItems(getFirstNineImages());
                notifyDataSetChanged();
            }
        }

        public void addImageAt(ImageSelectBean bean, int position) {
            // The same cap as addImage, but the bean goes in at the given index; onActivityResult
            // and removeItem rely on this to place entries.
            if (bean != null && getItems().size() < 10) {
                getItems().add(position, bean);
                replaceItems(getFirstNineImages());
                notifyDataSetChanged();
            }
        }

        @Override
        public void removeItem(int position) {
            // Below nine items, an add cell is appended if none is left. For example, deleting one
            // of nine images leaves eight plus a new add cell. When only the add cell remains, the
            // placeholder layout returns.
            getItems().remove(position);
            if (getItems().size() < 9) {
                boolean containsAddImg = false;
                for (int index = 0; index < getItems().size(); index++) {
                    if (getItems().get(index).isAddImageIcon) {
                        containsAddImg = true;
                        break;
                    }
                }
                if (!containsAddImg) {
                    addImageAt(DEFAULT_ADD_IMAGE_BEAN, getItems().size());
                }

                if (getItems().size() == 1) {
                    recyclerImgLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            notifyDataSetChanged();
        }

        private List<ImageSelectBean> getFirstNineImages() {
            List<ImageSelectBean> list = new ArrayList<>();
            // Returns the first nine entries once ten exist, and null below that; addImage and
            // addImageAt pass either result to replaceItems.
            if (getItems().size() >= 10) {
                for (int index = 0; index < 9; index++) {
                    list.add(getItems().get(index));
                }
            } else {
                list = null;
            }
            return list;
        }

        @Override
        public void bindItem(final BaseViewHolder2 holder, final int position, final ImageSelectBean bean) {
            final WdImageView view = (WdImageView) holder.findView(R.id.img_seleted);
            ImageView ivDel = (ImageView) holder.findView(R.id.img_delete);

            holder.itemView.setVisibility(View.VISIBLE);
            view.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (bean.isAddImageIcon) {
                view.setImageResource(R.drawable.wdb_icon_add_image);
            } else {
                view.setImageBitmap(bean.bitmap);
            }

            // 三列等宽：屏幕宽度减去 24dp 和 12px 后均分
            int width = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - Resources.getSystem().getDisplayMetrics().density * 24 - 12) / 3);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            view.setLayoutParams(layoutParams);

            if (!bean.isAddImageIcon) {
                ivDel.setVisibility(View.VISIBLE);
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is captured at bind time. Each removal calls
                        // notifyDataSetChanged, which rebinds and refreshes these listeners.
                        removeItem(position);
                    }
                });
            } else {
                ivDel.setVisibility(View.GONE);
                ivDel.setOnClickListener(null);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isAddImageIcon) {
                        if (AppUtil.isSdcardReady()) {
                            // Picks left = 10 − item count. Three images plus the add cell (4
                            // items) allow 6 more, so the total stays at nine.
                            int count = 9 - getItems().size() + 1;
                            ImageChooseUtil.multiChoose(count);
                            Intent intent = new Intent(v.getContext(), ImageGridActivity.class);
                            ((BackUserEditActivity) holder.itemView.getContext()).startActivityForResult(intent, REQUEST_CODE_PICTURE);
                        } else {
                            ToastUtils2.show(AppUtil.getAppContext(), "外部存储不可用", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ArrayList<String> listUrl = new ArrayList<>();
                        // The viewer receives a one-entry list holding this image's file URI.
                        listUrl.add(bean.getFileUrl());

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", listUrl);
                        WDBRoute.commentImage(holder.itemView.getContext(), bundle);
                    }
                }
            });
        }
    }
}
