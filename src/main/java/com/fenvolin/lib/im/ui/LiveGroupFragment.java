package com.fenvolin.lib.im.ui;

import android.os.Bundle;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;

/**
 * 直播群的聊天：会话只在内存里，标题为群名
 */
public class LiveGroupFragment extends ChatFragment {

    /**
     * 标题、右上菜单与顶部区域的变化
     */
    public interface ILiveEventListener {
        void onTitleChange(String title);

        void onRefreshMenu(boolean isShowDetaiInfo);

        void onSetupTop(Bundle args);
    }

    private ILiveEventListener mLiveEventListener;

    public void setLiveEventListener(ILiveEventListener listener) {
        mLiveEventListener = listener;
    }

    @Override
    protected IMConversation createConversation(Bundle args) {
        return IMConversationManager.forceCreateLiveGroupConversation(mToUid);
    }

    @Override
    protected void updateTitle() {
        if (mLiveEventListener == null) {
            return;
        }
        IMContact group = mConversation.mParticipant;
        mLiveEventListener.onTitleChange(group == null ? "" : group.getName());
        mLiveEventListener.onRefreshMenu(true);
        mLiveEventListener.onSetupTop(getArguments());
    }
}
