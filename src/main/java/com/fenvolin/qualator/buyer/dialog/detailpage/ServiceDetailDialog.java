/*
 * Shows the shop's service guarantees in a detail-page dialog. onViewCreated shows or hides four
 * rows from boolean arguments and makes the return-detail text open a web page through
 * openSevenDayReturnPage. The cancel button dismisses the dialog.
 */
package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;

/**
 * 服务
 * 参数：
 * weidiandanbao<br/>// 是否显示担保交易
 * qitiantuihuo<br/>// 是否显示七天退货
 * huodaofukuan<br/>// 是否显示货到付款
 * baozhengjin<br/>// 是否显示保证金
 */
public class ServiceDetailDialog extends DetailPageDialog {
    private TextView returnDetailText;// 退货详情
    private RelativeLayout trustedShopLayout;
    private RelativeLayout escrowLayout;// 担保交易
    private RelativeLayout returnLayout;
    private RelativeLayout cashOnDeliveryLayout;// 货到付款
    private RelativeLayout depositLayout;
    private RelativeLayout flashShipLayout;
    private Bundle arguments;
    private Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_detail_dialog_service, null);
        returnDetailText = rootView.findViewById(R.id.tuihuo_detail);
        // The trusted-shop and flash-ship rows are looked up, but no argument controls them, so
        // they keep the visibility set in the layout.
        trustedShopLayout = rootView.findViewById(R.id.weidianshangxin_layout);
        escrowLayout = rootView.findViewById(R.id.danbaojiaoyi_layout);
        returnLayout = rootView.findViewById(R.id.tuihuo_layout);
        cashOnDeliveryLayout = rootView.findViewById(R.id.huodaofukuan_layout);
        depositLayout = rootView.findViewById(R.id.baozhengjin_layout);
        flashShipLayout = rootView.findViewById(R.id.shandianfahuo_layout);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        // Bundle.getBoolean returns false for a missing key, so a row is shown only when its flag
        // was passed as true. For example, arguments holding only "baozhengjin"=true show just the
        // deposit row.
        escrowLayout.setVisibility(arguments.getBoolean("weidiandanbao")?View.VISIBLE:View.GONE);
        returnLayout.setVisibility(arguments.getBoolean("qitiantuihuo")?View.VISIBLE:View.GONE);
        cashOnDeliveryLayout.setVisibility(arguments.getBoolean("huodaofukuan")?View.VISIBLE:View.GONE);
        depositLayout.setVisibility(arguments.getBoolean("baozhengjin")?View.VISIBLE:View.GONE);
        returnDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSevenDayReturnPage();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 打开七天退货详情页
     */
    final void openSevenDayReturnPage() {
        // The address is read from the app config under the "staticUrl" group. When it is null or
        // empty, a fixed page address is used so the link still opens a page.
        String returnDetail = AppConfigUtil.getConfigValue("staticUrl", "seven_day_return");
        if (TextUtils.isEmpty(returnDetail)) {
            returnDetail = "https://shop.example/diyPage/index.php?id=113015";
        }
        // The address is handed to HybridRouter together with a fixed page title.
        HybridRouter.openWebPage(getActivity(), returnDetail, "7天退货描述");
    }
}
