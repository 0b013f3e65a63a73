/*
 * Lets the user enter a promo code for one shop of an order, check it with the server and return
 * the chosen discount to the order confirmation screen. onCreate reads the shop index, shop
 * discount, any earlier code info and the order request from the intent, and shows the earlier
 * info if there is any. Applying a code writes it into that shop's entry of the request and calls
 * getDiscountCode; on success discountCodeInfo is replaced and shown as checked. The checkbox
 * edits that info's checked flag, and save sends the result back with RESULT_OK, while every other
 * exit finishes without setting a result.
 */
package com.jalnelix.transaction.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.BaseDiscount;
import com.jalnelix.transaction.vap.buy.model.DiscountCodeInfo;
import com.jalnelix.transaction.vap.buy.model.ItemDiscount;
import com.jalnelix.transaction.vap.buy.model.ReConfirmOrderReqProxyDTO;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 优惠码
 */
public class DiscountConvertibilityDialogActivity extends BaseDialogActivity {
    private ReConfirmOrderReqProxyDTO reConfirmOrderReq;//优惠码请求数据
    private DiscountCodeInfo discountCodeInfo;//优惠码数据
    private RelativeLayout contentView;

    private TextView useCodeButton;//使用优惠码
    private TextView itemTxt;//优惠信息
    private TextView itemRedText;//优惠标题
    private TextView saveButton;
    private EditText codeEdit;//优惠码输入框
    private AppCompatCheckBox selectCheckBox;

    private ItemDiscount selectedDiscount = new ItemDiscount(); //到订单确认页
    private BaseDiscount shopDiscount;
    /**
     * Index into the request's shop list; it is 0 when the intent has none, and it is sent back
     * with the result.
     */
    private int shopIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_discount_convertibility_dialog);

        //初始化控件
        saveButton = findViewById(R.id.discount_save);
        useCodeButton = findViewById(R.id.use_code_btn);
        codeEdit = findViewById(R.id.code_txt);
        contentView = findViewById(R.id.discount_content_view);
        itemRedText = findViewById(R.id.item_red_txt);
        itemTxt = findViewById(R.id.item_txt);
        selectCheckBox = findViewById(R.id.discount_select);

        shopIndex = getIntent().getIntExtra("SHOP_INDEX", 0);
        shopDiscount = (BaseDiscount) getIntent().getSerializableExtra("SHOP_DISCOUNT");
        discountCodeInfo = (DiscountCodeInfo) getIntent().getSerializableExtra("CODE_INFO");
        reConfirmOrderReq = (ReConfirmOrderReqProxyDTO) getIntent().getSerializableExtra("CODE_PARAM");
        // Earlier info restores both the typed code and its summary, checkbox included. The
        // checkbox listener is not set yet, so this does not touch the flag.
        if (discountCodeInfo != null) {
            codeEdit.setText(discountCodeInfo.getPromoCode());
            showDiscountInfo(discountCodeInfo);
        }
        bindListeners();
    }

    /**
     * 监听用户本地操作
     */
    private void bindListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until some code info is present.
                if (discountCodeInfo == null)
                    return;
                selectedDiscount.setLogo(shopDiscount.getLogo());
                // The discount id is copied only while the checkbox is on, and the returned item
                // carries the checkbox state.
                if (discountCodeInfo.getIsChecked() == 1) {
                    selectedDiscount.setId(discountCodeInfo.getDiscount_id());
                }
                selectedDiscount.setIsChecked(discountCodeInfo.getIsChecked());
                selectedDiscount.setTitle(discountCodeInfo.getTitle());
                // The result carries the built discount item, the shop index and the full code
                // info, including its checked flag.
                Intent intent = new Intent(DiscountConvertibilityDialogActivity.this, OrderConfirmActivity.class);
                intent.putExtra("SELECTED_DISCOUNT_CODE_ITEM", selectedDiscount);
                intent.putExtra("SHOP_INDEX", shopIndex);
                intent.putExtra("CODE_INFO", discountCodeInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // A tap outside the dialog body closes it without setting a result.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 拦截点击，避免点到内容区时关闭
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //取消
        findViewById(R.id.cancel_btn_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //使用优惠码
        useCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spaces are removed before the empty check, so input made only of spaces
                // shows the prompt instead of sending a request.
                if (!TextUtils.isEmpty(codeEdit.getText().toString().replace(" ", ""))) {
                    requestDiscountCode();
                } else {
                    TransactionUtil.showToast("请输入你的优惠码");
                }
            }
        });

        //选择
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (discountCodeInfo == null) {
                    return;
                }
                discountCodeInfo.setIsChecked(isChecked ? 1 : 0);
            }
        });
    }

    /**
     * 请求优惠码
     */
    private void requestDiscountCode() {
        // Nothing is sent unless the request, its shop list and this shop's entry all exist.
        if (reConfirmOrderReq == null || reConfirmOrderReq.getShopInfos() == null
                || reConfirmOrderReq.getShopInfos().get(shopIndex) == null)
            return;
        // The code is stored with spaces removed, for example "AB 12" becomes "AB12".
        reConfirmOrderReq.getShopInfos().get(shopIndex).setPromoCode(codeEdit.getText().toString().replace(" ", ""));
        ThorCallback<DiscountCodeInfo> callback = new ThorCallback<DiscountCodeInfo>() {
            @Override
            public void onSuccess(ThorStatus status, DiscountCodeInfo discountCodeInfo) {
                handleDiscountSuccess(status, discountCodeInfo);
            }

            //优惠码结果
            public void handleDiscountSuccess(ThorStatus status, DiscountCodeInfo code) {

                // The response replaces the stored info. The code that was sent is copied onto it
                // from the request, and it starts checked, so saving right away applies it.
                discountCodeInfo = code;
                discountCodeInfo.setPromoCode(reConfirmOrderReq.getShopInfos().get(shopIndex).getPromoCode());
                discountCodeInfo.setIsChecked(1);
                //显示优惠码信息
                showDiscountInfo(discountCodeInfo);
            }

            @Override
            public void onFailure(ThorException e) {
                // The server's description is shown when there is one, otherwise the generic
                // request error hint.
                if (!TextUtils.isEmpty(e.getDescription())) {//错误提示
                    TransactionUtil.showToast(e.getDescription());
                } else {
                    TransactionUtil.showToast(EmptyViewConfig.getConfig().requestErrorHint);
                }
            }
        };
        ThorService.getBuyThorServer().getDiscountCode(reConfirmOrderReq, callback);
    }

    /**
     * 显示优惠码信息
     */
    private void showDiscountInfo(DiscountCodeInfo discountCodeInfo) {
        // Null leaves the content area as it was.
        if (discountCodeInfo != null) {
            contentView.setVisibility(View.VISIBLE);
            itemRedText.setText(discountCodeInfo.getTitle());
            itemTxt.setText(discountCodeInfo.getDiscount_desc());
            // Once listeners are bound, setting the checkbox fires its listener, which writes the
            // same flag back.
            selectCheckBox.setChecked(discountCodeInfo.getIsChecked() == 1);
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity finishes, for every path that closes it.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Starting other activities is reported to ActivityStore; here the report follows the
        // start.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other two start methods, this one reports before the start is attempted.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
