/*
 * Lets a user write a text "saying" about a shop, attach up to nine images and pick purchased
 * items to recommend, or edit an existing saying when one is passed in. onCreate resolves shopId
 * and finishes at once without one, builds the views and listeners, then loads the shop's purchase
 * list from BackUserService to fill the header and item thumbnails. The comment button validates
 * the text, and submit uploads the adapter's image paths before submitSaying sends a write or an
 * edit request. On success, onSubmitSuccess broadcasts refresh events and leaves through a success
 * route or a redirect URL. shopId, selectedItems, imagePaths and sayingId are fields shared across
 * these asynchronous steps, so each callback reads whatever the earlier steps left there.
 */
package com.jalnelix.android.wdb.backuser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.qualator.buyer.upload.WDBUploadAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.fenvolin.qualator.buyer.backuser.bean.AddSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListRequest;
import com.fenvolin.qualator.buyer.backuser.bean.BackBuyListResponse;
import com.fenvolin.qualator.buyer.backuser.bean.EditSayingRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.WriteSayingRequest;
import com.jalnelix.android.wdb.backuser.event.BackUserWriteDataEvent;
import com.jalnelix.android.wdb.backuser.view.BackUserRecommendView;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.fenvolin.qualator.buyer.view.RecommendPopWindow;
import com.jalnelix.android.wdb.business.common.base.BaseRecyclerViewAdapter;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.la.BackUserService;
import melrelor.share.ActivityFinder;

/**
 * Implements OnTouchListener only for the saying EditText, which initViews registers so that a
 * long text can scroll inside the scrolling page.
 */
@NavAuth
public class BackUserEditActivity extends DefaultActivity implements View.OnTouchListener {

    /**
     * Intent extra key for a Serializable ListSayingResponse.Saying; onCreate switches to edit
     * mode whenever this extra is present.
     */
    public static final String SAYING_MODEL = "saying_model";

    private ImageView backButton;
    private TextView commentButton;

    private WdImageView shopLogoView;
    private TextView shopNameView;
    private TextView descView;
    /**
     * Filled in initViews with the five thumbnail views img_1 to img_5, in that order;
     * updateSelectedItems indexes slots 0 to 4, so this list must hold five entries.
     */
    private List<WdImageView> itemImageViews = new ArrayList<>();
    private EditText sayingEditText;
    private LinearLayout recyclerImgLayout;
    private RecyclerView imageRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ImageAdapter imageAdapter;
    private TextView limitText;
    private TextView buyCountText;
    private TextView selectDescText;
    private TextView toSelectItemText;
    private TextView toSelectItemNoImgText;
    private View selectItemLayout;
    private FrameLayout selectImageLayout;

    private String shopId;
    /**
     * The saying being edited, or null when writing a new one; editMode is simply whether this is
     * non-null.
     */
    private ListSayingResponse.Saying sayingModel;
    private boolean editMode;

    private CardViewHolder loadingDialog;
    /**
     * The items whose ids are sent with the saying; set by updateSelectedItems and by the
     * recommend popup, and left unchanged when an empty list is bound.
     */
    private List<BackBuyListResponse.Item> selectedItems;
    /**
     * Assigned only from a successful write response; it feeds the analytics event, the recommend
     * view and the refresh event.
     */
    private long sayingId;
    /**
     * Local file paths of the picked images; rebuilt by addSelectedImages and reassigned from the
     * adapter in submit, so onSubmitSuccess sends local paths, not uploaded URLs.
     */
    private List<String> imagePaths = new ArrayList<>();
    private int imageCount;

    /**
     * A single shared placeholder entry that the adapter keeps after the real images;
     * bindImageItem draws it from the drawable resource and getImageUrls skips it, so its url is
     * never loaded.
     */
    public static final ImageSelectBean DEFAULT_ADD_IMAGE_BEAN = new ImageSelectBean(true, "res:///" + R.drawable.wdb_backuser_icon_add_image);

    public static final int REQUEST_CODE_PICTURE = 10;

    /**
     * Adds no extras, so the page stays open only if mParams supplies a shopId; otherwise onCreate
     * finishes.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackUserEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * Upper bound on recommended item ids passed to the selection popup and to the write request.
     */
    public static final int MAX_REC_IMG_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_backuser_edit_activity);
        // mParams takes precedence; the intent extra is read only when mParams gave no shopId.
        if (mParams != null) {
            shopId = mParams.get("shopId");
        }
        if (getIntent() != null) {
            if (TextUtils.isEmpty(shopId)) {
                shopId = getIntent().getStringExtra("shopId");
            }
            sayingModel = (ListSayingResponse.Saying) getIntent().getSerializableExtra(SAYING_MODEL);
            editMode = (sayingModel != null);
        }
        // Without a shopId the page closes and onCreate ends here.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }

        // initViews must run before initListeners, because the listeners dereference the view
        // fields it assigns.
        initViews();

        initListeners();

        // Asynchronous; the header, thumbnails and item-selection click handler appear only when
        // bindBuyList runs in the response callback.
        loadBackBuyList();

        // Runs after initListeners, so setText here fires the TextWatcher and the limit label
        // reflects the prefilled text's length.
        if (editMode) {
            fillEditingSaying();
        }
    }

    private void initViews() {
        imageRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (ImageView) findViewById(R.id.img_back);
        commentButton = (TextView) findViewById(R.id.tv_comment);
        shopLogoView = (WdImageView) findViewById(R.id.img_shop_logo);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        // Slot order matters: slot i shows items.get(i) in updateSelectedItems.
        itemImageViews.add((WdImageView) findViewById(R.id.img_1));
        itemImageViews.add((WdImageView) findViewById(R.id.img_2));
        itemImageViews.add((WdImageView) findViewById(R.id.img_3));
        itemImageViews.add((WdImageView) findViewById(R.id.img_4));
        itemImageViews.add((WdImageView) findViewById(R.id.img_5));

        recyclerImgLayout = (LinearLayout) findViewById(R.id.recycler_img);
        sayingEditText = (EditText) findViewById(R.id.edt_saying);
        limitText = (TextView) findViewById(R.id.tv_limit);
        buyCountText = findView(R.id.text_buy_count);
        selectDescText = findView(R.id.select_desc);
        toSelectItemText = findView(R.id.to_select_item);
        toSelectItemNoImgText = findView(R.id.to_select_item_no_img);

        selectImageLayout = findView(R.id.sel_img_layout);
        selectItemLayout = findViewById(R.id.select_item_layout);

        // Shown in submit and dismissed in every upload and request callback, acting as the busy
        // indicator.
        loadingDialog = new CardViewHolder(this);

        sayingEditText.setOnTouchListener(this);
    }

    /**
     * While the saying text can scroll, each touch asks the parent to stop intercepting so drags
     * scroll the EditText, and ACTION_UP hands control back. Returning false lets the EditText
     * still handle the event itself for focus and the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edt_saying && hasScrollableText(sayingEditText)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * canScrollY is the laid-out text height minus the visible content height. Example: text 600,
     * view 400, paddings 20 and 20 gives 600 - 360 = 240, so scrollY 0 passes 0 < 239. Text 100 in
     * the same view gives -260, and scrollY 0 fails both tests, so the method returns false.
     */
    private boolean hasScrollableText(EditText editText) {
        int scrollY = editText.getScrollY();
        int canScrollY = editText.getLayout().getHeight()
                - (editText.getHeight()
                - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom());
        if (canScrollY == 0)
            return false; //总高度无法移动高度
        return scrollY > 0 || scrollY < canScrollY - 1;
    }

    /**
     * Wires the back and comment buttons, the image grid and its adapter, the text counter, and
     * the no-image item prompt.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Checks run in order: empty or whitespace-only text, then fewer than 20 characters, then
        // no picked images (a tip dialog offering to submit anyway or to pick images), else
        // submit.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(sayingEditText.getText().toString()) || TextUtils.isEmpty(sayingEditText.getText().toString().trim())){
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "请输入文字");
                    return;
                } else if (sayingEditText.getText().length() < 20) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "至少要20个字哦，再多说些吧");
                    return;
                } else if (imageAdapter.getData().size() <= 1) {
                    CommonDialog.newInstance().isShowLeftButton(true).isShowTitle(true).setTitleText("小贴士")
                            .setBodyText("上传图片会获得更多的点赞哦!")
                            .setLeftButtonText("任性提交")
                            .setLeftBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.trackClickEvent("tip_publish");
                                    submit();
                                }
                            }).setCommonButtonText("添加图片").setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.trackClickEvent("tip_addpic");
                            // Requests at most 9 images, matching the nine image slots the adapter
                            // keeps; the result replaces any earlier picks through
                            // addSelectedImages.
                            ActivityFinder.pickImages(v.getContext(), 9, new ActivityFinder.Callback() {
                                @Override
                                public void onPicked(List<String> list) {
                                    addSelectedImages(list);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }).setCanQuitClickOut(true).showDialog(BackUserEditActivity.this);
                } else {
                    submit();
                }
            }
        });

        // Three columns, and vertical scrolling is disabled, so the grid itself never scrolls.
        gridLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        this.imageAdapter = new ImageAdapter();
        // Gives every cell a 6 px bottom gap; positions where pos % 3 == 0 (0, 3, 6) are the first
        // column and get no left offset.
        imageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 6;
                int pos = parent.getChildLayoutPosition(view);
                if (pos % 3 == 0) {
                    outRect.left = 0;
                }
            }
        });
        // Seeds the adapter with the add icon and hides the grid; the large recyclerImgLayout
        // button shows instead until addSelectedImages swaps them, and remove swaps them back once
        // only the icon is left.
        imageAdapter.addImage(DEFAULT_ADD_IMAGE_BEAN);
        imageRecyclerView.setVisibility(View.GONE);
        recyclerImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ActivityFinder.pickImages(v.getContext(), 9, new ActivityFinder.Callback() {
                    @Override
                    public void onPicked(List<String> list) {
                        addSelectedImages(list);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        imageRecyclerView.setAdapter(imageAdapter);

        sayingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Below 20 the label counts down, e.g. length 7 shows "还差13个字"; from 20 on it
                // shows "length/1000". Only exactly 1000 turns red, and the grey is reset first on
                // each change, so the red clears when text shrinks.
                int length = s.length();
                if (length == 0) {
                    limitText.setTextColor(0xFF9B9B9B);
                    limitText.setText("还差20个字");
                } else {
                    limitText.setTextColor(0xFF9B9B9B);
                    if (length < 20) {
                        limitText.setText("还差" + (20 - length) + "个字");
                    } else if (length == 1000) {
                        limitText.setText(length + "/" + 1000);
                        limitText.setTextColor(0xFFFE5A4C);
                    } else {
                        limitText.setText(length + "/" + 1000);
                    }
                }
            }
        });

        // Delegates to selectItemLayout's click listener, which bindBuyList installs only after
        // the purchase list loads; before that, the click reaches no listener.
        toSelectItemNoImgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemLayout.performClick();
            }
        });
    }

    /**
     * The adapter's non-icon paths become imagePaths. With none, the saying is sent at once with
     * that null or empty list; otherwise the non-null paths are uploaded as files and the returned
     * list is sent in their place.
     */
    private void submit() {
        loadingDialog.show();
        imagePaths = imageAdapter.getImageUrls();

        if (imagePaths == null || imagePaths.isEmpty()) {
            submitSaying(imagePaths);
        } else {
            List<File> files = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                if (imagePaths.get(i) != null) {
                    files.add(new File(imagePaths.get(i)));
                }
            }
            // The upload's onSuccess casts its result to a List<String>, which submitSaying sends
            // as imgList; onError only dismisses the loader and shows a toast, leaving the form as
            // it was.
            WDBUploadAgent.uploadImageBatchWithCompress(getApplicationContext(), "familiar", 75, 1200, 1200, files, new WDBUploadAgent.Callback() {
                @Override
                public void onSuccess(Object o, Map map) {
                    onUploaded((List<String>) o, map);
                }

                public void onUploaded(List<String> imgList, Map<String, String> map) {
                    submitSaying(imgList);
                }

                @Override
                public void onError(int i, String s) {
                    loadingDialog.dismiss();
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                }
            });
        }
    }

    /**
     * Fetches the shop's purchase data for shopId; a null response is ignored, and a failure shows
     * the exception description when the exception is non-null.
     */
    private void loadBackBuyList() {
        BackBuyListRequest request = new BackBuyListRequest();
        request.shopId = shopId;
        ThorManager.getInstance().getService(BackUserService.class).getBackBuyList(request, new ThorCallback<BackBuyListResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BackBuyListResponse backBuyListResponse) {
                handleBackBuyList(thorStatus, backBuyListResponse);
            }

            public void handleBackBuyList(ThorStatus thorStatus, final BackBuyListResponse response) {
                if (response == null) {
                    return;
                }
                bindBuyList(response);
            }

            @Override
            public void onFailure(ThorException e) {
                if (e != null) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                }
            }
        });
    }

    /**
     * In edit mode the text is shown but made unfocusable and dimmed, because the edit request
     * carries only the saying id, images and item ids, never the text.
     */
    private void fillEditingSaying() {
        sayingEditText.setText(sayingModel.text);

        sayingEditText.setFocusable(false);
        sayingEditText.setFocusableInTouchMode(false);

        selectDescText.setVisibility(View.GONE);

        sayingEditText.setAlpha(0.5f);
        limitText.setAlpha(0.5f);
    }

    /**
     * Fills the shop header, prepares the five thumbnails with a white placeholder, then shows the
     * purchased items for a new saying or the saying's recItems in edit mode.
     */
    private void bindBuyList(final BackBuyListResponse response) {
        shopLogoView.showImgWithUri(response.shopInfo.shopLogo);
        shopNameView.setText(response.shopInfo.shopName);
        descView.setText(response.itemDesc);
        for (WdImageView imageView : itemImageViews) {
            imageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPlaceHolderImg(new ColorDrawable(Color.WHITE));
        }

        if (!editMode) {
            updateSelectedItems(response.items);
        } else {
            updateSelectedItems(sayingModel.recItems);
        }
        // Runs after updateSelectedItems, so with no purchased items the selector ends hidden even
        // if edit-mode recItems had made it visible.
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
                // Passes at most MAX_REC_IMG_COUNT currently selected ids as the popup's
                // preselection; the popup's callback then replaces selectedItems and redraws the
                // thumbnails.
                List<String> itemIds = BackBuyListResponse.getRecItemIds(selectedItems);
                if (itemIds != null && itemIds.size() > MAX_REC_IMG_COUNT) {
                    itemIds = new ArrayList<>(itemIds.subList(0, MAX_REC_IMG_COUNT));
                }
                RecommendPopWindow.newInstance((ArrayList<String>) itemIds, shopId, response.items.size()).setListener(new RecommendPopWindow.OnItemsSelectedListener() {
                    @Override
                    public void onItemsSelected(List<BackBuyListResponse.Item> itemList) {
                        selectedItems = itemList;
                        selectDescText.setVisibility(View.GONE);
                        updateSelectedItems(selectedItems);
                    }
                }).show(getSupportFragmentManager(), "select_pop");
            }
        });
        if(!TextUtils.isEmpty(response.shopInfo.shopDesc) ){
            buyCountText.setText(response.shopInfo.shopDesc);
        }
    }

    /**
     * An empty or null list shows the no-image prompt, hides the selector and keeps the old
     * selectedItems. Otherwise the list is stored and the first five items are shown; e.g. three
     * items fill slots 0 to 2 and make slots 3 and 4 INVISIBLE, so the row keeps its spacing.
     */
    private void updateSelectedItems(List<BackBuyListResponse.Item> items) {
        if (items == null || items.size() == 0) {
            toSelectItemText.setVisibility(View.GONE);
            toSelectItemNoImgText.setVisibility(View.VISIBLE);
            selectItemLayout.setVisibility(View.GONE);
            return;
        }

        selectedItems = items;

        selectItemLayout.setVisibility(View.VISIBLE);
        findView(R.id.select_item_title).setVisibility(View.VISIBLE);

        for (int i = 0; i < 5; i++) {
            final WdImageView imageView = itemImageViews.get(i);
            if (i < items.size()) {
                imageView.showImgWithUri(items.get(i).itemMainPic);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A new saying sends trimmed text, shopId, imgList and at most MAX_REC_IMG_COUNT item ids
     * through writeSaying; edit mode sends sayingModel.id, imgList and all selected ids through
     * editSaying with a lifecycle-bound callback.
     */
    private void submitSaying(final List<String> imgList) {
        WDUT.commitClickEvent("shop_back_send_confirm", new HashMap<String, Object>());
        if (!editMode) {
            WriteSayingRequest request = new WriteSayingRequest();
            request.text = sayingEditText.getText().toString().trim();
            request.imgList = imgList;
            request.shopId = shopId;

            List<String> itemIdList = BackBuyListResponse.getRecItemIds(selectedItems, MAX_REC_IMG_COUNT);
            request.itemIdList = itemIdList;

            ThorManager.getInstance().getService(BackUserService.class).writeSaying(request, new ThorCallback<AddSayingResponse>() {
                @Override
                public void onSuccess(ThorStatus status, final AddSayingResponse response) {
                    handleWriteSuccess(status, response);
                }

                // sayingId is saved whenever a response exists, even an unsuccessful one. On
                // success the BackUserRecommendView is shown, and onSubmitSuccess runs only when
                // that view reports done, so the page stays open until then.
                public void handleWriteSuccess(ThorStatus status, final AddSayingResponse response) {
                    CreativeFacade.getInstance().finishCreateFlow();
                    loadingDialog.dismiss();
                    if (response != null) {
                        sayingId = response.sayingId;
                    }
                    if (response == null || !response.success) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "收到！感谢亲，么么哒~");
                        // The first uploaded image URL becomes the share image, or "" when no
                        // images were sent.
                        String shareImg = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("shopId", shopId);
                        map.put("backtalkId", sayingId + "");
                        WDUT.commitClickEvent("popup_likeshop", map);

                        final String finalShareImg = shareImg;
                        BackUserRecommendView.newInstance()
                                .setSayId(sayingId)
                                .setShopId(shopId)
                                .setListener(new BackUserRecommendView.OnRecommendListener() {
                                    @Override
                                    public void onRecommendDone() {
                                        onSubmitSuccess(response.shareUrl, finalShareImg, sayingEditText.getText().toString().trim(), response.redirectUrl);
                                    }
                                }).show(BackUserEditActivity.this);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(e.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getMessage());
                    }
                }
            });
        } else {
            EditSayingRequest request = new EditSayingRequest();
            request.sayingId = sayingModel.id;
            request.imgList = imgList;
            request.itemIdList = BackBuyListResponse.getRecItemIds(selectedItems);
            ThorManager.getInstance().getService(BackUserService.class).editSaying(request, new ThorLifecycleCallback<AddSayingResponse>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus status, AddSayingResponse response) {
                    handleEditSuccess(status, response);
                }

                // Unlike the write path, success here skips the recommend view and goes straight
                // to onSubmitSuccess.
                public void handleEditSuccess(ThorStatus status, AddSayingResponse response) {
                    loadingDialog.dismiss();
                    if (response == null || !response.success) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络异常，请重试~");
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "收到！感谢亲，么么哒~");
                        String shareImg = imgList == null || imgList.isEmpty() ? "" : imgList.get(0);

                        onSubmitSuccess(response.shareUrl, shareImg, sayingEditText.getText().toString().trim(), response.redirectUrl);
                    }
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(e.getDescription())) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
                    } else {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Posts the write-data event (shopId, current trimmed text, local imagePaths, sayingId) and a
     * list-refresh event before leaving. It then opens the success route with the share params
     * when redirectUrl is empty, or the redirect URL otherwise, and finishes either way.
     */
    private void onSubmitSuccess(String shareUrl, String shareImg, String shareContent, String redirectUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("shareUrl", shareUrl);
        params.put("shareImg", shareImg);
        params.put("shareContent", shareContent);

        BackUserWriteDataEvent event = new BackUserWriteDataEvent();
        event.shopId = shopId;
        event.text = sayingEditText.getText().toString().trim();
        event.imgs = imagePaths;
        event.sayId = sayingId;
        WDMessager.getInstance().post("backuser_write_data_fresh", event);
        WDMessager.getInstance().post("back_user_list_refresh");

        if(TextUtils.isEmpty(redirectUrl)) {
            WDBRoute.backUserSuccess(AppUtil.getAppContext(), params);
            finish();
        } else {
            HybridClient.request(this, redirectUrl);
            finish();
        }
    }

    /**
     * 将选中的图片添加到图片列表中
     */
    private void addSelectedImages(List<String> images) {
        // The picks replace the current images: the adapter is reset to the add icon alone, and
        // each non-empty path is inserted just before that trailing icon.
        if (images == null || images.size() == 0) {
            return;
        }
        recyclerImgLayout.setVisibility(View.GONE);
        imageRecyclerView.setVisibility(View.VISIBLE);

        String[] paths = new String[images.size()];
        // 已有数据时先清空，再重新添加
        if (imageAdapter.getImageUrls() != null) {
            imagePaths.clear();
            imageAdapter.clear();
        }
        imageAdapter.addImage(DEFAULT_ADD_IMAGE_BEAN);
        for (int i = 0; i < images.size(); i++) {
            String path = images.get(i);
            if (!TextUtils.isEmpty(path)) {
                // 路径包含file:的进行裁剪
                if (path.contains("file:")) {
                    path = path.substring(path.indexOf(":") + 1);
                    paths[i] = path;
                }
                else {
                    paths[i] = path;
                }
                imagePaths.add(paths[i]);
                // Inserting at size - 1 keeps the icon last: [icon] becomes [a, icon], then [a, b,
                // icon]. When a ninth image makes ten entries, limitData keeps the first nine,
                // which drops the icon.
                imageAdapter.insertImage(new ImageSelectBean(paths[i]), imageAdapter.getData().size() - 1);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Leaves without asking only when the text is empty and no image is picked; otherwise a
        // confirmation dialog appears whose positive button calls finish. In edit mode the
        // prefilled text normally makes the dialog appear.
        if (sayingEditText.getText().length() == 0 && (imageAdapter.getImageUrls() == null || imageAdapter.getImageUrls().isEmpty())) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setTitle("确认关闭嘛？").setMessage("关闭后，填写的内容将不会保留").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>();
        properties.put("shopId", "" + shopId);
        WDUT.updatePageProperties(properties);
    }

    @Override
    protected void onDestroy() {
        // Ends the creation flow on every destroy, including when the user backs out without
        // submitting.
        CreativeFacade.getInstance().finishCreateFlow();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish path goes through here, including the early exit in onCreate, the back
        // dialog and both success exits.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Records each launch after it starts; Activity.startActivity delegates to
        // startActivityForResult, so ordinary launches are recorded through the override below as
        // well.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Recorded before the launch here, unlike the two overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Holds a local path without a scheme, or the resource URI of the add icon when isAddImageIcon
     * is set.
     */
    public static final class ImageSelectBean implements Serializable {
        private String url;
        public boolean isAddImageIcon;

        public ImageSelectBean(String url) {
            this.url = url;
        }

        public ImageSelectBean(boolean isAddImageIcon, String url) {
            this.isAddImageIcon = isAddImageIcon;
            this.url = url;
        }

        public String getFileUrl() {
            return "file://" + url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Keeps the picked images followed by one trailing add-icon entry while fewer than nine images
     * are present; every insertion path refuses at ten entries and trims back to nine.
     */
    public final class ImageAdapter extends BaseRecyclerViewAdapter<BackUserEditActivity.ImageSelectBean> {

        public void bindImageItem(final RecyclerViewHolder holder, final int position, final ImageSelectBean model) {
            final WdImageView img = (WdImageView) holder.findView(R.id.img_seleted);
            ImageView img_delete = (ImageView) holder.findView(R.id.img_delete);
            holder.itemView.setVisibility(View.VISIBLE);

            img.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (model.isAddImageIcon) {
                img.setImageResource(R.drawable.wdb_backuser_icon_add_image);
            } else {
                img.load(model.getFileUrl());
            }

            // Makes each cell a square a third of the screen width after 24 dp and 12 px are taken
            // off; e.g. 1080 px at density 3 gives (1080 - 72 - 12) / 3 = 332 px.
            int view_width = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - Resources.getSystem().getDisplayMetrics().density * 24 - 12) / 3);
            ViewGroup.LayoutParams params = img.getLayoutParams();
            params.width = view_width;
            params.height = view_width;
            img.setLayoutParams(params);

            if (!model.isAddImageIcon) {
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the position captured at bind time; the notifyDataSetChanged in
                        // remove rebinds the cells with fresh positions.
                        remove(position);
                    }
                });
            } else {
                img_delete.setVisibility(View.GONE);
                img_delete.setOnClickListener(null);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add icon opens the picker, whose result replaces all current images; a
                    // real image opens the image viewer with its file URL alone.
                    if (model.isAddImageIcon) {
                        ActivityFinder.pickImages(view.getContext(), 9, new ActivityFinder.Callback() {
                            @Override
                            public void onPicked(List<String> list) {
                                addSelectedImages(list);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        ArrayList<String> arrayList = new ArrayList();
                        arrayList.add(model.getFileUrl());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listUrl", arrayList);
                        WDBRoute.commentImage(holder.itemView.getContext(), bundle);
                    }
                }
            });
        }

        @Override
        public int bindItemLayout() {
            return R.layout.wdb_backuser_layout_backuser_select_image_item;
        }

        /**
         * Returns null only when the adapter has no entries; otherwise the bare path of each
         * non-icon entry in grid order, which may be an empty list.
         */
        public List<String> getImageUrls() {
            if (this.getData() == null || this.getData().isEmpty()) {
                return null;
            }
            List<String> urls = new ArrayList<>();
            for (ImageSelectBean bean : this.getData()) {
                if (bean.isAddImageIcon) {
                    continue;
                }
                urls.add(bean.getUrl());
            }
            return urls;
        }

        /**
         * Appends unless the bean is null or ten entries already exist.
         */
        public void addImage(ImageSelectBean bean) {
            if (bean == null) {
                return;
            }
            if (getData().size() >= 10) {
                return;
            }
            getData().add(bean);
            this.setData(limitData());
            notifyDataSetChanged();
        }

        /**
         * Same limits as addImage, but inserts at the given index, shifting later entries,
         * including the trailing icon, one place right.
         */
        public void insertImage(ImageSelectBean bean, int position) {
            if (bean == null) {
                return;
            }
            if (getData().size() >= 10) {
                return;
            }
            getData().add(position, bean);
            this.setData(limitData());
            notifyDataSetChanged();
        }

        @Override
        public void add(Object model) {
            addImage((ImageSelectBean) model);
        }

        @Override
        public void add(Object model, int position) {
            insertImage((ImageSelectBean) model, position);
        }

        /**
         * Inserts each bean at index 0, so the batch ends up reversed at the front, and takes at
         * most 10 minus the current size; e.g. 7 entries and a list of 5 insert only 3.
         */
        @Override
        public void add(List list) {
            if (list == null || list.isEmpty()) {
                return;
            }
            if (getData().size() >= 10) {
                return;
            }
            if (list.size() + getData().size() >= 10) {
                int currentSize = getData().size();
                for (int i = 0; i < 10 - currentSize; i++) {
                    insertImage((ImageSelectBean) list.get(i), 0);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    insertImage((ImageSelectBean) list.get(i), 0);
                }
            }
            this.setData(limitData());
            notifyDataSetChanged();
        }

        @Override
        public void remove(int position) {
            // Below nine entries the add icon is restored at the end if missing; e.g. nine images
            // with no icon, minus one, becomes eight images plus the icon. When only the icon
            // remains, the large pick button replaces the grid, and CreativeFacade is told which
            // position was removed.
            getData().remove(position);
            if (getData().size() < 9) {
                boolean isContainsAddIcon = false;

                for (int i = 0; i < getData().size(); i++) {
                    if (getData().get(i).isAddImageIcon) {
                        isContainsAddIcon = true;
                        break;
                    }
                }
                if (!isContainsAddIcon) {
                    insertImage(DEFAULT_ADD_IMAGE_BEAN, getData().size());
                }
                if (getData().size() == 1) {
                    recyclerImgLayout.setVisibility(View.VISIBLE);
                    imageRecyclerView.setVisibility(View.GONE);
                }
            }

            this.notifyDataSetChanged();
            CreativeFacade.getInstance().deleteAsset(position);
        }

        @Override
        public void bindItemData(RecyclerViewHolder holder, int position, Object model) {
            bindImageItem(holder, position, (ImageSelectBean) model);
        }

        /**
         * Returns the first nine entries once there are ten or more, otherwise null; with the icon
         * kept last, trimming to nine drops the icon.
         */
        private List<ImageSelectBean> limitData() {
            List<ImageSelectBean> arrays = new ArrayList<>();
            if (getData().size() >= 10) {
                for (int i = 0; i < 9; i++) {
                    arrays.add(getData().get(i));
                }
                return arrays;
            }
            return null;
        }
    }
}
