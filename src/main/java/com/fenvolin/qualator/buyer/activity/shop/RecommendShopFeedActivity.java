/*
 * Lets a shop owner write a short recommendation for a shop, pick a start time and a few featured
 * items, and submit it as a paid feed advertisement. onCreate wires the views and passes the
 * launch intent to loadIntentData. That method takes the shop either from intent extras or from a
 * route parameter fetched over the network, then builds the time picker and sends the time-slot
 * and default-item requests. The text watcher and the time picker both call updateNextButton, so
 * the next button turns on only once there is text and a chosen time. publishFeed validates the
 * input, sends the request, and passes the outcome to handlePublishResult or handlePublishError.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.dialog.TimePickerPopup;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.PublishShopFeedUesdTime;
import com.fenvolin.qualator.buyer.model.feed.PublishShopResult;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.ItemInShopResult;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.SelectItemsRequest;
import com.fenvolin.qualator.buyer.request.feed.AddShopFeedParam;
import com.fenvolin.qualator.buyer.request.normalshop.BaseShopInfoRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 推荐店铺
 */

@NavAuth
public class RecommendShopFeedActivity extends DefaultActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent extra keys read by loadIntentData; a non-null logo or name under these keys selects
     * the extras path instead of the route-parameter path.
     */
    public static final String KEY_SHOP_ID = "shop_id";
    public static final String KEY_SHOP_LOGO = "shop_logo";
    public static final String KEY_SHOP_NAME = "shop_name";
    public static final String KEY_SHOP_DESCRIPTION = "shop_description";

    private WdImageView shopLogoView;
    private TextView shopNameView;
    private EditText contentInput;
    private TextView inputableNumsView;
    private TextView nextButton;

    private TextView chooseTimeView;//选择时间
    private TextView rulesView;    //规则说明
    private View publishTimeLayout;//选择时间layout

    private TimePickerPopup timePopup;

    /**
     * Set together with beginTime, and only by the time picker callback; while false, publishFeed
     * refuses to send and updateNextButton keeps the button disabled.
     */
    private boolean timeSelected;
    private long beginTime;

    private LoadingDialog progressDialog;
    /**
     * Becomes true only after a successful publish, just before finish(); onKeyDown then swallows
     * the back key.
     */
    private boolean published;
    private boolean defaultItems = true;
    /**
     * Items attached to the feed: first filled by the default recommend request, replaced by the
     * picker result, and turned into ids by collectItemIds; null until either arrives.
     */
    private ArrayList<SearchItemDO> selectedItems;
    private WdImageView selectImageOne, selectImageTwo, selectImageThree;
    private String shopId;
    /**
     * True only when the shop came from the route parameter; handlePublishResult sends its success
     * broadcast only in that case.
     */
    private boolean launchedByShopId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_recommond_shop_feed_activity);

        shopLogoView = findViewById(R.id.shop_logo);
        shopNameView = findViewById(R.id.shop_name);
        chooseTimeView = findViewById(R.id.choose_time_txt);
        rulesView = findViewById(R.id.rules);
        publishTimeLayout = findViewById(R.id.publish_time_layout);

        selectImageOne = (WdImageView) findViewById(R.id.select_img_01);
        selectImageTwo = (WdImageView) findViewById(R.id.select_img_02);
        selectImageThree = (WdImageView) findViewById(R.id.select_img_03);

        publishTimeLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(mBackListener);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        contentInput = findViewById(R.id.content);
        // The watcher is registered before loadIntentData, so setting a description there also
        // runs afterTextChanged, which refreshes the counter and the button.
        contentInput.addTextChangedListener(this);

        inputableNumsView = findViewById(R.id.inputable_nums);
        inputableNumsView.setText(getString(R.string.wdb_inputable_nums, Integer.valueOf(15)));

        findViewById(R.id.item_select).setOnClickListener(this);
        findViewById(R.id.select_imgs).setOnClickListener(this);

        loadIntentData(getIntent());
    }

    /**
     * Picks the shop source in priority order: extras with a logo or name, else a non-empty shopId
     * route parameter, else the activity closes. Both remaining paths then share the time-picker
     * setup and the two requests, which read shopId, so shopId must be assigned before them.
     */
    private void loadIntentData(Intent intent) {
        if (intent != null) {
            String logo = intent.getStringExtra(KEY_SHOP_LOGO);
            String name = intent.getStringExtra(KEY_SHOP_NAME);
            String description = intent.getStringExtra(KEY_SHOP_DESCRIPTION);
            if (logo != null || name != null) {
                shopId = intent.getStringExtra(KEY_SHOP_ID);
                if (!TextUtils.isEmpty(logo)) {
                    ImageFetcher.load(shopLogoView, logo);
                }
                if (!TextUtils.isEmpty(name)) {
                    shopNameView.setText(name);
                }
                if (!TextUtils.isEmpty(description)) {
                    // Clipped to the same 30-character limit that afterTextChanged enforces; for
                    // example, a 42-character description keeps characters 0 to 29 and the cursor
                    // lands at 30.
                    if (description.length() > 30) {
                        description = description.substring(0, 30);
                    }
                    contentInput.setText(description);
                    contentInput.setSelection(description.length());
                }
            } else if (mParams == null || TextUtils.isEmpty(mParams.get("shopId"))) {
                // Returning here skips creating timePopup and sending the requests, since the
                // activity closes without a shop.
                finish();
                return;
            } else {
                launchedByShopId = true;
                shopId = mParams.get("shopId");
                BaseShopInfoRequest baseShopInfoRequest = new BaseShopInfoRequest();
                baseShopInfoRequest.setShopId(shopId);
                baseShopInfoRequest.setQueryBasicShopInfo(1);

                // Logo, name and description arrive asynchronously through showShopDetail; on
                // error the header stays empty.
                VapClient.getInstance().getBaseShopInfo(baseShopInfoRequest, new ActivityVapCallback(this) {
                    @Override
                    protected void onActivityResponse(Object object) {
                        WeiShopDetailBean qualatorShopDetail = (WeiShopDetailBean) object;
                        applyShopDetail(qualatorShopDetail);
                    }

                    @Override
                    protected void onActivityError(Status status) {

                    }

                    protected void applyShopDetail(WeiShopDetailBean weiShopDetailResult) {
                        if (weiShopDetailResult != null) {
                            showShopDetail(weiShopDetailResult);
                        }
                    }
                });
            }

            // Only a non-empty time text is recorded, so a blank selection leaves timeSelected and
            // beginTime unchanged.
            timePopup = new TimePickerPopup(this, new TimePickerPopup.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(String timeText, long timestamp) {
                    if (!TextUtils.isEmpty(timeText)) {
                        beginTime = timestamp;
                        chooseTimeView.setText(timeText);
                        timeSelected = true;
                        updateNextButton();
                    }
                }
            });
            // Restores full opacity whenever the picker closes, undoing the dimming done in
            // showTimePicker.
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            VapClient.getInstance().getAdvertisementTime(new BaseVapRequest(), new ActivityVapCallback(this) {

                @Override
                protected void onActivityResponse(Object object) {
                    applyAdvertisementTime((PublishShopFeedUesdTime) object);
                }

                @Override
                protected void onActivityError(Status status) {

                }

                protected void applyAdvertisementTime(PublishShopFeedUesdTime publishShopFeedUesdTime) {
                    if (publishShopFeedUesdTime != null) {
                        List<Long> timesOfDay = publishShopFeedUesdTime.today;
                        // Tomorrow's slots are appended to today's list object itself, giving the
                        // picker one combined list ordered today then tomorrow.
                        timesOfDay.addAll(publishShopFeedUesdTime.tomorrow);
                        rulesView.setText(publishShopFeedUesdTime.rule);
                        timePopup.setTimes(timesOfDay);
                    }
                }
            });

            SelectItemsRequest selectItemsRequest = new SelectItemsRequest();
            ArrayList<String> shopIdList = new ArrayList<>();
            shopIdList.add(shopId);
            selectItemsRequest.setPage(1);
            // A limit of 3 matches the three thumbnail slots that showSelectedItems fills.
            selectItemsRequest.setLimit(3);
            selectItemsRequest.setShopIdList(shopIdList);
            VapClient.getInstance().selectRecommendItems(selectItemsRequest, new ActivityVapCallback(RecommendShopFeedActivity.this) {
                @Override
                protected void onActivityResponse(Object object) {
                    ItemInShopResult result = (ItemInShopResult) object;
                    applyRecommendItems(result);
                }

                @Override
                protected void onActivityError(Status status) {
                    // Without default items the thumbnails are hidden, but the item picker entry
                    // stays clickable.
                    hideSelectImages();
                }

                protected void applyRecommendItems(ItemInShopResult result) {
                    if (result != null) {
                        showSelectedItems(result.getItems());
                    }
                }
            });

        }
    }

    /**
     * Applies the same display rules as the extras path in loadIntentData to the fetched shop; a
     * null shop leaves the header unchanged.
     */
    private void showShopDetail(WeiShopDetailBean weiShopDetailResult) {
        if (weiShopDetailResult != null && weiShopDetailResult.shop != null) {
            if (!TextUtils.isEmpty(weiShopDetailResult.shop.shopLogo)) {
                ImageFetcher.load(shopLogoView, weiShopDetailResult.shop.shopLogo);
            }
            if (!TextUtils.isEmpty(weiShopDetailResult.shop.shopName)) {
                shopNameView.setText(weiShopDetailResult.shop.shopName);
            }
            String description = weiShopDetailResult.shop.description;
            if (!TextUtils.isEmpty(description)) {
                if (description.length() > 30) {
                    description = description.substring(0, 30);
                }
                contentInput.setText(description);
                contentInput.setSelection(description.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                publishFeed();
                break;
            case R.id.item_select:
            case R.id.select_imgs:
                openItemSelect();
                break;
            case R.id.publish_time_layout:
                showTimePicker();
                break;
        }
    }

    private void showTimePicker() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token identifies this window, so the keyboard closes before the bottom
        // popup covers the input.
        inputMethodManager.hideSoftInputFromWindow(inputableNumsView.getWindowToken(), 0);
        timePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Dims the whole activity window: 1f clears FLAG_DIM_BEHIND and any other value adds it, while
     * lp.alpha takes effect through setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    private void openItemSelect() {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        // The current selection goes out as checkList so the picker can preselect it; the result
        // comes back under checkedList with request code 1002 in onActivityResult.
        bundle.putParcelableArrayList("checkList", selectedItems);
        WDBRoute.selectItems(this, bundle, 1002);
    }

    private void hideSelectImages() {
        selectImageOne.setVisibility(View.INVISIBLE);
        selectImageTwo.setVisibility(View.INVISIBLE);
        selectImageThree.setVisibility(View.INVISIBLE);
    }

    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order: network, non-empty text, chosen time. Each failure shows its own toast
     * and stops. Only then is the progress dialog shown, which both result handlers dismiss.
     */
    private void publishFeed() {
        if (!AppUtil.hasNetWork(this)) {
            ToastManager.appDefaultToast(this, getResources().getString(R.string.wdb_network_disable));
            return;
        }
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastManager.appDefaultToast(this, R.string.wdb_pulish_shop_feed_null);
            return;
        }
        if (!timeSelected) {
            ToastManager.appDefaultToast(this, R.string.wdb_pulish_shop_feed_select_time);
            return;
        }
        showProgress(getString(R.string.wdb_pulishing_shop_feed));
        AddShopFeedParam param = new AddShopFeedParam();
        param.setRecommendReason(content);
        param.setShopId(shopId);
        param.setBeginTime(beginTime);
        param.setShowRule(0);
        // May be null when no items were loaded or picked; otherwise it holds every selected id,
        // including any beyond the three shown thumbnails.
        param.setItems(collectItemIds());
        VapClient.getInstance().releaseAdvertisement(param, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object object) {
                PublishShopResult result = (PublishShopResult) object;
                applyPublishResult(result);
            }

            @Override
            protected void onActivityError(Status status) {
                handlePublishError(status);
            }

            protected void applyPublishResult(PublishShopResult publishShopResult) {
                handlePublishResult(publishShopResult);
            }
        });
    }

    /**
     * On success it finishes the activity. On failure, result codes 30002 and 31014 open the
     * recharge page with the price and url under request code 4001; any other failure opens
     * result.url in the hybrid page when one is given. A null result only dismisses the progress
     * dialog.
     */
    private void handlePublishResult(PublishShopResult result) {
        dismissProgress();
        if (result != null) {
            if (result.success) {
                if (launchedByShopId) {
                    LocalBroadcastManager localBroadcastManager = AppUtil.getLocalBroadcastManager();
                    if (localBroadcastManager != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.android.action.release_ad.success");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
                published = true;
                ToastManager.appDefaultToast(this, R.string.wdb_pulish_shop_feed_success);
                finish();
            } else {
                if (result.errorCode == 30002 || result.errorCode == 31014) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_cost", result.price);
                    bundle.putString("url", result.url);
                    WDBRoute.rechargeMoney(this, bundle, 4001);
                } else if (!TextUtils.isEmpty(result.url)) {
                    HybridRouter.open(this, result.url);
                }
            }
        }
    }

    /**
     * Branches are tested in order, so a code above 10000 with a description shows that
     * description; code 12000 gets the fixed text only when its description is empty.
     */
    private void handlePublishError(Status status) {
        dismissProgress();
        if (status == null) {
            ToastManager.appDefaultToast(this, R.string.wdb_feed_publish_fail);
        } else if (status.getCode() == 11) {
            ToastManager.appDefaultToast(RecommendShopFeedActivity.this, R.string.wdb_network_disable);
        } else if (status.getCode() > 10000 && !TextUtils.isEmpty(status.getDescription())) {//特殊错误码，显示后台返回消息
            ToastManager.appDefaultToast(RecommendShopFeedActivity.this, status.getDescription());
        } else if (status.getCode() == 12000) {
            ToastManager.appDefaultToast(this, "你发布的内容涉嫌违禁信息，请修正后再发布。如有疑问，请联系客服：4000-000-000");
        } else {
            ToastManager.appDefaultToast(RecommendShopFeedActivity.this, status.getDescription());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog is not left showing on a destroyed activity's
        // window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After publishing, only back events with repeat count 0 are consumed; repeated key events
        // still reach the default handling.
        if (published && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 发布成功之后 禁用返回键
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

    /**
     * Enforces the 30-character limit and shows the remaining count. Example: pasting up to 35
     * characters with the cursor at 35 shows 0 and deletes characters 30 to 34. setText then
     * re-enters this watcher with length 30, which skips truncation, and the cursor is clamped to
     * 30.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int max = 30;
        int length = Math.min(s.length(), max);
        int index = contentInput.getSelectionEnd();
        inputableNumsView.setText((max - length) + "字");
        if (s.length() > max) {
            s.delete(max, s.length());
            contentInput.setText(s);
            index = Math.min(index, max);
            contentInput.setSelection(index);
        }
        updateNextButton();
    }


    /**
     * Enabled exactly when the content is non-empty and a time has been chosen; otherwise it is
     * greyed out and disabled.
     */
    private void updateNextButton() {
        int contentLength = contentInput.getText().length();
        if (contentLength == 0 || !timeSelected) {
            nextButton.setTextColor(getResources().getColor(R.color.lib_transaction_button_unselected_color));
            nextButton.setEnabled(false);
        } else if (contentLength > 0 && timeSelected) {
            nextButton.setTextColor(getResources().getColor(R.color.wdb_white));
            nextButton.setEnabled(true);
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                if (resultCode == RESULT_OK && data != null) {
                    // Replaces the default recommend items; a cancelled result or one without data
                    // keeps the previous selection.
                    selectedItems = data.getParcelableArrayListExtra("checkedList");
                    defaultItems = false;
                    showSelectedItems(selectedItems);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows up to three thumbnails in order and hides unused slots; for example, two items fill
     * slots one and two and hide slot three. An empty list hides all three and still becomes the
     * selection, while null is ignored.
     */
    private void showSelectedItems(ArrayList<SearchItemDO> items) {
        if (items != null) {
            selectedItems = items;
            if (items.size() >= 1) {
                ImageFetcher.load(selectImageOne, items.get(0).getItemMainPic());
                selectImageOne.setVisibility(View.VISIBLE);
                if (items.size() >= 2) {
                    ImageFetcher.load(selectImageTwo, items.get(1).getItemMainPic());
                    selectImageTwo.setVisibility(View.VISIBLE);
                    selectImageThree.setVisibility(items.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                    if (items.size() >= 3) {
                        ImageFetcher.load(selectImageThree, items.get(2).getItemMainPic());
                    }
                } else {
                    selectImageTwo.setVisibility(View.INVISIBLE);
                    selectImageThree.setVisibility(View.INVISIBLE);
                }
            } else {
                hideSelectImages();
            }
        }
    }

    /**
     * Returns null when no selection was ever set; otherwise ids in selection order, so an empty
     * selection yields an empty list.
     */
    private ArrayList<String> collectItemIds() {
        if (selectedItems == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            ids.add(selectedItems.get(i).getItemId());
        }
        return ids;
    }
}
