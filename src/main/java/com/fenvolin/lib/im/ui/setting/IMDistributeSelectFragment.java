/*
 * Shows one of two strategy lists from SettingManager as single-choice rows, picked by the integer
 * argument key_im_distribute_type: 0 is the shop message distribution scheme and 1 is whether the
 * primary account takes part. initView fills mDataList from the matching bean. A tap calls
 * setDistributeConfig, which moves the selected flag to the tapped item and sends one request
 * built from four beans read from SettingManager. When editing mode 1 and the strategy sent as the
 * third argument has type 0, onSwitchOffline sends a second request that turns the offline message
 * pool on before the activity finishes. If the first request fails, the local selection is rolled
 * back.
 */
package com.fenvolin.lib.im.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.http.bean.setting.DistributeConfigBean;
import com.fenvolin.lib.im.ui.IMInnerBussinessActivity;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 分流配置列表
 */
public class IMDistributeSelectFragment extends IMInnerBussinessFragment {

    /**
     * 0 picks the distribution bean and 1 the primary-account bean. Any other value leaves the
     * list empty and the toolbar title unchanged by initView.
     */
    private int mDistributeType;
    /**
     * The adapter is given this same instance, so it is only filled with addAll and never
     * reassigned.
     */
    private List<DistributeConfigBean.Strategy> mDataList = new ArrayList<>();
    /**
     * Cast from getActivity() in onViewCreated, so the host must be an IMInnerBussinessActivity or
     * a ClassCastException is thrown.
     */
    private IMInnerBussinessActivity mActivity;
    private TextView mDistributeDescView;
    private RecyclerView mRecyclerView;
    private DistributeAdapter mAdapter;

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_distribute_select_layout, parent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment needs an arguments Bundle. A missing
        // key falls back to 0, the distribution list.
        mDistributeType = getArguments().getInt("key_im_distribute_type", 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used for the toolbar, the adapter context, toasts and the finish() calls made from the
        // network callbacks.
        mActivity = (IMInnerBussinessActivity) getActivity();
        initView(view);
    }

    private void initView(View parent) {
        mDistributeDescView = parent.findViewById(R.id.im_id_text_distribute_title_desc);
        mRecyclerView = parent.findViewById(R.id.im_id_recycler_view);

        DistributeConfigBean.StrategyBean distributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        DistributeConfigBean.StrategyBean primaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        // If the matching bean is null, neither branch runs and the screen shows an empty list.
        if (mDistributeType == 0 && distributeStrategy != null) {
            mActivity.getToolBar().setTitle("店铺消息分流方案");
            mDistributeDescView.setText(distributeStrategy.upperText);
            // The list holds the bean's own Strategy objects, so a selected flag set on a tapped
            // row is the flag of that strategyList item.
            mDataList.addAll(distributeStrategy.strategyList);
        } else if (mDistributeType == 1 && primaryAccountStrategy != null) {
            mActivity.getToolBar().setTitle("主账号是否参与分流");
            mDistributeDescView.setText(primaryAccountStrategy.upperText);
            mDataList.addAll(primaryAccountStrategy.strategyList);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new DistributeAdapter(mActivity, new DistributeHolderCreator(), mDataList);
        mRecyclerView.setAdapter(mAdapter);

        // Every tap goes through setDistributeConfig and sends a request, including a tap on the
        // row that is already selected.
        mAdapter.setOnItemClickListener((position, data) -> {
            setDistributeConfig(data);
            return false;
        });

    }

    /**
     * Marks the tapped strategy as current, then sends all four settings in one request. The
     * values not edited here are taken from the cached beans. No request is sent if the tapped
     * item, any of the four beans, or a current strategy that the third argument needs is null.
     */
    private void setDistributeConfig(final DistributeConfigBean.Strategy currStrategy) {
        DistributeConfigBean.StrategyBean distributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        DistributeConfigBean.StrategyBean recentCustomerStrategy = SettingManager.getInstance().getRecentCustomerStrategy();
        DistributeConfigBean.StrategyBean primaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        DistributeConfigBean.StrategyBean offlinePoolStrategy = SettingManager.getInstance().getOfflinePoolStrategy();
        // The last clause protects the third argument. With the pool flag not 1, that argument
        // comes from primaryAccountStrategy.currStrategy. In mode 1 the code below sets it to the
        // tapped item, but in mode 0 it must already exist.
        if (currStrategy == null || distributeStrategy == null || recentCustomerStrategy == null
                || offlinePoolStrategy == null || primaryAccountStrategy == null
                || offlinePoolStrategy.currStrategy == null
                || (mDistributeType == 0 && offlinePoolStrategy.currStrategy.selected != 1
                && primaryAccountStrategy.currStrategy == null)) {
            return;
        }
        // Captured before anything changes so onError can restore the bean's previous current
        // strategy and its flag. previousStrategy is null when nothing was selected before.
        final DistributeConfigBean.StrategyBean editedStrategy = (mDistributeType == 0) ? distributeStrategy : primaryAccountStrategy;
        final DistributeConfigBean.Strategy previousStrategy = editedStrategy.currStrategy;

        // The old current item is cleared before the tapped one takes its place. If the tapped
        // item was already current, it ends with selected = 1 after the next step anyway.
        if (mDistributeType == 0) {
            if (distributeStrategy.currStrategy != null) {
                distributeStrategy.currStrategy.selected = 0;
            }
            distributeStrategy.currStrategy = currStrategy;
        } else {
            if (primaryAccountStrategy.currStrategy != null) {
                primaryAccountStrategy.currStrategy.selected = 0;
            }
            primaryAccountStrategy.currStrategy = currStrategy;
        }
        // The local selection changes before the request is sent, and onError restores the
        // previous selection.
        currStrategy.selected = 1;

        // Example: in mode 1 with pool flag 0 and a tapped item of type 0, targetStrategy is the
        // tapped item, 0 is sent, and onSuccess then calls onSwitchOffline. With pool flag 1, the
        // pool's current strategy type is sent whatever was tapped.
        final DistributeConfigBean.Strategy targetStrategy = (offlinePoolStrategy.currStrategy.selected == 1) ? offlinePoolStrategy.currStrategy : primaryAccountStrategy.currStrategy;
        // Arguments in order are the distribution type, the recent-customer flag, the target type
        // and the pool flag. distributeStrategy.currStrategy and
        // recentCustomerStrategy.currStrategy are dereferenced here, so both must already be set.
        SettingManager.getInstance().setDistributeConfig(
                distributeStrategy.currStrategy.type,
                recentCustomerStrategy.currStrategy.selected,
                targetStrategy.type,
                offlinePoolStrategy.currStrategy.selected,
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // In that case finishing waits: onSwitchOffline finishes the activity only
                        // after its own request succeeds.
                        if (mDistributeType == 1 && (targetStrategy.type == 0)) { //主账号策略类型为0时，需要开启离线消息池开关
                            onSwitchOffline();
                        } else {
                            // finish() is posted to the UI thread and skipped if the activity is
                            // already finishing.
                            SystemUtils.runInUIThread(() -> {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    mActivity.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.info("设置分流策略失败 " + errorCode + ", " + errorMsg);
                        // The rollback uses the captured editedStrategy and previousStrategy
                        // rather than reading SettingManager again, so it restores exactly what
                        // this tap replaced.
                        SystemUtils.runInUIThread(() -> {
                            currStrategy.selected = 0;
                            if (previousStrategy != null) {
                                previousStrategy.selected = 1;
                            }
                            editedStrategy.currStrategy = previousStrategy;
                            // For 4010 the server's message is shown first and then the generic
                            // failure toast as well. Other codes show only the generic toast.
                            if (errorCode == 4010) {
                                ToastUtil2.showToast(mActivity, errorMsg);
                            }
                            ToastUtil2.showToast(mActivity, "设置分流策略失败，请稍后再试");
                        });
                    }
                }
        );
    }

    //开启离线消息池开关
    public void onSwitchOffline() {
        // Resends the current distribution settings with the pool strategy type as the third
        // argument and the pool flag forced to 1. Like setDistributeConfig, this returns early
        // when recentCustomerStrategy is null.
        DistributeConfigBean.StrategyBean distributeStrategy = SettingManager.getInstance().getDistributeStrategy();
        // Reached only after the first request has succeeded, so if this guard returns, the new
        // primary-account choice stays and the activity is not finished.
        DistributeConfigBean.StrategyBean recentCustomerStrategy = SettingManager.getInstance().getRecentCustomerStrategy();
        DistributeConfigBean.StrategyBean primaryAccountStrategy = SettingManager.getInstance().getPrimaryAccountStrategy();
        DistributeConfigBean.StrategyBean offlinePoolStrategy = SettingManager.getInstance().getOfflinePoolStrategy();
        if (distributeStrategy == null || recentCustomerStrategy == null || primaryAccountStrategy == null || offlinePoolStrategy == null) {
            return;
        }
        // offlinePoolStrategy.currStrategy is used without a check here. setDistributeConfig's
        // guard tested it before the request that leads to this call.
        DistributeConfigBean.Strategy targetStrategy = offlinePoolStrategy.currStrategy;
        SettingManager.getInstance().setDistributeConfig(
                distributeStrategy.currStrategy.type,
                recentCustomerStrategy.currStrategy.selected,
                targetStrategy.type,
                1, //设置离线消息池为开
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ImLog.info("设置离线消息池开关成功");
                        // The local pool flag is set only after the server accepts it. This
                        // happens outside runInUIThread, before the finish is posted.
                        offlinePoolStrategy.currStrategy.selected = 1;
                        SystemUtils.runInUIThread(() -> {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ImLog.info("设置分流策略失败 " + errorCode + ", " + errorMsg);
                        SystemUtils.runInUIThread(() -> {
                            // 4008 and 4009 show the server's own message and other codes show a
                            // generic toast. Either way the activity stays open and the first
                            // request's change is not undone.
                            if (errorCode == 4008 || errorCode == 4009) {
                                ToastUtil2.showToast(mActivity, errorMsg);
                            } else {
                                ToastUtil2.showToast(mActivity, "离线消息池开关失败，请稍后重试");
                            }

                        });
                    }
                }
        );
    }

    @Override
    public String getTitle() {
        // Fixed fallback title; initView also sets the toolbar title directly for modes 0 and 1.
        return "分流策略配置方案";
    }

    @Override
    public void setToolbarMenu(Menu toolbar) {

    }

    @Override
    public boolean showToolbar() {
        return true;
    }


    /**
     * Adds nothing to AbsAdapter and binds mDataList by reference.
     */
    class DistributeAdapter extends AbsAdapter<DistributeConfigBean.Strategy> {
        public DistributeAdapter(Context context, ViewHolderCreator<DistributeConfigBean.Strategy> creator, List<DistributeConfigBean.Strategy> data) {
            super(context, creator, data);
        }
    }

    /**
     * Every position gets view type 0, so every row is a DistributeHolder.
     */
    public static class DistributeHolderCreator implements ViewHolderCreator<DistributeConfigBean.Strategy> {

        private static final int ITEM_VIEW_TYPE_ALLOT = 0;

        @Override
        public int getItemViewType(int position, DistributeConfigBean.Strategy data) {
            return ITEM_VIEW_TYPE_ALLOT;
        }

        @Override
        public Class<? extends ItemViewHolder<DistributeConfigBean.Strategy>> getItemViewHolder(int viewType) {
            return DistributeHolder.class;
        }
    }

    /**
     * One Strategy row: a check icon, a title from text, and a description from detail.
     */
    public static class DistributeHolder extends ItemViewHolder<DistributeConfigBean.Strategy> {
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;

        public DistributeHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_distribute_select_allot_layout);
        }

        @Override
        protected void onBindViewHolder(int position, DistributeConfigBean.Strategy data) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
            // whichever item is checked. Any non-zero selected counts as chosen.
            if (data.selected == 0) { //未选中
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
            titleView.setText(data.text);
            // detail is parsed as HTML, so markup in the config text shows as styled text.
            descView.setText(Html.fromHtml(data.detail));
        }

        @Override
        protected void onViewCreated(View parent) {
            // Looks up the three views that onBindViewHolder writes to.
            iconView = parent.findViewById(R.id.im_id_img_allot_select_icon);
            titleView = parent.findViewById(R.id.im_id_text_allot_title);
            descView = parent.findViewById(R.id.im_id_text_allot_desc);
        }
    }

}
