package com.fenvolin.lib.im.extension.buyer.chattop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.util.IMInnerConstants;

/**
 * 群聊顶部区域：没有专门顶部视图的群类型，点标题时顶部内容区跟着展开、收起。
 * 商品群、微信群等有自己的顶部视图，由各自的监听在之后注册，覆盖这里的默认监听。
 */
public class ChatTopHelper {

    private static final int[] GROUP_TYPES = {
            IMInnerConstants.GROUP_TYPE_SHANGXUEYUAN,
            IMInnerConstants.GROUP_TYPE_BAOTUAN,
            IMInnerConstants.GROUP_TYPE_HUTUI,
            IMInnerConstants.GROUP_TYPE_OLDCUSTOM,
            IMInnerConstants.GROUP_TYPE_DAKA,
            IMInnerConstants.GROUP_TYPE_LIVE,
            IMInnerConstants.GROUP_TYPE_AGENCY,
            IMInnerConstants.GROUP_TYPE_GOODS,
            IMInnerConstants.GROUP_TYPE_RING,
            IMInnerConstants.GROUP_TYPE_NEW_SPACE
    };

    private static final ChatTopHelper INSTANCE = new ChatTopHelper();

    private ChatTopHelper() {
    }

    public static ChatTopHelper getInstance() {
        return INSTANCE;
    }

    public void setChatTopEventListener() {
        for (int groupType : GROUP_TYPES) {
            IMChatConfig.addChatTopEventListener(groupType, new ToggleTopListener());
        }
    }

    private static class ToggleTopListener implements IMChatConfig.ChatTopEventListener {
        private ViewGroup mContent;

        @Override
        public void onSetup(IMActivity context, ViewGroup parent, ViewGroup view, Bundle bundle) {
            mContent = view;
            if (mContent != null) {
                mContent.setVisibility(IMChatConfig.isShowChatTop() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onRefresh(Bundle bundle) {
            onSetup(null, null, mContent, bundle);
        }

        @Override
        public void onShow() {
            if (mContent != null) {
                mContent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHide() {
            if (mContent != null) {
                mContent.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {
            mContent = null;
        }
    }
}
