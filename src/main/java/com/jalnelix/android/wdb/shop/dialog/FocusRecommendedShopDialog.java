/*
 * Bottom-sheet dialog fragment that offers a horizontal list of recommended shops and a switch for
 * special-following one shop. The shop list, shop id, user id and the initial special-follow state
 * come from the fragment arguments read in onViewCreated. Positions passed to the recycler's
 * report listener are committed as item exposures, and the dialog also commits one exposure for
 * the shop. The switch flips its icon at once and lets ShopFollowManager's callback set the final
 * state. When notifications are off, a click only shows the notification guide and sets a flag,
 * and onResume sends the follow if the user returns with notifications enabled.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.response.ShopSimilarResp;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.follow.ShopFollowManager;
import melrelor.shop2.ShopSimilarAdapter;
import melrelor.shop3.CollectGuideHelper;

public class FocusRecommendedShopDialog extends DialogFragment {

    private ImageView closeImage;

    private WdRecyclerView shopRecycler;

    private ShopSimilarAdapter adapter;

    private ImageView specialSwitch;

    /**
     * Set only when a follow click finds notifications off; onResume reads it and clears it.
     */
    private boolean awaitingNotificationPermission = false;

    /**
     * Keys for the fragment arguments read in onViewCreated; the caller must supply them through
     * getArguments().
     */
    public static final String SPECIAL_FOCUS = "specialFocus";

    public static final String SHOP_ID = "shopId";
    public static final String USER_ID = "userId";
    public static final String SHOP_LIST = "shopList";

    private List<ShopSimilarResp.ShopSimilarBean> shopList;

    /**
     * Current special-follow state; it decides between follow and cancel on the next switch click.
     */
    private boolean specialFocus;

    private String shopId;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with the shop dialog theme; the window's size and position are set later
        // in onStart, once the dialog exists.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.wdb_shop_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // 设置背景底部
            window.setGravity(Gravity.BOTTOM);
            // 设置窗口的宽高属性
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            //对话框的高度
            params.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 369);

            // Applied after both width and height are set; the height is fixed at 369 dp,
            // converted to pixels with dip2px.
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View contentView = LayoutInflater.from(AppUtil.getAppContext())
                .inflate(R.layout.wdb_shop_activity_focus_recommended_shop, container);
        closeImage = contentView.findViewById(R.id.close_img_btn);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("recommend_shop_close");
                dismiss();
            }
        });

        specialSwitch = contentView.findViewById(R.id.special_follow_switch);

        shopRecycler = contentView.findViewById(R.id.content_rv);
        // Pull-to-refresh is off, since the list shows only the cards passed in the arguments.
        shopRecycler.setMode(WdPullToRefreshBase.Mode.DISABLED);
        shopRecycler.getContentView().setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15), 0,
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15), 0);
        // Because the padding does not clip, cards scroll under the 15 dp side insets instead of
        // being cut off at them.
        shopRecycler.getContentView().setClipToPadding(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shopRecycler.setLayoutManager(linearLayoutManager);
        adapter = new ShopSimilarAdapter(getContext());
        shopRecycler.setAdapter(adapter);

        // Called with an inclusive range of positions, so begin 0 and end 2 commit three
        // exposures. It reads shopList, so shopList must be set before callReport runs in
        // onViewCreated.
        shopRecycler.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int begin, int end) {
                for (int i = begin; i <= end; i++) {
                    HashMap<String, String> params = new HashMap<>();
                    ShopSimilarResp.ShopSimilarBean bean = shopList.get(i);
                    params.put("shopId", bean.shopId);
                    params.put("userId", bean.userId);
                    params.put("arg1", "recommend_card");
                    // adsk and spoor are sent only when non-empty, so cards without them report
                    // just shopId, userId and arg1.
                    if (!TextUtils.isEmpty(bean.adsk)) {
                        params.put("adsk", bean.adsk);
                    }
                    if (!TextUtils.isEmpty(bean.spoor)) {
                        params.put("spoor", bean.spoor);
                    }
                    UTUtil.commitItemExposure(2201, params);
                }
            }
        });

        return contentView;
    }

    /** Sets the icon to the follow's outcome. */
    private final ShopFollowManager.SpecialFollowCallback followCallback = new ShopFollowManager.SpecialFollowCallback() {
        // Shared by the switch click and by onResume, so both follow paths end in the same icon
        // update.
        @Override
        public void onSuccess() {
            updateSpecialState(true);
        }

        @Override
        public void onFailure() {
            updateSpecialState(false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared on every resume, so the follow is tried at most once per trip to the
        // guide. If notifications are still off, nothing is followed and the switch stays off. The
        // callback sets the icon once the request finishes.
        if (awaitingNotificationPermission & NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
            ShopFollowManager.getInstance().specialFollow(shopId, followCallback);
        }
        awaitingNotificationPermission = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        // getArguments() must be non-null here, and the cast needs SHOP_LIST to hold an ArrayList.
        shopList = (ArrayList<ShopSimilarResp.ShopSimilarBean>) data.getSerializable(SHOP_LIST);
        specialFocus = data.getBoolean(SPECIAL_FOCUS);
        shopId = data.getString(SHOP_ID);
        userId = data.getString(USER_ID);
        // The list is filled before callReport so that the exposure listener finds each reported
        // position in shopList.
        adapter.addData(shopList);
        shopRecycler.callReport();

        // Sets the icon and the stored flag from the argument before the click listener can read
        // the flag.
        updateSpecialState(specialFocus);
        specialSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon flips as soon as the request is sent, and the callback sets the final
                // state. A failed cancel switches the icon back on, and a failed follow switches
                // it back off.
                if (specialFocus) {
                    ShopFollowManager.getInstance()
                            .cancelSpecialFollow(shopId, new ShopFollowManager.SpecialFollowCallback() {
                                @Override
                                public void onSuccess() {
                                    updateSpecialState(false);
                                }

                                @Override
                                public void onFailure() {
                                    updateSpecialState(true);
                                }
                            });
                    updateSpecialState(false);
                } else {
                    // With notifications off, no request is sent and the icon stays as it is; the
                    // flag lets onResume send the follow after the user comes back from the guide.
                    if (!NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
                        awaitingNotificationPermission = true;
                        CollectGuideHelper.showNotificationGuide(getActivity());
                        return;
                    }
                    ShopFollowManager.getInstance().specialFollow(shopId, followCallback);
                    updateSpecialState(true);
                }
            }
        });
        // One exposure per view creation for the shop itself, separate from the per-card reports.
        HashMap<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("userId", userId);
        params.put("arg1", "recommend_shop");
        UTUtil.commitItemExposure(2201, params);
    }

    /**
     * Changes the field and the icon together, so the branch taken on the next click matches the
     * icon shown.
     */
    private void updateSpecialState(boolean specialFocus) {
        this.specialFocus = specialFocus;
        if (specialFocus) {
            specialSwitch.setImageResource(R.drawable.wdb_shop_special_focus_icon);
        } else {
            specialSwitch.setImageResource(R.drawable.wdb_shop_special_unfocus_icon);
        }
    }

    /**
     * Adds the fragment under a tag built from its class, such as "class
     * com.jalnelix.android.wdb.shop.dialog.FocusRecommendedShopDialog", so a second instance of
     * the same class is not added while one is in the manager. The context must be a
     * FragmentActivity, or the cast throws. commitAllowingStateLoss lets the add run even after
     * the activity has saved its state.
     */
    public static void showFragment(DialogFragment fragment, Context context) {
        if (fragment.isAdded()) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment RecommendedShopDialogFragment = fm.findFragmentByTag(fragment.getClass().toString());
        if (RecommendedShopDialogFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, fragment.getClass().toString());
            ft.commitAllowingStateLoss();
        }
    }
}
