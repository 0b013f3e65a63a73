/*
 * Lists system-message switches from SettingManager and lets each one be toggled with one request
 * per tap. initView attaches an adapter over the empty mDataList and then loads the config. On
 * success, refresh() copies the bean's upperText and switchList into the header and the list on
 * the UI thread. A tap flips the item's selected flag and sends its type and new value; on success
 * the list is rebuilt from SettingManager, and on error the flag is flipped back. Load error code
 * 19 closes the screen after a toast.
 */
package com.fenvolin.lib.im.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.fenvolin.lib.im.request.http.bean.setting.SystemMsgSwitchConfigBean;
import com.fenvolin.lib.im.ui.IMInnerBussinessActivity;
import com.fenvolin.lib.im.ui.costomview.recycler.AbsAdapter;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.ItemViewHolder;
import com.fenvolin.lib.im.ui.costomview.recycler.holders.creator.ViewHolderCreator;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 系统消息接收与展示 开关列表
 */
public class IMSystemMsgSwitchFragment extends IMInnerBussinessFragment {

    /**
     * The adapter shares this instance, so refresh() clears and refills it in place and then
     * notifies the adapter.
     */
    private List<SystemMsgSwitchConfigBean.MsgSwitch> mDataList = new ArrayList<>();
    private IMInnerBussinessActivity mActivity;
    private TextView mTopDescView;
    private RecyclerView mRecyclerView;
    private SystemMsgSwitchAdapter mAdapter;

    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_settings_system_msg_switch_layout, parent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (IMInnerBussinessActivity) getActivity();
        initView(view);
    }

    private void initView(View parent) {
        mTopDescView = parent.findViewById(R.id.im_id_text_top_title_desc);
        mRecyclerView = parent.findViewById(R.id.im_id_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        mAdapter = new SystemMsgSwitchAdapter(mActivity, new SystemMsgSwitchHolderCreator(), mDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((position, data) -> {
            setSystemMsgSwitchConfig(data);
            return false;
        });
        // Called after the adapter is attached, because refresh() in the success callback calls
        // mAdapter.notifyDataSetChanged().
        loadSystemMsgSwitchConfig();
    }

    private void refresh() {
        // Called only from success callbacks, where the bean is expected to be loaded. It replaces
        // the whole list, so local flags are overwritten by SettingManager's values.
        SystemMsgSwitchConfigBean msgSwitchBean = SettingManager.getInstance().getSystemMsgSwitchConfigBean();
        mTopDescView.setText(msgSwitchBean.upperText);
        mDataList.clear();
        mDataList.addAll(msgSwitchBean.switchList);
        mAdapter.notifyDataSetChanged();
    }

    private void loadSystemMsgSwitchConfig() {
        SettingManager.getInstance().loadSystemMsgSwitchConfig(new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object o) {
                SystemUtils.runInUIThread(() -> {
                    refresh();
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SystemUtils.runInUIThread(() -> {
                    // Toasts and finish() are skipped if the screen closed while the request was
                    // running.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    // Code 19 closes the screen, showing the server's message when present or a
                    // fixed no-permission text otherwise. Other codes only show a toast and leave
                    // the list as it was.
                    if (errorCode == 19) {//权限不足
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtil2.showToast(getActivity(), "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(getActivity(), errorMsg);
                        }
                        getActivity().finish();
                    } else {
                        ToastUtil2.showToast(getActivity(), "拉取系统消息开关配置失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Toggles the item in place before the request. On success, refresh() rebuilds the list from
     * SettingManager's config. On error, the local toggle is reverted and a toast is shown.
     */
    private void setSystemMsgSwitchConfig(SystemMsgSwitchConfigBean.MsgSwitch data) {
        // Any non-zero value counts as on and becomes 0. Example: selected 0 becomes 1, and 1 is
        // sent with data.type. The row is not redrawn here; it updates when a callback runs
        // refresh() or notifyDataSetChanged().
        if (data.selected == 0) { //设置为开
            data.selected = 1;
        } else {
            data.selected = 0;
        }
        SettingManager.getInstance().setSystemMsgSwitchConfig(
                data.type,
                data.selected,
                new NetworkCallbackFactory.AbsRespDefaultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        SystemUtils.runInUIThread(() -> {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        SystemUtils.runInUIThread(() -> {
                            // Applies the same flip again to undo the tap: a row sent as 1 goes
                            // back to 0, and one sent as 0 goes back to 1.
                            if (data.selected == 0) {
                                data.selected = 1;
                            } else {
                                data.selected = 0;
                            }
                            // The flag is reverted even if the screen has closed; only the redraw
                            // and the toast depend on the activity still being alive.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mAdapter.notifyDataSetChanged();
                                ToastUtil2.showToast(mActivity, "设置系统消息开关失败，请稍后再试");
                            }
                        });
                    }
                }
        );
    }


    @Override
    public String getTitle() {
        return "系统消息接收与展示";
    }

    @Override
    public void setToolbarMenu(Menu toolbar) {

    }

    @Override
    public boolean showToolbar() {
        return true;
    }


    class SystemMsgSwitchAdapter extends AbsAdapter<SystemMsgSwitchConfigBean.MsgSwitch> {
        public SystemMsgSwitchAdapter(Context context, ViewHolderCreator<SystemMsgSwitchConfigBean.MsgSwitch> creator, List<SystemMsgSwitchConfigBean.MsgSwitch> data) {
            super(context, creator, data);
        }
    }

    public static class SystemMsgSwitchHolderCreator implements ViewHolderCreator<SystemMsgSwitchConfigBean.MsgSwitch> {

        /**
         * Every position gets this one view type, so every row is a SystemMsgSwitchHolder.
         */
        private static final int ITEM_VIEW_TYPE_ALLOT = 0;

        @Override
        public int getItemViewType(int position, SystemMsgSwitchConfigBean.MsgSwitch data) {
            return ITEM_VIEW_TYPE_ALLOT;
        }

        @Override
        public Class<? extends ItemViewHolder<SystemMsgSwitchConfigBean.MsgSwitch>> getItemViewHolder(int viewType) {
            return SystemMsgSwitchHolder.class;
        }
    }

    public static class SystemMsgSwitchHolder extends ItemViewHolder<SystemMsgSwitchConfigBean.MsgSwitch> {
        public TextView mTitleView;
        public ImageView mSwitchView;
        public TextView mDescView;

        public SystemMsgSwitchHolder(Context context, RecyclerView parent) {
            super(context, parent, R.layout.lib_im_settings_system_msg_switch_item);
        }

        @Override
        protected void onBindViewHolder(int position, SystemMsgSwitchConfigBean.MsgSwitch data) {
            // 0 shows the off icon and any other value shows on, matching the toggle in
            // setSystemMsgSwitchConfig.
            if (data.selected == 0) { //未选中
                mSwitchView.setImageResource(R.drawable.lib_im_ic_switch_off);
            } else {
                mSwitchView.setImageResource(R.drawable.lib_im_ic_switch_on);
            }
            mTitleView.setText(data.text);
            // detail is parsed as HTML before it is shown.
            mDescView.setText(Html.fromHtml(data.detail));
        }

        @Override
        protected void onViewCreated(View parent) {
            // Looks up the three views that onBindViewHolder writes to.
            mTitleView = parent.findViewById(R.id.im_id_settings_switch_title_tv);
            mSwitchView = parent.findViewById(R.id.im_id_settings_switch_iv);
            mDescView = parent.findViewById(R.id.im_id_settings_switch_desc_tv);
        }
    }


}
