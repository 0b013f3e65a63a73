/*
 * Lists recent contacts together with their sub-account details, newest message first, with
 * pull-to-refresh and paging. requestRecentContent fetches a page using mLastMessageTime as a
 * cursor and updates hasMore and the cursor from the response. It then posts UI work that ends the
 * spinner and merges the page into mDataList through fiterSubAccountContact. A receiver registered
 * in onCreate and removed in onDestroy keeps the list current: a forced conversation change
 * reloads it, a sub-account-to-main broadcast deletes a row, and a new-message broadcast updates
 * or rebuilds a row. Tapping a row opens the chat screen for that contact.
 */
package com.fenvolin.lib.im.ui.subaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.subaccount.SubAccountRecentContactList;
import com.fenvolin.lib.im.ui.costomview.widget.RefreshLoadHelper;
import com.fenvolin.lib.im.ui.customerservice.SubAccountRecentContactAdapter;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 子账号最近联系人列表
 */
public class IMSubAccountRecentContactFragment extends IMInnerBussinessFragment implements RefreshLoadHelper.OnRefreshLoadListener, IPageAlias {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RefreshLoadHelper mRLHelper;
    private List<SubAccountRecentContactList.SubAccountContactBean> mDataList = new ArrayList<>();
    private SubAccountRecentContactAdapter mAdapter;
    /**
     * Paging cursor sent with each request. It is Long.MAX_VALUE after a refresh and is later set
     * from each response.
     */
    private long mLastMessageTime;
    private boolean isHiddenRefresh = false;
    private RelativeLayout mLoadEmptyView;

    /**
     * Whether another page may be loaded. It is read when the loading state is set after each
     * response.
     */
    private boolean hasMore = true;
    private ConversationChangeReceiver mReceiver = new ConversationChangeReceiver();
    /**
     * Number of automatic retries made after an empty incremental page. The limit check is in
     * requestRecentContent.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver covers three actions: new sub-account message, conversation change and
        // sub-account-to-main. It stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter(IMUtils.ActionUtil.getSubAccountNewMessageBroadcastAction(getActivity()));
        intentFilter.addAction(IMUtils.ActionUtil.getConversationChangeAction(getActivity()));
        intentFilter.addAction(IMUtils.ActionUtil.getSubAccountToMainBroadcastAction(getActivity()));
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here, before onActivityCreated calls initData, which needs mRLHelper and
        // mAdapter.
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * 初始化ui
     */
    private void initView(View view) {
        mRefreshLayout = view.findViewById(R.id.im_subaccount_refresh_layout);
        mRecyclerView = view.findViewById(R.id.im_subaccount_recycler_view);
        mRLHelper = new RefreshLoadHelper(mRefreshLayout, mRecyclerView);
        // Loading state 0 is set before any data arrives. refreshSuccess and loadSuccess later set
        // 1 while hasMore is true.
        mRLHelper.setLoading(0);

        mLoadEmptyView = view.findViewById(R.id.im_subaccount_no_message_container);
        if (!isHiddenRefresh) {
            mRLHelper.setEnableRefresh(true);
        } else {
            mRLHelper.setEnableRefresh(false);
        }
        mRLHelper.setOnRefreshLoadListener(this);
        // The adapter receives mDataList itself, so later in-place changes show after
        // notifyDataSetChanged.
        mAdapter = new SubAccountRecentContactAdapter(getActivity(), new SubAccountRecentContactAdapter.CustomerViewHolderCreator(),  mDataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        setItemClickListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Shows the refresh spinner, then requests the first page. refreshSuccess hides the
        // spinner when the response arrives, or when an error other than 19 arrives.
        mRLHelper.setRefreshing(true);
        requestRecentContent(true);
    }

    /**
     * 请求最近联系人列表,加载和刷新都适用
     * @param isRefresh 是否是刷新
     */
    private void requestRecentContent(final boolean isRefresh) {

        // A refresh, or a cursor that is zero or negative, restarts the cursor at Long.MAX_VALUE.
        // A load after that reuses the cursor left by the previous response.
        if (isRefresh || mLastMessageTime <= 0) {
            mLastMessageTime = Long.MAX_VALUE;
        }
        RequestManager.sendThorRequest(HttpRequestFactory.getSubAccountRecentContact(mLastMessageTime), new IRespCallback<SubAccountRecentContactList>() {
            @Override
            public void onSuccess(SubAccountRecentContactList list) {
                // Callbacks that arrive after the activity is gone or finishing are dropped, so no
                // UI is touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ImLog.debug("请求子账号最近联系人成功 ");
                // With isNeedPull and no incrTime, the cursor becomes the time of the last contact
                // in this page; with isNeedPull and incrTime, it becomes incrTime. When incrTime
                // is set but isNeedPull is false, hasMore and the cursor keep their earlier
                // values. A null response, or one with neither flag, ends paging.
                if (list != null && (list.isNeedPull || list.incrTime != null)) {
                    if (list.isNeedPull) {
                        hasMore = true;
                        if (list.incrTime == null) {
                            // This reads the last element, so such a response has to carry at
                            // least one contact with a lastMessage.
                            mLastMessageTime = list.allSubAccountContactList.get(list.allSubAccountContactList.size() - 1).lastMessage.time;
                        } else {
                            mLastMessageTime = IMUtils.convertLong(list.incrTime);
                            // && binds tighter than ||, so paging stops when this page has
                            // contacts or when count exceeds 5. count is never reset, so at most 6
                            // empty retries are made over the fragment's life. Each retry loads
                            // from the cursor supplied by the server.
                            if (list.allSubAccountContactList != null && !list.allSubAccountContactList.isEmpty() && list.allSubAccountContactList.size() != 0 || count > 5) {//拉取到新数据或重试超过上限，则停止拉取数据
                                hasMore = false;
                            } else {
                                count++;
                                // The retry is a second request started before this callback
                                // finishes. This callback still goes on below to end the spinner
                                // and merge its own page.
                                requestRecentContent(false);
                            }
                        }
                    }
                } else {
                    hasMore = false;
                }

                // hasMore is settled for this response by now, so the posted spinner update shows
                // whether more pages remain.
                if (isRefresh) {
                    refreshSuccess();
                } else {
                    loadSuccess();
                }
                // A missing list is merged as empty, so a refresh still clears mDataList and the
                // empty view is updated.
                if (list == null || list.allSubAccountContactList == null) {
                    refreshInUIThread(new ArrayList<>(), isRefresh);
                } else {
                    refreshInUIThread(list.allSubAccountContactList, isRefresh);
                }
            }

            @Override
            public void onError(int errCode, String strMessage) {
                ImLog.debug("请求最近联系人失败 " + strMessage);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Code 19 toasts the server message, or a default when it is empty, and closes the
                // host activity. Other error codes end the refresh or load.
                if (errCode == 19) {//没有权限,关闭当前
                    SystemUtils.runInUIThread(() -> {
                        if (TextUtils.isEmpty(strMessage)) {
                            ToastUtil2.showToast(getActivity(), "尚无操作权限,请联系店主开通");
                        } else {
                            ToastUtil2.showToast(getActivity(), strMessage);
                        }
                        getActivity().finish();
                    });
                } else if (isRefresh) {
                    refreshSuccess();
                } else {
                    loadSuccess();
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 设置item点击监听器
     */
    private void setItemClickListener() {
        // The listener returns false when there is no bean and true once the chat intent has been
        // handed to startActivitySafely.
        mAdapter.setOnItemClickListener((position, bean) -> {
            if (mAdapter == null) {
                return false;
            }
            if (bean == null) {
                return false;
            }
            // The intent carries the contact's uid, real uid and sub-account uid, plus the source
            // fields the chat screen reads.
            Intent skipIntent = new Intent(IMUtils.ActionUtil.getStartChatAction(getActivity()));
            skipIntent.putExtra("key_to_userid", bean.uid);
            skipIntent.putExtra("key_to_real_uid", bean.realUid);
            skipIntent.putExtra("key_sub_user_id", bean.subUid);
            skipIntent.putExtra("key_chat_type", 0);
            skipIntent.putExtra("key_title", "主账户参与子账户聊天");
            skipIntent.putExtra("key_user_source_type", bean.userSourceType);
            skipIntent.putExtra("key_consult_from_source", bean.mConsultSourceFrom);
            skipIntent.putExtra("key_item_click_type", 2);
            AppUtils2.startActivitySafely(getActivity(), skipIntent);
            return true;
        });
    }

    @Override
    public String getTitle() {
        return IMUtils.getAppContext().getResources().getString(R.string.subaccout_recent_contact_title);
    }


    @Override
    public void onResume() {
        // Page visibility is reported to WDUT on each resume and pause.
        WDUT.onPageShow(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        WDUT.onPageHide(this);
        super.onPause();
    }

    @Override
    public String spm() {
        return IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue();
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }

    @Override
    public void createContentView(ViewGroup parent) {
        // Inflates the layout into parent. initView finds its views afterwards in onViewCreated.
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_fragment_subaccount_recent_contact, parent);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through initData, which resets the cursor and replaces the list.
        initData();
    }

    @Override
    public void onLoad() {
        // Paging keeps the cursor set by the last response.
        requestRecentContent(false);
    }

    /**
     * 在主线程更新列表
     */
    private void refreshInUIThread(List<SubAccountRecentContactList.SubAccountContactBean> list, boolean isRefresh) {

        // Runs on the UI thread because mDataList is the adapter's list. A refresh clears it first
        // so the page replaces the old rows, while a load merges the page into them.
        SystemUtils.runInUIThread(() -> {
            if (isRefresh) {
                mDataList.clear();
            }
            fiterSubAccountContact(list);
            mAdapter.notifyDataSetChanged();
            if (!isHiddenRefresh) {
                // Pull-to-refresh stays enabled whatever this response holds.
                mRLHelper.setEnableRefresh(true);
            } else {
                mRLHelper.setEnableRefresh(false);
            }
            checkEmptyDataUIStatus();
        });

    }

    /**
     * 过滤子账号预览列表
     */
    private void fiterSubAccountContact(List<SubAccountRecentContactList.SubAccountContactBean> list) {
        // Null or empty input leaves mDataList unchanged and unsorted.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Matching uses the bean's equals. A bean already present is removed and re-added, so the
        // incoming instance replaces the old one. The whole list is then re-sorted.
        for (SubAccountRecentContactList.SubAccountContactBean bean : list) {
            if (!mDataList.contains(bean)) {
                mDataList.add(bean);
            } else {
                mDataList.remove(bean);
                mDataList.add(bean);
            }
        }
        // Sorts by lastMessage.time, newest first, e.g. times 5, 9, 7 become 9, 7, 5. Equal times
        // keep their relative order because Collections.sort is stable.
        Collections.sort(mDataList, (o1, o2) -> {
            if (o2.lastMessage.time < o1.lastMessage.time) {
                return -1;
            } else if (o2.lastMessage.time > o1.lastMessage.time) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    /**
     * 更新空数据提示页面的ui
     */
    private void checkEmptyDataUIStatus() {
        if (mAdapter == null || getView() == null) {
            return;
        }
        // getDataCount is read after the merge, so the empty view matches the list just shown.
        boolean showTip = mAdapter.getDataCount() == 0;
        if (showTip) {
            mLoadEmptyView.setVisibility(View.VISIBLE);
            mLoadEmptyView.setBackgroundColor(getResources().getColor(R.color.im_background_imageview));

            TextView descTv = mLoadEmptyView.findViewById(R.id.im_tv_subaccount_no_message_desc);
            descTv.setText(getResources().getText(R.string.list_no_message));
        } else {
            mLoadEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载完成回调
     *
     */
    private void loadSuccess() {
        // hasMore is read when the posted block runs, not when it is posted.
        SystemUtils.runInUIThread(() -> mRLHelper.setLoading(hasMore ? 1 : 0));
    }

    /**
     * 刷新完成回调
     *
     */
    private void refreshSuccess() {
        SystemUtils.runInUIThread(() -> {
            mRLHelper.setRefreshing(false);
            mRLHelper.setLoading(hasMore ? 1 : 0);
        });
    }

    /**
     * 接收新消息
     */
    private void receiveNewMessage(long uid, long time, long subUid, String messageContent, String headImg, String name) {
        // The whole update runs on the UI thread, where mDataList is also changed.
        SystemUtils.runInUIThread(() -> {
            SubAccountRecentContactList.SubAccountContactBean existBean = null;
            for (SubAccountRecentContactList.SubAccountContactBean bean : mDataList) {
                // Takes the first row for uid that has a lastMessage and skips rows whose
                // lastMessage is null. A message older than the row's stored time is ignored:
                // stored 100 with incoming 90 returns at once, while incoming 100 or more updates
                // the time and summary in place.
                if (bean != null && bean.uid == uid) {
                    if (bean.lastMessage == null) {
                        continue;
                    }
                    if (bean.lastMessage.time > time) {
                        return;
                    }
                    existBean = bean;
                    bean.lastMessage.time = time;
                    bean.lastMessage.msgSummary = messageContent;
                    break;
                }
            }
            if (existBean != null) {
                // If the same sub-account still owns the chat, the row is updated in place and
                // re-sorted. Otherwise it is replaced by a row rebuilt from the sub-account's
                // contact once the lookup succeeds.
                if (existBean.subUid == subUid) {
                    List<SubAccountRecentContactList.SubAccountContactBean> list = new ArrayList<>();
                    list.add(existBean);
                    fiterSubAccountContact(list);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
            // Reached when no row for uid was found or its subUid differs. Either way a new row is
            // built after the contact lookup.
            onReceiveNewSubAccountMessage(uid, time, subUid, messageContent, headImg, name);
        });
    }

    /**
     * 收到新消息
     */
    private void onReceiveNewSubAccountMessage(long uid, long time, long subUid, String messageContent, String headimg, String name) {
        // The lookup runs asynchronously. If it fails, the existing row is kept.
        IMContactManager.getContact(subUid, 0, new IMContactManager.ILoadContactListener() {
            @Override
            public void onSuccess(IMContact contact) {
                SystemUtils.runInUIThread(() -> {
                    // Every row for uid is removed before the rebuilt row is added, so the uid
                    // ends up with a single row.
                    Iterator<SubAccountRecentContactList.SubAccountContactBean> iterator = mDataList.iterator();
                    while (iterator.hasNext()) {
                        SubAccountRecentContactList.SubAccountContactBean old = iterator.next();
                        if (old != null && old.uid == uid) {
                            iterator.remove();
                        }
                    }
                    SubAccountRecentContactList.SubAccountContactBean bean = new SubAccountRecentContactList.SubAccountContactBean();
                    bean.uid = uid;
                    bean.subUid = subUid;
                    bean.lastMessage = new SubAccountRecentContactList.LastMessage();
                    bean.lastMessage.msgSummary = messageContent;
                    bean.lastMessage.time = time;
                    bean.headImg = headimg;
                    bean.name = name;
                    // subAccountName comes from the looked-up sub-account contact, while the head
                    // image and name come from the broadcast's contact.
                    bean.subAccountName = contact.getName();
                    List<SubAccountRecentContactList.SubAccountContactBean> list = new ArrayList<>();
                    list.add(bean);
                    fiterSubAccountContact(list);
                    mAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * 子账号会话改变广播和子账服账号接受到新消息的广播
     */
    private class ConversationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three registered actions are handled; any other action falls through
            // unhandled.
            if (intent.getAction().equals(IMUtils.ActionUtil.getConversationChangeAction(context))) {
                boolean isForcedUpdate = intent.getBooleanExtra("key_forced_update", false);
                if (isForcedUpdate) {
                    // Only a forced update reloads the list; other conversation changes are
                    // ignored.
                    initData();
                }
            } else if (intent.getAction().equals(IMUtils.ActionUtil.getSubAccountToMainBroadcastAction(context))) {
                long uid = intent.getLongExtra("uid", 0);
                // A missing uid reads as the default 0 and, like any non-positive uid, is ignored.
                if (uid <= 0) {
                    return;
                }
                delete(uid);
            } else if (intent.getAction().equals(IMUtils.ActionUtil.getSubAccountNewMessageBroadcastAction(context))) {//接收到新消息，刷新列表
                long uid = intent.getLongExtra("uid", 0);
                long time = intent.getLongExtra("time", 0);
                long subUid = intent.getLongExtra("subUid", 0);//子账号uid
                String messageContent = intent.getStringExtra("messageContent");
                if (uid <= 0) {
                    return;
                }
                // The head image and display name are read from the local contact for uid, looked
                // up with type 0.
                IMContact contact = IMContactManager.getContact(uid, 0);
                String headUrl = contact.mHeadUrl;
                String name = contact.getName();
                receiveNewMessage(uid, time, subUid, messageContent, headUrl, name);
            }
        }
    }

    /**
     * 删除会话
     */
    private void delete(long uid) {

        SubAccountRecentContactList.SubAccountContactBean bean = null;
        // Only the first row with this uid is removed. With no match, nothing changes and the
        // adapter is not notified.
        for (SubAccountRecentContactList.SubAccountContactBean tmp : mDataList) {
            if (tmp.uid == uid) {
                bean = tmp;
                break;
            }
        }
        if (bean != null) {
            mDataList.remove(bean);
            mAdapter.notifyDataSetChanged();
        }
    }
}
