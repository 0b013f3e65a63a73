/*
 * Activity shown as a dialog with the service agreement for products that do not support returns.
 * onCreate reads the protocol object, the agreement list, the tips, titles, protocol name and URL
 * and the pay type from intent extras keyed by the constants below, and passes them all to
 * TransactionProtocolView.bindProtocolsForPayType, which renders them under a fixed title. Closing
 * finishes without a result, while the confirm branch returns the launching intent with RESULT_OK.
 * The finish and start overrides notify ActivityStore in the same order as
 * TaxFixInfoDialogActivity.
 */
package com.jalnelix.transaction.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.widget.TransactionProtocolView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;

/**
 * 商品不支持退货时的服务协议弹框
 *
 */

public class UnSupportRefundDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private TextView titleTv;
    private VIcon closeIcon;

    private TransactionProtocolView protocolView;//购买协议模块

    /**
     * Extra keys the caller must use; values are read once in onCreate.
     */
    public static final String PROTOCOL_INFO = "protocol_info";
    public static final String AGREEMENT_INFO = "agreement_info";
    public static final String AGREEMENT_TIPS = "agreement_tips";
    public static final String PROTOCOL_URL = "protocol_url";
    public static final String PROTOCOL_NAME = "protocol_name";
    public static final String CUSTOM_AGREEMENT_TIPS = "custom_agreement_tips";
    public static final String PAY_TYPE= "pay_type";
    public static final String PLATFORM_AGREEMENT_TITLE = "platform_agreement_title";
    public static final String CUSTOM_AGREEMENT_TITLE = "custom_agreement_title";
	public static final String BUTTON_TYPE = "button_type";

    GetPayListResponse.ProtocolExtension protocolInfo;
    private ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo> agreementInfo;
    private String agreementTips;
    private String protocolUrl;
    private String protocolName;
    private String customAgreementTips;
    private int payType;
    private String platformAgreementTitle;
    private String customAgreementTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_unsupport_refund_activity);

        titleTv = findViewById(R.id.txt_title);
        closeIcon = findViewById(R.id.close_btn);
        protocolView = findViewById(R.id.ll_protocol_view);

        closeIcon.setIconData("&#xe738;");
        closeIcon.setOnClickListener(this);

        // Serializable extras are cast to their expected types; an absent extra gives null, passed
        // on to the protocol view unchanged.
        protocolInfo = (GetPayListResponse.ProtocolExtension) getIntent().getSerializableExtra(PROTOCOL_INFO);
        agreementInfo = (ArrayList<ConfirmOrderRespProxyDTO.AgreementInfo>) getIntent().getSerializableExtra(AGREEMENT_INFO);
        agreementTips = getIntent().getStringExtra(AGREEMENT_TIPS);
        protocolUrl = getIntent().getStringExtra(PROTOCOL_URL);
        protocolName = getIntent().getStringExtra(PROTOCOL_NAME);
        customAgreementTips = getIntent().getStringExtra(CUSTOM_AGREEMENT_TIPS);
        // A missing pay type becomes 0.
        payType = getIntent().getIntExtra(PAY_TYPE, 0);
        platformAgreementTitle = getIntent().getStringExtra(PLATFORM_AGREEMENT_TITLE);
        customAgreementTitle = getIntent().getStringExtra(CUSTOM_AGREEMENT_TITLE);

        titleTv.setText("服务协议");

        // Arguments are positional: the tips come after both titles and before protocolInfo, so
        // swapping String arguments would not be caught by the compiler.
        protocolView.bindProtocolsForPayType(agreementInfo, null, payType, customAgreementTips, platformAgreementTitle, customAgreementTitle, agreementTips
                , protocolInfo, protocolName, protocolUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            // 取消
            finish();
        } else if (id == R.id.ok_button) {
            // 确认，带结果返回
            setResult(RESULT_OK,getIntent());
            finish();
        } else if (id == R.id.close_btn) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
        }

    }

    @Override
    public void finish() {
        // ActivityStore is notified before the superclass finishes the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the superclass starts; startActivityIfNeeded records first and then
        // returns the superclass result.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
