/*
 * Shows the user's quick-reply messages in a list. A tap returns one to the caller, and the screen
 * also drives adding, editing and deleting them. On creation it fills the shared messages list
 * from the local store, then queries the server and replaces both the list and the store with the
 * result; pull-to-refresh repeats that query. Add and edit open ShortCutMessageEditActivity for a
 * result whose type extra decides how the list reloads, while delete asks for confirmation, calls
 * the server, then removes the row locally. List redraws, spinner stops and toasts all go through
 * MessageHandler messages 1 to 3, and manageMode decides whether rows show their edit and delete
 * buttons.
 */
package com.fenvolin.lib.im.ui.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.http.bean.shortcut.ShortCutMessage;
import com.fenvolin.lib.im.request.ShortCutRequest;
import com.fenvolin.lib.im.db.IMGroupStore;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.widget.PullRefreshHelper;
import com.fenvolin.lib.im.util.EventTracker;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.StatsTracker;
import com.fenvolin.lib.im.util.others.MainThreadUtils;
import com.fenvolin.lib.im.util.others.NetworkUtils2;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.NetClient;
import com.fenvolin.net.handler.HttpError;
import com.fenvolin.net.handler.ResponseCallback;
import com.fenvolin.net.request.NetRequest;
import com.fenvolin.net.request.NetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷消息列表：选择、新增、编辑和删除快捷消息
 */
public class ShortCutMessageListActivity extends IMActivity implements PullRefreshHelper.RefreshListener {
    private static final Logger logger = IMUtils.getDefaultLogger();
    private ListView listView;
    private TextView manageButton;
    private View bottomContainer;
    /**
     * When true, rows show their edit and delete controls and the bottom add bar is hidden. It is
     * toggled by manageMessage and cleared by onActivityResult and updateManageState.
     */
    private boolean manageMode = false;
    private ShortCutMessageAdapter adapter;
    private LinearLayout loadingContainer;
    private PullRefreshHelper refreshHelper;
    private MessageHandler handler;
    /**
     * This one list object is shared with the adapter by reference. Every load clears and refills
     * it in place rather than assigning a new list, so the adapter always sees the current
     * contents.
     */
    private List<ShortCutMessage> messages;
    private TextView addButton;
    private TextView addImageButton;
    /**
     * Only set at its declaration, so a tap on the bottom bar always opens the add screen.
     */
    private boolean addEnabled = true;
    private TextView footerErrorView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays -1 when the caller passes no chat_type extra. It is passed to every stats call and
     * forwarded to the add screen.
     */
    private int chatType;

    /**
     * Values of the type extra exchanged with the edit screen. onActivityResult reads TYPE_EDIT
     * and TYPE_ADD back from the result; TYPE_DEL is not read in this class.
     */
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_ADD = 0;
    public static final int TYPE_DEL = 2;

    /**
     * Bridges the row buttons to the activity. The position is the adapter index, already free of
     * any header offset.
     */
    public interface OnItemActionListener {
        void onItemEdit(View v, int position);

        void onItemDelete(View v, int position);
    }

    /**
     * Activity生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lib_im_shortcut_message_activity);
        this.messages = new ArrayList<ShortCutMessage>();
        this.handler = new MessageHandler();
        chatType = getIntent().getIntExtra("chat_type", -1);

        listView = findViewById(R.id.im_shortcut_message_listview);
        refreshLayout = findViewById(R.id.im_id_refresh_layout);
        addButton = findViewById(R.id.im_tv_shortcut_message_add);
        addImageButton = findViewById(R.id.im_tv_shortcut_message_add_img);
        bottomContainer = findViewById(R.id.im_ly_bottom_container);
        loadingContainer = findViewById(R.id.ly_loading_container);
        // The footer is inflated without a parent and hidden from the start.
        footerErrorView = (TextView) LayoutInflater.from(this).inflate(R.layout.lib_im_shortcut_footer, null).findViewById(R.id.im_tv_shortcut_message_error);
        setFooterVisible(false);

        refreshHelper = new PullRefreshHelper(refreshLayout, listView);
        // Only pull-down refresh is used, so onLoad is never expected to do any work.
        refreshHelper.setLoadMoreEnabled(false);
        refreshHelper.setRefreshListener(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header views, so they are subtracted to index
                // messages. For example, with one header a long-press at position 3 targets
                // messages[2].
                position = position - listView.getHeaderViewsCount();
                final int p = position;
                confirmDelete(p);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - listView.getHeaderViewsCount();
                // The bounds check ignores taps on header or footer rows, which map outside
                // messages.
                if (position >= 0 && position < messages.size()) {
                    returnSelection(messages.get(position));
                }

            }
        });

        this.adapter = new ShortCutMessageAdapter(this, this.messages);
        listView.setAdapter(this.adapter);
        adapter.setItemActionListener(new OnItemActionListener() {
            @Override
            public void onItemEdit(View v, int position) {
                editMessage(position);
            }

            @Override
            public void onItemDelete(View v, int position) {
                confirmDelete(position);
            }
        });

        findViewById(R.id.im_rly_shortcut_message_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addEnabled) {
                    addMessage();
                }
            }
        });

        manageButton = findViewById(R.id.manage);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageMessage();
            }
        });

        // Cached messages appear at once, scrolled to the end, and the server query overwrites
        // them when it answers.
        loadLocalMessages(true);
        fetchMessages(true);
    }

    /**
     * 响应子Activity返回请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any child screen while in manage mode leaves manage mode. The flag flips
        // to false, so the else branch restores the add bar and the 管理 label.
        if (manageMode) {
            manageMode = !manageMode;
            if (manageMode) {
                bottomContainer.setVisibility(View.GONE);
                manageButton.setText("完成");
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                manageButton.setText("管理");
            }
            refreshList(false);
        }

        // An edit reloads the store without scrolling, and an add reloads and scrolls to the end.
        // Any other result, or a cancelled child, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            int type = data.getIntExtra("type", -1);
            if (type == TYPE_EDIT) {
                loadLocalMessages(false);
            } else if (type == TYPE_ADD) {
                loadLocalMessages(true);
            }
        }
    }

    private void setFooterVisible(boolean isError) {
        footerErrorView.setVisibility(isError ? View.VISIBLE : View.GONE);
    }

    private void editMessage(int position) {
        StatsTracker.trackEditShortCut(ShortCutMessageListActivity.this, chatType);
        // The position comes from the adapter and indexes messages directly. The whole message is
        // passed so the edit screen starts from its fields.
        ShortCutMessage msg = messages.get(position);
        Intent intent = new Intent(ShortCutMessageListActivity.this, ShortCutMessageEditActivity.class);
        intent.putExtra("type", TYPE_EDIT);
        intent.putExtra("message_data", msg);
        startActivityForResult(intent, 33);
    }

    /**
     * 点击快捷消息则设置选择结果返回
     */
    private void returnSelection(ShortCutMessage msg) {

        StatsTracker.trackSelectShortCut(ShortCutMessageListActivity.this, chatType);
        EventTracker.getInstance().trackEvent("2101", "au2a3g.d4jcml3g.a9nbivygb9.0");

        // Only the content text goes back to the caller, under the content key, before the screen
        // closes.
        Intent data = new Intent();
        data.putExtra("content", msg.content);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 新增快捷消息
     */
    private void addMessage() {
        StatsTracker.trackAddShortCut(this, chatType);
        Intent intent = new Intent(ShortCutMessageListActivity.this, ShortCutMessageEditActivity.class);
        intent.putExtra("type", TYPE_ADD);
        intent.putExtra("chat_type", chatType);
        startActivityForResult(intent, 33);
    }

    private void deleteMessage(final int position) {
        StatsTracker.trackDeleteShortCut(this, chatType);

        // The message is captured before the request, so the success callback removes that object
        // by reference rather than whatever sits at this position when the response arrives.
        final ShortCutMessage message = messages.get(position);
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showToast((String) getResources().getText(R.string.no_network_error_tip));
        } else {

            IMSessionManager.LoginInfo info = IMSessionManager.getInstance().getCurLoginInfo();
            // Without login info nothing is sent and the loading overlay is never shown.
            if (info == null) {
                logger.d("get logininfo fail");
                return;
            }

            loadingContainer.setVisibility(View.VISIBLE);

            Map<String, String> paras = new HashMap<String, String>();
            paras.put("sid", info.userID);
            paras.put("uss", info.kduss);
            paras.put("uid", String.valueOf(IMSessionManager.getInstance().getCurrentUid()));
            paras.put("id", String.valueOf(message.msgId));


            NetRequest request = new ShortCutRequest(this, ShortCutUrls.getDeleteUrl());
            request.addParams(paras);
            NetClient.execute(request, new ResponseCallback() {
                @Override
                public void onSuccess(NetResponse response, Header[] headers, JSONObject jsonObject) {
                    // The store and the memory list change only after the server confirms. On
                    // failure both keep the message, and a toast asks the user to retry.
                    IMGroupStore.getInstance().deleteShortCutMessage(message);
                    messages.remove(message);
                    ShortCutMessageListActivity.this.setLoadingVisible(false);
                    ShortCutMessageListActivity.this.refreshList(false);
                }

                @Override
                public void onFailure(NetResponse response, Header[] headers, HttpError error) {
                    super.onFailure(response, headers, error);

                    showToast("删除快捷消息失败，请重试");
                    ShortCutMessageListActivity.this.setLoadingVisible(false);
                }
            });

        }
    }

    private void setLoadingVisible(final boolean show) {
        // Posting to the list view runs the visibility change on the UI thread, whichever thread
        // the network callback arrives on.
        listView.post(new Runnable() {
            @Override
            public void run() {
                loadingContainer.setVisibility(show ? View.VISIBLE : View.GONE);

            }
        });
    }

    private void showToast(String message) {
        // Empty text shows nothing. Otherwise the text travels as message 3, so the toast is made
        // on the handler's thread.
        if (!TextUtils.isEmpty(message)) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = message;
            this.handler.sendMessage(msg);
        }
    }

    private void refreshList(boolean scrollToBottom) {
        // Message 1 carries the scroll flag in a bundle. The handler then notifies the adapter,
        // checks manage state and scrolls if asked.
        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putBoolean("scroll_bottom", scrollToBottom);
        msg.setData(bundle);

        this.handler.sendMessage(msg);
    }

    private void stopRefreshing() {
        Message msg = new Message();
        msg.what = 2;

        this.handler.sendMessage(msg);
    }

    private void updateManageState() {

        // Runs after each list refresh. Once the list is empty, manage mode is switched off and
        // the add bar returns, since no row is left to edit or delete.
        if (messages.size() <= 0 && manageMode) {
            manageMode = !manageMode;
            bottomContainer.setVisibility(View.VISIBLE);
            manageButton.setText("管理");
        }
    }

    /**
     * Holds the same list object as the activity, so refilling that list and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private class ShortCutMessageAdapter extends BaseAdapter {
        private Context context;
        private List<ShortCutMessage> messages;
        private OnItemActionListener itemActionListener;

        public ShortCutMessageAdapter(Context context, List<ShortCutMessage> messages) {
            this.context = context;
            this.messages = messages;
        }

        public void setItemActionListener(OnItemActionListener l) {
            itemActionListener = l;
        }

        public List<ShortCutMessage> getMessages() {
            return messages;
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public Object getItem(int i) {
            return this.messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return -1;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ItemViewHolder holder = null;
            // Row views are recycled. A new view caches its child lookups in a holder stored as
            // its tag, so only new views call findViewById.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.lib_im_shortcut_message_item, null);
                holder = new ItemViewHolder();
                holder.contentText = (TextView) view.findViewById(R.id.im_shortcut_message_content);
                holder.rightContainer = view.findViewById(R.id.im_right_shortcut_message_item);
                holder.editText = (TextView) view.findViewById(R.id.im_shortcut_message_edit);
                holder.deleteText = (TextView) view.findViewById(R.id.im_shortcut_message_delete);

                holder.deleteButtonContainer = view.findViewById(R.id.rly_im_shortcut_message_delete);
                holder.editButtonContainer = view.findViewById(R.id.rly_im_shortcut_message_edit);

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            // Click listeners are reattached on every bind because a recycled view may last have
            // shown another row. The captured final position is always the one being bound now.
            holder.editButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemEdit(v, position);
                    }
                }
            });

            holder.deleteButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemDelete(v, position);
                    }
                }
            });

            // Reads the outer manageMode at bind time, so a toggle shows up only after the next
            // notifyDataSetChanged.
            if (manageMode) {
                holder.rightContainer.setVisibility(View.VISIBLE);
            } else {
                holder.rightContainer.setVisibility(View.GONE);
            }

            holder.contentText.setText(messages.get(position).content);

            return view;
        }

        class ItemViewHolder {
            View rightContainer;
            TextView contentText;
            TextView editText;
            TextView deleteText;
            View editButtonContainer;
            View deleteButtonContainer;
        }
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * 1：刷新列表，2：结束下拉刷新，3：显示提示
     */
    private class MessageHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    updateManageState();
                    Bundle bundle = msg.getData();
                    if (bundle != null && bundle.getBoolean("scroll_bottom", false)) {
                        scrollToBottom();
                    }
                    break;
                case 2:
                    refreshHelper.setRefreshing(false);
                    break;
                case 3:
                    String message = (String) msg.obj;
                    Toast.makeText(ShortCutMessageListActivity.this, message, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        fetchMessages(false);
    }

    @Override
    public void onLoad() {
    }

    public void manageMessage() {
        // Does nothing while there are no messages, so manage mode cannot be entered on an empty
        // list. Otherwise each call flips the mode, swaps the bar visibility and button label,
        // then redraws the rows.
        if (adapter == null || adapter.getMessages() == null || adapter.getMessages().size() <= 0) {
            return;
        }
        manageMode = !manageMode;
        if (manageMode) {
            bottomContainer.setVisibility(View.GONE);
            manageButton.setText("完成");
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
            manageButton.setText("管理");
        }

        refreshList(false);
    }

    private void scrollToBottom() {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Selects the position equal to the row count to move the list to its end; with 4
                // messages it asks for position 4.
                listView.setSelection(adapter.getCount());
            }
        });
    }

    private void loadLocalMessages(boolean scrollToBottom) {
        // Replaces the list in place with the stored messages and stops the spinner directly
        // rather than through the handler. Its callers, onCreate and onActivityResult, run on the
        // UI thread.
        messages.clear();
        messages.addAll(IMGroupStore.getInstance().getShortCutMessages());
        refreshHelper.setRefreshing(false);
        refreshList(scrollToBottom);
    }

    private void fetchMessages(final boolean scrollToBottom) {
        IMSessionManager.LoginInfo info = IMSessionManager.getInstance().getCurLoginInfo();
        // Without login info no request is made and the list keeps its current contents.
        if (info == null) {
            return;
        }

        NetRequest request = new ShortCutRequest(this, ShortCutUrls.getQueryUrl());

        long uid = IMSessionManager.getInstance().getCurrentUid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", info.userID);
        params.put("uss", info.kduss);
        params.put("uid", String.valueOf(uid));
        request.addParams(params);

        // Both outcomes stop the spinner first, and only success replaces the list. A failed query
        // therefore leaves the cached messages on screen.
        NetClient.execute(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetResponse response, Header[] headers, JSONObject jsonObject) {
                ShortCutMessageListActivity.this.stopRefreshing();
                ShortCutMessageListActivity.this.parseMessages(jsonObject, scrollToBottom);
            }

            @Override
            public void onFailure(NetResponse response, Header[] headers, HttpError error) {
                super.onFailure(response, headers, error);
                ShortCutMessageListActivity.this.stopRefreshing();
                logger.e("get shortcut message , obtain error code error " + error.toString());
            }
        });
    }

    private void parseMessages(JSONObject response, boolean scrollToBottom) {
        // A missing or non-array result gives an empty list, which then clears the screen and is
        // saved over the store. For example, a result of
        // [{"id":5,"msgData":"hi","uid":7,"isDefault":1}] builds one message with content and
        // msgData "hi", msgId 5, uid 7 and isDefault 1. Absent numeric fields read as 0.
        JSONArray array = response.optJSONArray("result");
        List<ShortCutMessage> messages = new ArrayList<ShortCutMessage>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                ShortCutMessage msg = new ShortCutMessage();
                msg.msgData = msg.content = obj.optString("msgData");
                msg.msgId = obj.optInt("id");
                msg.uid = obj.optLong("uid");
                msg.isDefault = obj.optInt("isDefault");

                messages.add(msg);
            }
        }

        // The parsed list is built locally first, then copied into the shared list in place so the
        // adapter keeps its reference. The same parsed list is saved to the store.
        this.messages.clear();
        this.messages.addAll(messages);
        refreshList(scrollToBottom);
        IMGroupStore.getInstance().saveShortCutMessages(messages);
    }

    /**
     * Endpoints for the quick-reply operations; this class itself calls only the query and delete
     * getters.
     */
    public static class ShortCutUrls {
        public static String getQueryUrl() {
            return IMConstants.BusUrlConstants.getQuickReplyQuery();
        }

        public static String getAddUrl() {
            return IMConstants.BusUrlConstants.getQuickReplyAdd();
        }


        public static String getDeleteUrl() {
            return IMConstants.BusUrlConstants.getQuickReplyDel();
        }

        public static String getUpdateUrl() {
            return IMConstants.BusUrlConstants.getQuickReplyUpdate();
        }
    }

    private void confirmDelete(int position) {
        // The position is fixed when the dialog opens and is looked up in messages only when 确认 is
        // pressed. 取消 just dismisses the dialog.
        final int p = position;
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("要删除这条快捷消息吗？");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage(p);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
