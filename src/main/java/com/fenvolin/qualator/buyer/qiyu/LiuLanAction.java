/*
 * Adds a button to the chat action panel with its own icon and label, drawn in black text. A tap
 * opens QiyuExtenationActivity with a fixed web page address passed under the jumpUrl extra.
 */
package com.fenvolin.qualator.buyer.qiyu;

import android.content.Intent;
import android.graphics.Color;

import com.fenvolin.qualator.buyer.R;
import com.qiyukf.unicorn.api.customization.action.BaseAction;

public class LiuLanAction extends BaseAction {
    private static int originRequestCode = 102;

    public LiuLanAction() {
        super(R.drawable.qiyu_action_icon_liulan_list, R.string.wdb_im_qiyu_liulan);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(getActivity(), QiyuExtenationActivity.class);
        intent.putExtra("jumpUrl", "https://h5.qualator.com/m/order-selector/index.html");
        // Started through the fragment without a request code, so no result comes back and
        // onActivityResult has nothing to handle.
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
