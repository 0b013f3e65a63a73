/*
 * Builds the chat screen's ChatFragment from the launch data. Values are first read from intent
 * extras, then any matching link parameters in mParams override them. The merged values are packed
 * into the fragment's arguments. createFragment also sets the window title, starts loading the
 * chat target for toUserId and chatType, and installs an action listener. The fragment reports
 * later title changes back through onTitleChanged. The userId field is read in two places:
 * onResume reports it as a page property, falling back to toUserId while it is empty, and
 * checkSellerStatus sends it in the seller check.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.ui.ChatFragment;
import com.fenvolin.qualator.buyer.request.IMReceiverCheckRequest;
import com.fenvolin.common.UrlUtil;
import com.fenvolin.qualator.buyer.util.StockUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.HashMap;

@ForbidMessagePage
@NavAuth
public class IMChartActivity extends IMSingleFragmentActivity implements ChatFragment.TitleListener {

    int chatType;
    long toUserId;
    String title;
    /**
     * Starts empty; while it stays empty, onResume reports toUserId in its place.
     */
    String userId = "";

    @Override
    protected Fragment createFragment(Intent intent) {
        // The older DefaultActivity's intentParams; this base keeps the link's parameters as mParams.
        ArrayMap<String, String> intentParams = mParams;
        title = intent.getStringExtra("key_title");
        toUserId = intent.getLongExtra("key_to_userid", 0L);
        chatType = intent.getIntExtra("key_chat_type", 0);
        String productLink = intent.getStringExtra("productLink");
        String productID =   intent.getStringExtra("productID");
        String productName = intent.getStringExtra("productName");
        String productSubID = intent.getStringExtra("message_source_id");
        String productSubType = intent.getStringExtra("message_source_type");
        String productPrice = intent.getStringExtra("productPrice");
        String productUrl = intent.getStringExtra("productUrl");
        // Link parameters win over extras, and within them later checks override earlier ones. So
        // key_to_userid beats sid, and message_source_id and message_source_type beat sub_id and
        // sub_type; for example, sid=5 with key_to_userid=9 leaves toUserId at 9.
        if(intentParams != null) {
            if (!TextUtils.isEmpty(intentParams.get("sid"))) {
                toUserId = StockUtil.parseLong(intentParams.get("sid"));
            }
            if (intentParams.get("sub_id")!=null) {
                productSubID=intentParams.get("sub_id");
            }
            if (intentParams.get("sub_type")!=null) {
                productSubType=intentParams.get("sub_type");
                if((TextUtils.equals(productSubType,"1"))) {
                    productSubType = "1";
                }else if ((TextUtils.equals(productSubType,"2"))) {
                    productSubType = "2";
                }
            }
            if(intentParams.get("key_title")!=null){
                title=intentParams.get("key_title");
            }
            if(!TextUtils.isEmpty(intentParams.get("key_to_userid"))){
                toUserId = StockUtil.parseLong(intentParams.get("key_to_userid"));
            }
            if (intentParams.get("productID") !=null) {
                productID=intentParams.get("productID");
            }
            if (intentParams.get("message_source_id") !=null) {
                productSubID=intentParams.get("message_source_id");
            }
            if (intentParams.get("message_source_type") !=null) {
                productSubType=intentParams.get("message_source_type");
            }
            if (intentParams.get("productName") !=null) {
                productName=intentParams.get("productName");
            }
            if (intentParams.get("productLink") !=null) {
                // Only the link values of productLink and productUrl are URL-decoded; the same
                // values taken from extras are used as they are.
                productLink=UrlUtil.decode(intentParams.get("productLink"));
            }
            if (intentParams.get("productPrice") !=null) {
                productPrice=intentParams.get("productPrice");
            }
            if (intentParams.get("productUrl") !=null) {
                productUrl=UrlUtil.decode(intentParams.get("productUrl"));
            }
        }

        ChatFragment chatFragment = new ChatFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("key_to_userid", toUserId);
        arguments.putInt("key_chat_type", chatType);
        // Product fields are added only when productLink is non-empty, so a product id, name,
        // price or url without a link never reaches the fragment.
        if (!TextUtils.isEmpty(productLink)) {
            arguments.putString("productLink", productLink);
            arguments.putString("productID", productID);
            arguments.putString("productName", productName);
            arguments.putString("productPrice",productPrice);
            arguments.putString("productUrl",productUrl);
        }
        if (!TextUtils.isEmpty(productSubID)) {
            arguments.putString("message_source_id", productSubID);
        }
        if (!TextUtils.isEmpty(productSubType)) {
            // message_source_type must be a decimal integer string, from either the extra or the
            // URL; anything else is left out of the arguments.
            try {
                arguments.putInt("message_source_type", Integer.parseInt(productSubType));
            } catch (NumberFormatException ignored) {
            }
        }

        //设置聊天界面的标题
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Runs after the merge above, so the target is loaded with the final toUserId and chatType
        // rather than the raw extras.
        this.loadChatTarget();
        this.setActionListener(new IMChartActionListener(this));
        // The fragment calls back onTitleChanged through this listener whenever its chat target
        // title changes.
        chatFragment.setTitleListener(this);
        chatFragment.setArguments(arguments);
        return chatFragment;
    }

    private void loadChatTarget() {
        IMHelper.loadChatTarget(this.toUserId, this.chatType, new ChatTargetCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> userInfoMap = new HashMap<>(1);
        // With userId empty and toUserId 42, the page property userId is "42"; a non-empty userId
        // is reported as it is.
        userInfoMap.put("userId", TextUtils.isEmpty(this.userId) ? String.valueOf(this.toUserId) : this.userId);
        WDUT.updatePageProperties(userInfoMap);
    }

    //判断对方是否是卖家
    final void checkSellerStatus() {
        // Sends this.userId as it currently stands, so it must be set before calling; the seller
        // result is delivered to CheckSellerCallback.
        IMReceiverCheckRequest checkRequest = new IMReceiverCheckRequest();
        checkRequest.setUserId(this.userId);
        VapService.getAresServer().checkIsSeller(checkRequest, new CheckSellerCallback(this));
    }

    @Override
    public void onTitleChanged(String chatTarget, boolean isEvaluated) {
        // isEvaluated is not used; the title is simply replaced with the chat target text.
        this.setTitle(chatTarget);
    }
}
