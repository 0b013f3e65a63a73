/*
 * Shows a centred dialog in which a user books a reminder for a shop's sale start. The user can
 * also join the shop's group, and the dialog follows the shop as well. Callers pass the shop id,
 * flags and base info through setData before showing; onCreateView finds the views, and
 * onViewCreated fills them, wires the buttons and records an exposure. Tapping notify checks
 * login, sends the subscription request and follows the shop if it is not yet collected. When
 * login stops the tap, the handler given to LoginHelper repeats that work whenever it receives a
 * message. Every dismissal also removes the fragment from its manager.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.jalnelix.android.wdb.shop.model.FollowUserResponse;
import com.jalnelix.android.wdb.shop.request.FollowUserInfoRequest;
import com.jalnelix.android.wdb.shop.request.OnSaleSubscribeReq;
import com.jalnelix.android.wdb.shop.response.BaseInfoResponse;
import com.jalnelix.android.wdb.shop.response.OnSaleSubscribeResponse;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import melrelor.follow.ShopFollowManager;

/**
 * 开售预约window
 *
 */

public class OnSaleSubscribeDialog extends DialogFragment {

    private WdImageView shopLogo;
    private TextView shopNameText;
    private TextView saleTimeText;
    private LinearLayout addGroupLayout;
    private AppCompatCheckBox addGroupCheckbox;
    private TextView notifyMeText;
    private TextView noNotifyText;

    private String shopId;
    /**
     * These defaults keep the fields non-null if setData is never called. setData replaces them
     * with the caller's objects, which must not be null, since onViewCreated reads their fields
     * directly.
     */
    private BaseInfoResponse baseInfo = new BaseInfoResponse();
    private ShopFlagResponse shopFlag = new ShopFlagResponse();

    /**
     * Passed to LoginHelper.checkLogin. Any message it receives reruns subscribe, the conditional
     * follow and a shop flag reload, without looking at the message content.
     */
    private Handler callbackHandler;/*缓存回调events*/

    /**
     * Must be called before the view is created, because onViewCreated reads these values only
     * once. shopFlag is kept by reference, so the isCollect update after a follow also shows in
     * the caller's object.
     */
    public void setData(String shopId, ShopFlagResponse shopFlag, BaseInfoResponse baseInfo) {
        this.shopId = shopId;
        this.shopFlag = shopFlag;
        this.baseInfo = baseInfo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_shop_dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismiss, including the ones from the request callbacks, ends here and removes the
        // fragment.
        removeSelf();
    }

    public void removeSelf() {
        // This is null once the fragment is detached, and then there is nothing to remove.
        FragmentManager manager = this.getFragmentManager();
        if (manager == null) {
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(OnSaleSubscribeDialog.this);
        // Allows state loss, so a dismiss that arrives after the host has saved its state does not
        // throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Both dimensions wrap the content and the window is centred. This is applied in onStart
        // because the dialog window exists by then.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (dialog != null) {

            Window window = dialog.getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wdb_shop_on_sale_subscribe_window_layout, container);


        shopLogo = rootView.findViewById(R.id.shopper_logo_img);
        shopNameText = rootView.findViewById(R.id.shopper_name_tv);
        saleTimeText = rootView.findViewById(R.id.sale_time_tv);
        addGroupLayout = rootView.findViewById(R.id.add_group_ll);
        addGroupCheckbox = rootView.findViewById(R.id.add_group_checkbox);
        notifyMeText = rootView.findViewById(R.id.notify_me_tv);
        noNotifyText = rootView.findViewById(R.id.no_notify_tv);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This listener runs only on a later tap, after callbackHandler below has been assigned,
        // so checkLogin gets the handler rather than null.
        notifyMeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false the tap ends here. The rest of the flow then
                // depends on callbackHandler receiving a message.
                if (!LoginHelper.checkLogin(getContext(), callbackHandler)) {
                    return;
                }

                subscribe();

                // The shop is followed only when it is not yet collected. A successful follow sets
                // isCollect, so a later tap skips this step.
                if (!shopFlag.isCollect) {
                    followShop();
                }
                WDUT.trackClickEvent("saleAttention");
            }
        });
        noNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                WDUT.trackClickEvent("noAttention");
            }
        });
        shopLogo.load(baseInfo.userLogo);
        shopNameText.setText(baseInfo.userName);
        saleTimeText.setText(formatSaleTime(baseInfo.onSaleTime));
        // Starts checked, so subscribe asks to join the group unless the user unticks the box.
        // When hasGroupFlag is false the row is hidden, but the box keeps this checked state and
        // subscribe still reads it.
        addGroupCheckbox.setChecked(true);
        addGroupCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> params = new HashMap<>();
                params.put("shopId", shopId);
                params.put("groupId", baseInfo.groupId);
                // Sends 1 when the box is now checked and 0 when it is unchecked, together with
                // the shop and group ids.
                params.put("joinType", addGroupCheckbox.isChecked() ? 1 : 0);
                WDUT.trackClickEvent("attentionJoin", params);
            }
        });
        if (baseInfo.hasGroupFlag) {
            addGroupLayout.setVisibility(View.VISIBLE);
        } else {
            addGroupLayout.setVisibility(View.GONE);
        }
        // Besides repeating the notify steps, this handler asks the host to reload the shop flag
        // when the host is a WeexShopDetailActivity. It returns true to mark each message as
        // handled.
        callbackHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                subscribe();
                if (!shopFlag.isCollect) {
                    followShop();
                }
                if (getActivity() instanceof WeexShopDetailActivity) {
                    ((WeexShopDetailActivity) getActivity()).loadShopFlag();
                }
                return true;
            }
        });
        HashMap<String, String> args = new HashMap<>();
        args.put("shopId", shopId);
        WDUT.trackExposure(args, WDUT.getCurPage(), "saleAttention");
    }

    /**
     * A null time gives an empty label. Any other value is read as milliseconds since the epoch
     * and formatted in the device's default time zone.
     */
    private String formatSaleTime(Long time) {
        if (time == null) {
            return "";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    private void subscribe() {
        OnSaleSubscribeReq req = new OnSaleSubscribeReq();
        // The join flag comes from the checkbox at request time, not from the last tracked change.
        req.setJoinGroupFlag(addGroupCheckbox.isChecked());
        req.setSellerId(baseInfo.userId);
        req.setShopId(shopId);
        ThorServices.getShopService().subscribeOnSale(req, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleSubscribeSuccess(thorStatus, (OnSaleSubscribeResponse) o);
            }

            @Override
            public void onFailure(ThorException e) {
                // Dismissing here also removes the fragment through onDismiss. The toast uses the
                // application context, so it still shows after the dialog is gone. It prefers the
                // exception's description and falls back to a fixed message when that is null.
                OnSaleSubscribeDialog.this.dismiss();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription() != null ? e.getDescription() : "订阅失败，请稍后重试");
            }

            public void handleSubscribeSuccess(ThorStatus thorStatus, OnSaleSubscribeResponse response) {
                // The success path follows the same dismiss-then-toast order as the failure path.
                OnSaleSubscribeDialog.this.dismiss();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "成功预约开售前5分钟将提醒");
                String url = ConfigAgent.getConfigParams("onSaleBarrage");
                // Needs both a configured URL and a WeexShopDetailActivity host. instanceof is
                // false when getActivity returns null, so a detached fragment skips this step.
                if (!TextUtils.isEmpty(url) && getActivity() instanceof WeexShopDetailActivity) {
                    //启动弹幕
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    // sellerId and shopId are added to whatever query parameters the configured
                    // URL already has.
                    uriBuilder.appendQueryParameter("sellerId", baseInfo.userId);
                    uriBuilder.appendQueryParameter("shopId", shopId);
                    ((WeexShopDetailActivity) getActivity()).addWebView(uriBuilder.toString(), 2, null);
                }
            }
        });

    }

    private void followShop() {
        // Without a seller user id there is nobody to follow, so no request is sent.
        if (TextUtils.isEmpty(baseInfo.userId)) {
            return;
        }

        FollowUserInfoRequest followRequest = new FollowUserInfoRequest();
        followRequest.setFollowedUser(baseInfo.userId);
        ShopFollowManager.getInstance().followUser(followRequest, new BaseShopThorCallback() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, Object o) {
                handleFollowSuccess(thorStatus, (FollowUserResponse) o);
            }

            @Override
            public void onThorFailure(ThorException e) {
            }

            public void handleFollowSuccess(ThorStatus thorStatus, FollowUserResponse response) {
                // Changes the shopFlag object that setData received, not a copy.
                shopFlag.isCollect = true;
            }
        });
    }
}
