/*
 * Shows and changes the two order auto-reply settings, the NEW_TYPE row and the OLD_TYPE row.
 * onActivityCreated loads both from the server: each entry's confId picks the row, confSwitch sets
 * its switch, and confInfo sets its text. Tapping a switch sends the opposite of the current
 * state, and the switch is redrawn only after the server accepts it. Tapping a text opens the
 * content editor, whose result is written back in onActivityResult. The mNewSwitchOpen and
 * mOldSwitchOpen flags mirror what is shown and decide the value the next tap sends.
 */
package com.fenvolin.lib.im.ui.autoreply.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.GetOrderAutoReplyInfo;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.List;

public class OrderAutoReplyFragment extends IMInnerBussinessFragment {

    /**
     * These values are handed to startActivityForResult and matched against requestCode in
     * onActivityResult to pick the row to update, so they must stay distinct.
     */
    private static final int OLD_EDIT_RESULT_CODE = 999;
    private static final int NEW_EDIT_RESULT_CODE = 666;
    /**
     * Compared with confId in the load loop and sent as the type to setOrderAutoReply; the content
     * editor also falls back to 1 when no type is given.
     */
    public static final int NEW_TYPE = 1;
    public static final int OLD_TYPE = 2;
    private View mUserMainLayout;
    private ImageView mNewSwitch;
    private ViewGroup mNewContentViewGroup;
    private ImageView mOldSwitch;
    private ViewGroup mOldContentViewGroup;
    private TextView mNewContentTextView;
    private TextView mOldContentTextView;

    private View mErrorLayout;
    private View mLoadingLayout;

    /**
     * Both start as true until the load reply or a successful toggle sets them. The next tap sends
     * 0 when the flag is true and 1 when it is false.
     */
    private boolean mNewSwitchOpen = true;
    private boolean mOldSwitchOpen = true;


    @Override
    public String getTitle() {
        return "\u65b0\u8001\u5ba2\u6237\u4e0b\u5355\u56de\u590d";
    }

    @Override
    public void createContentView(ViewGroup contentViewContainer) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflater.inflate(R.layout.lib_im_autoreply_order_main, contentViewContainer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mUserMainLayout = view.findViewById(R.id.im_orderautoreply_main_use);
        mLoadingLayout = view.findViewById(R.id.im_orderautoreply_message_main_page_loading);
        mErrorLayout = view.findViewById(R.id.im_net_error_view);

        mNewSwitch = (ImageView) view
                .findViewById(R.id.im_id_orderautoreply_new_switch);
        mOldSwitch = (ImageView) view
                .findViewById(R.id.im_id_orderautoreply_old_switch);

        mNewContentViewGroup = (ViewGroup) view
                .findViewById(R.id.im_id_orderautoreply_new_secondline);
        mOldContentViewGroup = (ViewGroup) view
                .findViewById(R.id.im_id_orderautoreply_old_secondline);

        mNewContentTextView = (TextView) view
                .findViewById(R.id.im_id_orderautoreply_new_content);
        mOldContentTextView = (TextView) view
                .findViewById(R.id.im_id_orderautoreply_old_content);

        // Example: with mNewSwitchOpen true, a tap sends tag 0. The flag only turns false once
        // onSuccess runs, so repeated taps before then send 0 again.
        mNewSwitch.setOnClickListener(v ->  submit(NEW_TYPE, mNewSwitchOpen ? 0 : 1));
        mOldSwitch.setOnClickListener(v ->  submit(OLD_TYPE, mOldSwitchOpen ? 0 : 1));

        // The row's current text goes to the editor as default_show, which the editor uses to tell
        // whether anything was changed.
        mNewContentTextView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("default_show",
                        mNewContentTextView.getText().toString());
                args.putInt("type", NEW_TYPE);
                IMInnerActivityManager.startActivityForResult(OrderAutoReplyFragment.this, 259, NEW_EDIT_RESULT_CODE, args);
        });
        mOldContentTextView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("default_show", mOldContentTextView.getText()
                        .toString());
                args.putInt("type", OLD_TYPE);
                IMInnerActivityManager.startActivityForResult(OrderAutoReplyFragment.this, 259, OLD_EDIT_RESULT_CODE, args);
        });

        // Tapping the error view retries the whole load.
        mErrorLayout.setOnClickListener(v -> {
                loadDataFromServer();
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadDataFromServer();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the row untouched; the editor sets RESULT_OK only after a
        // successful save.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String newEditText = data.getStringExtra("new_edit_text");
        // An empty text is ignored. data is used without a null check, so RESULT_OK must always
        // come with an Intent, as the editor provides.
        if (TextUtils.isEmpty(newEditText)) {
            return;
        }
        switch (requestCode) {
            case NEW_EDIT_RESULT_CODE: {
                mNewContentTextView.setText(newEditText);
                break;
            }
            case OLD_EDIT_RESULT_CODE: {
                mOldContentTextView.setText(newEditText);
                break;
            }
        }
    }

    /**
     * Keeps the icon, the visibility of the content line and mNewSwitchOpen in step; the content
     * line is hidden while the switch is off.
     */
    private void setNewSwitchStatus(boolean switchon) {
        if (switchon) {
            mNewSwitch.setBackgroundResource(R.drawable.lib_im_ic_switch_on);
            mNewContentViewGroup.setVisibility(View.VISIBLE);
            mNewSwitchOpen = true;
        } else {
            mNewSwitch.setBackgroundResource(R.drawable.lib_im_ic_switch_off);
            mNewContentViewGroup.setVisibility(View.GONE);
            mNewSwitchOpen = false;
        }
    }

    /**
     * Same as setNewSwitchStatus, for the OLD_TYPE row and mOldSwitchOpen.
     */
    private void setOldSwitchStatus(boolean switchon) {
        if (switchon) {
            mOldSwitch.setBackgroundResource(R.drawable.lib_im_ic_switch_on);
            mOldContentViewGroup.setVisibility(View.VISIBLE);
            mOldSwitchOpen = true;
        } else {
            mOldSwitch.setBackgroundResource(R.drawable.lib_im_ic_switch_off);
            mOldContentViewGroup.setVisibility(View.GONE);
            mOldSwitchOpen = false;
        }
    }

    /**
     * Each of these three states shows exactly one of the loading, error and main layouts.
     */
    private void onLoadReplyBegin() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mUserMainLayout.setVisibility(View.GONE);
    }

    private void onLoadReplySuccess() {
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mUserMainLayout.setVisibility(View.VISIBLE);
    }

    private void onLoadReplyFail() {
        mLoadingLayout.setVisibility(View.GONE);
        mUserMainLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /***
     *
     * @param type  1 新客户， 2 老客户
     * @param tag   0 关闭，1 打开
     */
    private void submit(final int type, final int tag) {
        // The switch is not changed ahead of the reply; on failure it stays as it was and only a
        // toast appears.
        mLoadingLayout.setVisibility(View.VISIBLE);
        RequestManager.sendThorRequest(HttpRequestFactory.setOrderAutoReply(type, tag, null), new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SystemUtils.runInUIThread(() -> {
                    mLoadingLayout.setVisibility(View.GONE);
                    // A tag of 1 turns the row on and 0 turns it off; a type other than 1 or 2
                    // only hides the loading layer.
                    if (type == NEW_TYPE) {
                        setNewSwitchStatus(tag == 1);
                    } else if (type == OLD_TYPE) {
                        setOldSwitchStatus(tag == 1);
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                SystemUtils.runInUIThread(() -> {
                    mLoadingLayout.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    ToastUtil2.showToast(getActivity(), "\u8bbe\u7f6e\u5931\u8d25");
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    private void loadDataFromServer() {
        // Hides the main layout and the error view while loading, so no switch can be tapped until
        // the reply arrives.
        onLoadReplyBegin();
        RequestManager.sendThorRequest(HttpRequestFactory.getOrderAutoReply(), new IRespCallback<List<GetOrderAutoReplyInfo>>() {
            @Override
            public void onSuccess(List<GetOrderAutoReplyInfo> result) {
                SystemUtils.runInUIThread(() -> {
                    // The main layout is shown even when the list is null or empty. In that case
                    // both rows keep the switch look from the layout, and both flags stay true.
                    onLoadReplySuccess();
                    if (result != null && !result.isEmpty()) {
                        for (GetOrderAutoReplyInfo info : result) {
                            // A later entry with the same confId overwrites an earlier one, and
                            // entries with any other id are skipped.
                            if (info.confId == NEW_TYPE) {
                                setNewSwitchStatus(info.confSwitch == 1);
                                mNewContentTextView.setText(info.confInfo);
                            } else if (info.confId == OLD_TYPE) {
                                setOldSwitchStatus(info.confSwitch == 1);
                                mOldContentTextView.setText(info.confInfo);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                SystemUtils.runInUIThread(() -> {
                    // The answer can arrive after the user has left; the toasts and finish below
                    // need the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    onLoadReplyFail();
                    // 19: no permission for this operation
                    if (code == 19) {
                        if (TextUtils.isEmpty(errMsg)) {
                            ToastUtil2.showToast(
                                    getActivity(),
                                    "\u5c1a\u65e0\u64cd\u4f5c\u6743\u9650\u002c"
                                            + "\u8bf7\u8054\u7cfb\u5e97\u4e3b\u5f00\u901a");
                        } else {
                            ToastUtil2.showToast(getActivity(), errMsg);
                        }
                        // Without permission the screen closes after the toast, instead of leaving
                        // the retry view showing.
                        getActivity().finish();
                    } else {
                        // Any other failure keeps the error view visible, so the user can retry by
                        // tapping it.
                        ToastUtil2.showToast(getActivity(), "\u8bbe\u7f6e\u5931\u8d25");
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }



    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }
}
