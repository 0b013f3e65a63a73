/*
 * Full-screen menu of actions for a followed shop: toggle special follow, shield or unshield the
 * shop's feed, choose a shop group, or unfollow after a confirmation dialog. setup must supply the
 * host activity, the ids and the ShopFlagResponse before the views are created, because
 * onViewCreated picks each label, icon and branch from that response's flags. Most rows log a
 * click event, start a ShopFollowManager request and dismiss the menu. Dismissing also removes the
 * fragment from its manager, and onStart commits an exposure with the shop and user ids each time
 * it runs.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.jalnelix.android.wdb.shop.model.CancelFollowUserResponse;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;

import java.util.HashMap;

import melrelor.follow.ShopFollowManager;
import melrelor.shop3.CollectGuideHelper;

public class FollowListDialog extends DialogFragment {
    /**
     * 底背景
     */
    View backgroundView;

    View collectLayout;

    View shieldLayout;
    TextView shieldText;
    ImageView shieldIcon;

    View specialLayout;
    ImageView specialIcon;
    TextView specialText;
    TextView specialExtText;

    View shopSetLayout;
    TextView shopSetText;

    TextView cancelButton;

    /**
     * Host used for the unshield request and for showing the unfollow confirmation; it is the
     * activity passed to setup, which need not be getActivity().
     */
    private Activity activity;

    private String shopId;

    private String userId;

    /**
     * Empty placeholder until setup replaces it; setup keeps the caller's object, not a copy, so
     * the flag changes made after an unfollow are visible to the caller too.
     */
    private ShopFlagResponse flagResponse = new ShopFlagResponse();

    /**
     * Must run before the fragment is shown; none of these values are stored in the fragment
     * arguments.
     */
    public void setup(Activity activity, String shopId, String userId, ShopFlagResponse flagResponse) {
        this.activity = activity;
        this.shopId = shopId;
        this.userId = userId;
        this.flagResponse = flagResponse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_shop_dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes this fragment from its manager after each dismissal.
        removeFromBackStack();
    }

    public void removeFromBackStack() {
        FragmentManager fm = getFragmentManager();
        // A detached fragment has no manager, so there is nothing to remove.
        if (fm == null) {
            return;
        }
        FragmentTransaction it = fm.beginTransaction();
        it.remove(this);
        // commitAllowingStateLoss lets the removal run even after the host has saved its state.
        it.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // 设置窗口的宽高属性
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            //对话框的高度
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            // Width and height are both MATCH_PARENT, so the dialog window fills the screen.
            window.setAttributes(params);
            // UT 上报
            HashMap<String, String> argsMap = new HashMap<>(2);
            // onStart runs each time the fragment starts, so this exposure is sent again when the
            // dialog returns to the foreground; it uses the host's current page, not a fixed page
            // name.
            argsMap.put("shopId", shopId);
            argsMap.put("userId", userId);
            TraceInfo.TraceBuilder followPopupShow = new TraceInfo.TraceBuilder();
            followPopupShow.setEventId(2201);
            followPopupShow.setPage(WDUT.getCurPage());
            followPopupShow.setArg1("special_follow_popup");
            followPopupShow.setArgs(argsMap);
            WDUT.commitEvent(followPopupShow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wdb_shop_collect_window_layout, container);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backgroundView = view.findViewById(R.id.wdb_my_ohter);
        collectLayout = view.findViewById(R.id.collect_layout);
        shieldLayout = view.findViewById(R.id.shield_layout);
        shieldText = view.findViewById(R.id.shield_text);
        shieldIcon = view.findViewById(R.id.shield_icon);
        specialLayout = view.findViewById(R.id.special_layout);
        specialIcon = view.findViewById(R.id.special_icon);
        specialText = view.findViewById(R.id.special_text);
        specialExtText = view.findViewById(R.id.special_ext_text);
        shopSetLayout = view.findViewById(R.id.shop_set_layout);
        shopSetText = view.findViewById(R.id.shop_set_text);
        cancelButton = view.findViewById(R.id.cancel_button);
        
        // isSpecialCollect picks the icon, title and hint text: cancel wording when the shop is
        // already specially followed, enable wording otherwise.
        specialIcon.setImageResource(flagResponse.isSpecialCollect ? R.drawable.wdb_shop_cancel_special_follow_pop : R.drawable.wdb_shop_special_follow_pop);
        specialText.setText(flagResponse.isSpecialCollect ? "取消特别关注" : "特别关注");
        specialExtText.setText(flagResponse.isSpecialCollect ? "谨慎点击，将无法及时接收店铺的上新消息推送。" : "开启后，可订阅本店上新的消息推送！");
        specialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before any request is made, and both requests pass a null
                // callback, so nothing here updates flagResponse or the labels afterwards.
                dismissAllowingStateLoss();
                HashMap<String, String> params = new HashMap<>();
                if (flagResponse.isSpecialCollect) {
                    // type and followType swap between the branches: cancel sends type 1 and
                    // followType 0, and follow sends type 0 and followType 1.
                    params.put("type", "1");
                    params.put("followType", "0");
                    params.put("actionName", "special_go_follow");
                    params.put("userId", userId);
                    WDUT.commitClickEvent("shop_collect_focus", params);
                    ShopFollowManager.getInstance().cancelSpecialFollow(shopId, null);
                } else {
                    params.put("type", "0");
                    params.put("followType", "1");
                    params.put("actionName", "special_go_follow");
                    params.put("userId", userId);
                    WDUT.commitClickEvent("shop_collect_focus", params);
                    // With notifications off, no follow is requested; the notification guide
                    // opens, and a WeexShopDetailActivity host gets preOpenSystemNotice set.
                    if (!NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
                        CollectGuideHelper.showNotificationGuide(getActivity());
                        if (getActivity() instanceof WeexShopDetailActivity) {
                            ((WeexShopDetailActivity)getActivity()).preOpenSystemNotice = true;
                        }
                    } else {
                        ShopFollowManager.getInstance().specialFollow(shopId, null);
                    }
                }
            }
        });
        shieldText.setText(flagResponse.isFollowShield ? "取消屏蔽店铺动态" : "屏蔽店铺动态");
        shieldIcon.setImageResource(flagResponse.isFollowShield ? R.drawable.wdb_shop_un_shield_feed_pop : R.drawable.wdb_shop_shield_feed_pop);
        shieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFollowShield picks the branch: unshield logs type 1 and also passes the host
                // activity, while shield logs type 0; both hand flagResponse to ShopFollowManager.
                if (flagResponse.isFollowShield) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "1");
                    WDUT.commitClickEvent("shop_collect_shield", map);

                    ShopFollowManager.getInstance().unshieldFeed(shopId, activity, flagResponse);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "0");
                    WDUT.commitClickEvent("shop_collect_shield", map);

                    ShopFollowManager.getInstance().shieldFeed(shopId, flagResponse);
                }

                // Dismissed after the request starts, unlike the special-follow row, which
                // dismisses first.
                dismissAllowingStateLoss();
            }
        });
        // An empty group name means the shop is in no group, so the row offers to add it and opens
        // the selector with group id "0" and a prompt title. Otherwise the row shows the group
        // name and opens the selector on flagResponse.groupId with an empty title.
        if (TextUtils.isEmpty(flagResponse.syveVanGroupName)) {
            shopSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "0");
                    WDUT.commitClickEvent("shop_collect_group", map);

                    ShopFollowManager.getInstance().openFollowGroupSelect(AppUtil.getAppContext(), shopId, "0",
                            "请选择店集",
                            "");

                    dismissAllowingStateLoss();
                }
            });
            shopSetText.setText("添加到店集");
        } else {
            shopSetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "1");
                    WDUT.commitClickEvent("shop_collect_group", map);

                    ShopFollowManager.getInstance()
                            .openFollowGroupSelect(AppUtil.getAppContext(), shopId, flagResponse.groupId,
                                    "", "");

                    dismissAllowingStateLoss();
                }
            });
            // The current group name is shown in quotes after the joined label.
            shopSetText.setText("已加入\"" + flagResponse.syveVanGroupName + "\"");
        }
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is shown on the activity from setup and this menu is dismissed
                // right after, so the confirmation outlives the menu and its callbacks still write
                // into flagResponse.
                CommonDialog.newInstance().setTitleText("小贴士")
                        .setBodyText("取消关注后将无法查看TA的动态")
                        .setLeftButtonText("取消关注").setLeftBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("actionName", "go_follow");
                                map.put("followType", "0");
                                WDUT.commitClickEvent("shop_collect_cancel", map);

                                ShopFollowManager.getInstance().unfollowUser(userId, new BaseShopThorCallback() {

                                    @Override
                                    public void onThorSuccess(ThorStatus thorStatus, Object obj) {
                                        handleCancelSuccess(thorStatus,
                                                (CancelFollowUserResponse) obj);
                                    }

                                    public void handleCancelSuccess(
                                            ThorStatus thorStatus,
                                            CancelFollowUserResponse data) {

                                        ToastManager
                                                .appDefaultToast(activity, "取消成功");
                                        // After an unfollow the shop counts as neither followed
                                        // nor specially followed, and its gift icon string is
                                        // cleared, so later reads of the shared response see the
                                        // new state.
                                        flagResponse.isCollect = false;
                                        flagResponse.isSpecialCollect = false;
                                        flagResponse.collectGiftIcon = "";
                                    }

                                    @Override
                                    public void onThorFailure(ThorException e) {
                                        // v is the confirmation's left button, so the error toast
                                        // uses that button's context rather than the menu's.
                                        ToastManager.appDefaultToast(v.getContext(),
                                                EmptyViewConfig.getConfig().requestErrorHint);
                                    }
                                });
                            }
                        })
                        .setCommonButtonText("再想想").setCommonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining only logs an event; no follow state changes.
                                WDUT.commitClickEvent("collect_cancel_cancel");
                            }
                        }).showDialog(activity);
                dismissAllowingStateLoss();
            }
        });
        // Taps on the background and on the cancel button both just dismiss the menu, with no
        // event logged.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowListDialog.this.dismissAllowingStateLoss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowListDialog.this.dismissAllowingStateLoss();
            }
        });
    }

}
