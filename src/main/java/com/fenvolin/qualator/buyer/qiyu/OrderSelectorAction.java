/*
 * A second chat panel action, built like the browsing action but with the order icon and label. A
 * tap opens QiyuExtenationActivity on a different fixed web page, passed under the jumpUrl extra.
 */
package com.fenvolin.qualator.buyer.qiyu;

import android.content.Intent;
import android.graphics.Color;

import com.fenvolin.qualator.buyer.R;
import com.qiyukf.unicorn.api.customization.action.BaseAction;

public class OrderSelectorAction extends BaseAction {
    private static int originRequestCode = 101;

    public OrderSelectorAction() {
        super(R.drawable.qiyu_action_icon_order_list, R.string.wdb_im_qiyu_order);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), QiyuExtenationActivity.class);
        intent.putExtra("jumpUrl", "https://h5.qualator.com/m/order-selector/send-order.html");
        // Started through the fragment without a request code, so no result returns and the empty
        // onActivityResult below is never given anything to handle.
        getFragment().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int getActionFontColor() {
        return Color.BLACK;
    }


}
