package com.fenvolin.lib.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;

/**
 * The recommendation (ads) account's message history, shown inside the IM's inner page: the chat
 * history of the contact and type its arguments name.
 */
public class ChatADSFragment extends IMInnerBussinessFragment {

    private static final String KEY_CONTAINER_ID = "key_container_id";

    private FrameLayout mContainer;

    private int mContainerId = View.NO_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER_ID, View.NO_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    @Override
    public String getTitle() {
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("key_title");
        return TextUtils.isEmpty(title) ? "推荐消息" : title;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void setToolbarMenu(Menu menu) {
        // The history has no toolbar actions.
        menu.clear();
    }

    @Override
    public void createContentView(ViewGroup container) {
        mContainer = new FrameLayout(container.getContext());
        if (mContainerId == View.NO_ID) {
            mContainerId = View.generateViewId();
        }
        mContainer.setId(mContainerId);
        container.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        ChatHistoryFragment history = new ChatHistoryFragment();
        history.setArguments(getArguments() == null ? new Bundle() : new Bundle(getArguments()));
        getChildFragmentManager().beginTransaction().add(mContainer.getId(), history).commitAllowingStateLoss();
    }
}
