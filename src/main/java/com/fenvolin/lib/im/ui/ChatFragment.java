package com.fenvolin.lib.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.ui.item.ChatItemView;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.IMBulkItemHelper;
import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.extension.buyer.SendProductLinkContent;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.ExtenedItem;
import com.fenvolin.lib.im.ui.bottom.IMBulkViewData;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melrelor.imdb.ImStorage;

import org.json.JSONArray;

/**
 * 聊天页：与 key_to_userid（key_chat_type 0 单聊、1 群聊）的消息列表与输入框。先显示本地的历史，
 * 带 productID 等参数进来时在列表末尾放一条“发送商品”的提示，发出的消息先进会话再交给 IMHelper 发送
 */
public class ChatFragment extends Fragment {

    /**
     * 标题、副标题、对方输入状态与顶部区域的变化，由宿主 Activity 显示
     */
    public interface IChatEventListener {
        void onTitleChange(String title, boolean isDisturb);

        void onSubTitleChange(String subTitle);

        void onInputStatusChange(String newInputStatus, long delayMillis);

        void onSetupTop(Bundle args);

        /** The conversation's data changed: the host refreshes its top area. */
        void onRefreshTop(Bundle args);

        /** The input got the focus. */
        void onFocusChange();
    }

    /**
     * 会话对方的资料与标题，由宿主 Activity 显示（标题、菜单、屏蔽状态）
     */
    public interface IChatChangeListener {
        void onContactChange(String title, IMContact contact);
    }

    /**
     * 只要标题的宿主（IMChartActivity）：对方的名字；这里的 IM 不记评价状态，isEvaluated 总为 false
     */
    public interface TitleListener {
        void onTitleChanged(String chatTarget, boolean isEvaluated);
    }

    /** 一页历史消息的条数 */
    protected static final int PAGE_SIZE = 20;

    protected long mToUid;
    protected int mChatType;
    protected IMConversation mConversation;
    protected MessageAdapter mAdapter;
    protected ListView mListView;
    protected EditText mInputET;
    protected View mSendBtn;
    /** “+”面板与它的各项（拍摄、照片……） */
    protected LinearLayout mBulkPanel;
    protected List<IMBulkItem> mBulkItems;
    protected IChatEventListener mChatEventListener;
    protected IChatChangeListener mChatChangeListener;
    protected ChatItemView.OnItemClickListener mNotifyClickListener;

    public void setChatEventListener(IChatEventListener listener) {
        mChatEventListener = listener;
    }

    public void setTitleChangeListener(IChatChangeListener listener) {
        mChatChangeListener = listener;
    }

    public void setTitleListener(final TitleListener listener) {
        setTitleChangeListener(new IChatChangeListener() {
            @Override
            public void onContactChange(String title, IMContact contact) {
                listener.onTitleChanged(title, false);
            }
        });
    }

    /** 消息行里的提示被点时交给宿主处理（如屏蔽对方） */
    public void setNotifyClickListener(ChatItemView.OnItemClickListener listener) {
        mNotifyClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mToUid = args.getLong("key_to_userid");
        mChatType = args.getInt("key_chat_type", 0);
        mConversation = createConversation(args);
    }

    /**
     * 这个聊天页显示的会话；子账号、微信、直播群等页面覆写
     */
    protected IMConversation createConversation(Bundle args) {
        return IMConversationManager.getConversation(mToUid, mChatType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_im_fragment_chat, container, false);
        mListView = view.findViewById(R.id.im_id_listview);
        mInputET = view.findViewById(R.id.im_id_et_sendmessage);
        mSendBtn = view.findViewById(R.id.im_id_btn_send);
        mAdapter = new MessageAdapter(getActivity(), mConversation, this);
        mListView.setAdapter(mAdapter);
        mBulkPanel = view.findViewById(R.id.im_id_bulk_panel);
        View bulkBtn = view.findViewById(R.id.im_id_btn_bulk);
        if (mBulkPanel != null && bulkBtn != null) {
            setupBulkPanel(inflater);
            bulkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    mBulkPanel.setVisibility(mBulkPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        mInputET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mChatEventListener != null) {
                    mChatEventListener.onFocusChange();
                }
            }
        });
        return view;
    }

    /**
     * “+”面板放聊天页缺省的各项；一项选完的结果（异步交回或页面返回）作为消息发出
     */
    protected void setupBulkPanel(final LayoutInflater inflater) {
        showBulkItems(inflater, IMBulkItemHelper.getDefaultBulkList(0));
        // 服务端配置的各项：存下，下次打开直接用，这次到了就换上
        RequestManager.sendThorRequest(HttpRequestFactory.createGetChatExtendList().setCallbackOnUI(true),
                new IRespCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        List<ExtenedItem> list = new ArrayList<ExtenedItem>();
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                list.add(ExtenedItem.toExtendItemObject(array.getString(i)));
                            }
                        } catch (Exception e) {
                            return;
                        }
                        if (!list.isEmpty() && mBulkPanel != null && isAdded()) {
                            showBulkItems(inflater, IMBulkItemHelper.filterBulkItemList(list, true));
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }

    private void showBulkItems(LayoutInflater inflater, List<IMBulkItem> items) {
        mBulkItems = items;
        mBulkPanel.removeAllViews();
        IMBulkItem.OnBulkDataListener dataListener = new IMBulkItem.OnBulkDataListener() {
            @Override
            public void onBulkData(IMBulkItem item, IMBulkViewData data) {
                sendBulkData(data);
            }
        };
        for (final IMBulkItem item : mBulkItems) {
            item.setOnBulkDataListener(dataListener);
            TextView cell = new TextView(inflater.getContext());
            cell.setText(item.mBulkTitle);
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setCompoundDrawablesWithIntrinsicBounds(0, item.mDrawableRes, 0, 0);
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("contact_id", mToUid);
                    bundle.putInt("chat_type", mChatType);
                    mBulkPanel.setVisibility(View.GONE);
                    item.onItemClick(ChatFragment.this, v, bundle);
                }
            });
            mBulkPanel.addView(cell);
        }
    }

    /**
     * 面板里的项用它的编号作请求码打开页面，返回的结果由那一项变成消息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || mBulkItems == null) {
            return;
        }
        for (IMBulkItem item : mBulkItems) {
            if (item.mBulkType == requestCode) {
                sendBulkData(item.onParseData(data));
                return;
            }
        }
    }

    protected void sendBulkData(IMBulkViewData data) {
        if (data == null || data.messageList == null) {
            return;
        }
        for (IMMessage message : data.messageList) {
            sendPacket(message, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mConversation.setConversationDataChangeListener(new IMConversation.IConversationDataChangeListener() {
            @Override
            public void onConversationDataChanger(boolean notify) {
                refresh(notify);
                if (mChatEventListener != null) {
                    mChatEventListener.onRefreshTop(getArguments());
                }
            }
        });
        if (mConversation.getMessageCount() == 0) {
            loadHistory();
        }
        addProductTip(getArguments());
        refresh(true);
        updateTitle();
        if (mChatEventListener != null) {
            mChatEventListener.onSetupTop(getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChatType == 0) {
            IMChatManager.getInstance().clearUnreadCound(mToUid);
        } else if (mConversation != null) {
            mConversation.updateUnreadMsgCount(0);
        }
    }

    @Override
    public void onDestroyView() {
        if (mConversation != null) {
            mConversation.setConversationDataChangeListener(null);
        }
        super.onDestroyView();
    }

    /**
     * 本地库里最新的一页，按时间先后放进会话
     */
    protected void loadHistory() {
        List<IMMessage> history = ImStorage.listMessagesRange(mToUid, mChatType, Long.MAX_VALUE, Long.MAX_VALUE, PAGE_SIZE);
        if (history == null || history.isEmpty()) {
            return;
        }
        List<IMMessage> ordered = new ArrayList<IMMessage>(history);
        Collections.reverse(ordered);
        mConversation.addMsgInUIThread(mConversation.removeRepeatMessageInMemory(ordered), true, true);
    }

    /**
     * 从商品页进来时，列表末尾放一条只在本地显示的商品提示，点它的“发送”把商品作为卡片发出
     */
    protected void addProductTip(Bundle args) {
        if (args == null || TextUtils.isEmpty(args.getString("productID"))) {
            return;
        }
        IMMessage tip = IMMessage.createSendMessage(1);
        tip.mChatType = mChatType;
        tip.mToContact = mConversation.mParticipant;
        tip.mMsgStatus = 1;
        tip.mIsTempMsg = true;
        tip.mMsgContent = SendProductLinkContent.of(args.getString("productID"), args.getString("productName"),
                args.getString("productLink"), args.getString("productPrice"), args.getString("productUrl"));
        mConversation.addMessage(tip);
    }

    protected void updateTitle() {
        if (mChatEventListener == null && mChatChangeListener == null) {
            return;
        }
        IMContact contact = mConversation.mParticipant != null ? mConversation.mParticipant
                : IMContactManager.getContact(mToUid, mChatType);
        if (mChatEventListener != null) {
            boolean disturb = contact.mChatConfig != null && contact.mChatConfig.isDisturb;
            mChatEventListener.onTitleChange(contact.getName(), disturb);
        }
        if (mChatChangeListener != null) {
            mChatChangeListener.onContactChange(contact.getName(), contact);
        }
    }

    private void refresh(boolean scrollToBottom) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (scrollToBottom && mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null && mAdapter.getCount() > 0) {
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                }
            });
        }
    }

    /**
     * 空白的文字不发
     */
    protected void sendText() {
        String text = mInputET.getText() == null ? "" : mInputET.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil2.showToast(getActivity(), "不能发送空白消息");
            return;
        }
        IMMessage message = IMMessage.createSendMessage(1);
        message.mMsgContent = new TextMsgContent(text);
        mInputET.setText("");
        sendPacket(message, true);
    }

    /**
     * 发出一条消息：补上收件人与会话类型，先放进会话显示为发送中，结果回来后刷新
     */
    public void sendPacket(final IMMessage message, final boolean scrollToBottom) {
        if (message == null) {
            return;
        }
        message.mChatType = mChatType;
        if (message.mToContact == null) {
            message.mToContact = mConversation.mParticipant;
        }
        message.mMsgStatus = 3;
        mConversation.addMessage(message);
        refresh(scrollToBottom);
        // a group message carries the sender's member card (MsgSendHelper.sendGroupMsg): while it is not
        // here yet, the message waits for it
        long self = IMSessionManager.getInstance().getCurrentUid();
        if (mChatType == 1 && IMChatGroupManager.getInstance().getGroupMemberInfo(mToUid, self, false) == null) {
            IMChatGroupManager.getInstance().syncGetGroupMemberInfo(mToUid, Collections.singletonList(self),
                    new IMChatGroupManager.GroupMemberLoadListener() {
                        @Override
                        public void loadSuccess() {
                            sendLoaded(message);
                        }

                        @Override
                        public void loadFail() {
                            message.mMsgStatus = 2;
                            SystemUtils.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh(false);
                                }
                            });
                        }
                    });
            return;
        }
        sendLoaded(message);
    }

    private void sendLoaded(final IMMessage message) {
        IMHelper.getInstance().sendMessage(message, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object result) {
                message.mMsgStatus = 1;
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(false);
                    }
                });
            }

            @Override
            public void onError(final int code, final String errMsg) {
                message.mMsgStatus = 2;
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(false);
                        if (getActivity() != null && !TextUtils.isEmpty(errMsg)) {
                            ToastUtil2.showToast(getActivity(), errMsg);
                        }
                    }
                });
            }
        });
    }

    public void hideKeyboard() {
        if (mInputET == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInputET.getWindowToken(), 0);
        }
        mInputET.clearFocus();
    }
}
