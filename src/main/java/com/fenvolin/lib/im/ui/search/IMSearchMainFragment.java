/*
 * Drives a search screen that matches the typed text against local contacts and groups and, when a
 * server delay is configured, against chat messages on the server. Each text change stores the
 * trimmed key, runs the local search off the UI thread and schedules a debounced server search
 * through the handler. Both searches fill shared lists, which the UI-thread code shows in three
 * fixed slots per section, with a "more" row that opens the full result screen. The isSearch and
 * isEmpty flags decide whether refreshData shows the result scroll area, the empty page or
 * neither.
 */
package com.fenvolin.lib.im.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 搜索主页：联系人、群聊、聊天记录
 */
public class IMSearchMainFragment extends IMInnerBussinessFragment {

    /**
     * Sets the number of slot views made per section, the cutoff above which a "more" row appears,
     * and how many server messages are kept.
     */
    private static final int MAX_NUM = 3;//每个项的条目数

    private String mSearchKey;
    private View mEmptyView;
    private ScrollView mScrollView;
    private ImageView mEmptyIV;
    private TextView mEmptyTV;

    private ImageView mBackBtn;
    private EditText mSearchET;
    private ImageView mClearBtn;

    private LinearLayout mContactLL;
    private View mContactTopView;
    private TextView mContactTopTV;
    private View mContactMoreView;
    private View[] mContactViews = new View[MAX_NUM];//思想：显示最多3个，若超过3个则显示“更多”

    private LinearLayout mGroupLL;
    private View mGroupTopView;
    private TextView mGroupTopTV;
    private View mGroupMoreView;
    private View[] mGroupViews = new View[MAX_NUM];

    private LinearLayout mMsgLL;
    private View mMsgTopView;
    private TextView mMsgTopTV;
    private View mMsgMoreView;
    private View[] mMsgViews = new View[MAX_NUM];

    /**
     * Copy-on-write lists, because the local search writes them off the UI thread while the
     * UI-thread runnables read them.
     */
    private List<IMSearchManager.SearchBean> mContactList
            = new CopyOnWriteArrayList<>();

    private List<IMSearchManager.SearchBean> mGroupList
            = new CopyOnWriteArrayList<>();

    private List<IMSearchManager.SearchBean> mMsgList
            = new CopyOnWriteArrayList<>();

    /**
     * True only when a finished search left all three lists empty; refreshData reads it to choose
     * between the result area and the empty page.
     */
    private boolean isEmpty = false;
    private boolean isSearch = false;//有搜索词时才显示结果区域或空页面

    /**
     * Time in milliseconds of the last call to handleSearch, used to tell fast typing from a
     * pause.
     */
    private long mSearchTime = 0;
    /**
     * Taken from IMClientConfManager.EnterConfig.openSearchMsg and used as the server search delay
     * in milliseconds; zero turns off the server message search and lets searchDB refresh the page
     * itself.
     */
    private long mSearchDelayed = 0;
    private int MSG_SEARCH = 100;
    /**
     * Uses the no-argument Handler constructor, so it runs on the Looper of the thread that builds
     * the fragment; handleSearch posts MSG_SEARCH to it.
     */
    Handler mSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                // Drops any other pending MSG_SEARCH, so one burst of typing leads to one server
                // request.
                removeMessages(MSG_SEARCH);
                searchFromServer();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void createContentView(ViewGroup container) {
        LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_search_main_fragment, container);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(final View view){
        mSearchDelayed = IMClientConfManager.EnterConfig.openSearchMsg;
        mScrollView = view.findViewById(R.id.im_id_search_scroll_view);
        mEmptyView = view.findViewById(R.id.im_id_search_empty_rly);
        mEmptyIV = view.findViewById(R.id.im_id_search_empty_iv);
        mEmptyTV = view.findViewById(R.id.im_id_search_empty_tv);
        // Zero means no custom icon, so the layout's default image stays.
        if (IMChatConfig.mSearchEmptyIcon != 0){
            mEmptyIV.setImageResource(IMChatConfig.mSearchEmptyIcon);
        }
        if (!TextUtils.isEmpty(IMChatConfig.mSearchEmptyTip)){
            mEmptyTV.setText(IMChatConfig.mSearchEmptyTip);
        }
        mSearchET = view.findViewById(R.id.im_id_search_top_bar_et);
        mBackBtn = view.findViewById(R.id.im_id_search_top_bar_back_btn);
        mClearBtn = view.findViewById(R.id.im_id_search_top_bar_clear_btn);

        mContactLL = view.findViewById(R.id.im_id_search_main_contact_ll);
        mContactTopView = mContactLL.findViewById(R.id.im_id_search_main_contact_header);
        mContactTopTV = mContactTopView.findViewById(R.id.im_id_search_header_tv);
        mContactTopTV.setText("联系人");

        mGroupLL = view.findViewById(R.id.im_id_search_main_group_ll);
        mGroupTopView = mGroupLL.findViewById(R.id.im_id_search_main_group_header);
        mGroupTopTV = mGroupTopView.findViewById(R.id.im_id_search_header_tv);
        mGroupTopTV.setText("群聊");

        mMsgLL = view.findViewById(R.id.im_id_search_main_msg_ll);
        mMsgTopView = mMsgLL.findViewById(R.id.im_id_search_main_msg_header);
        mMsgTopTV = mMsgTopView.findViewById(R.id.im_id_search_header_tv);
        mMsgTopTV.setText("聊天记录");
        readyItemViews();

        initScrollListener();

        // The hint names chat records only when the server message search is on, matching the
        // check in handleSearch.
        if (IMClientConfManager.EnterConfig.openSearchMsg == 0){
            mSearchET.setHint("搜索联系人 / 群");
        }else{
            mSearchET.setHint("搜索联系人 / 群 / 聊天记录");
        }
        mSearchET.requestFocus();
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The key is trimmed, so input made only of spaces counts as empty and resets the
                // page.
                mSearchKey = s.toString().trim();
                if (!TextUtils.isEmpty(mSearchKey)) {
                    isSearch = true;
                    // The local search runs at once on every change; handleSearch only schedules
                    // the server search and returns at once when the delay is zero.
                    searchDB();
                    handleSearch();
                } else {
                    // With no key, both flags are reset so refreshData hides both the result area
                    // and the empty page.
                    isSearch = false;
                    isEmpty = false;
                    refreshData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //返回按钮
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();
            }
        });
        //清除按钮
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty fires onTextChanged, which resets the page through its
                // empty-key branch.
                mSearchKey = "";
                mSearchET.setText(mSearchKey);
            }
        });

        if (mSearchET != null) {
            // The keyboard is shown 200 ms later, after requestFocus, and only if the fragment is
            // still attached by then.
            mSearchET.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchET, 0);
                    }
                }
            }, 200);
        }
    }

    @SuppressLint("NewApi")
    private void initScrollListener() {
        // View.setOnScrollChangeListener exists only from API 23; older devices use the view
        // tree's scroll callback instead. Either way, scrolling the results hides the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    hideKeyboard();
                }
            });
        } else {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    hideKeyboard();
                }
            });
        }
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes any pending delayed search, so no server request starts after the fragment is
        // destroyed.
        mSearchHandler.removeMessages(MSG_SEARCH);
        super.onDestroy();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(){

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Nothing to do when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }

        // The window token of the focused view is needed to hide the keyboard; without a focused
        // view the call is skipped.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * 主要是准备views
     */
    private void readyItemViews(){

        // Each section gets MAX_NUM result slots followed by its "more" row; the slots stay in the
        // layout and are only shown or hidden later. The argument to createMoreItem and goSearch
        // (0 contacts, 1 groups, 2 chat records) picks the section.
        for(int i=0; i<MAX_NUM; i++){
            View v = createItem();
            mContactLL.addView(v);
            mContactViews[i] = v;
        }
        mContactMoreView = createMoreItem(0);
        mContactLL.addView(mContactMoreView);

        for(int i=0; i<MAX_NUM; i++){
            View v = createItem();
            mGroupLL.addView(v);
            mGroupViews[i] = v;
        }
        mGroupMoreView = createMoreItem(1);
        mGroupLL.addView(mGroupMoreView);

        for(int i=0; i<MAX_NUM; i++){
            View v = createItem();
            mMsgLL.addView(v);
            mMsgViews[i] = v;
        }
        mMsgMoreView = createMoreItem(2);
        mMsgLL.addView(mMsgMoreView);

        // Sections start hidden and become visible only when their list has items.
        mContactLL.setVisibility(View.GONE);
        mGroupLL.setVisibility(View.GONE);
        mMsgLL.setVisibility(View.GONE);

        mContactMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch(0);
            }
        });
        mGroupMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch(1);
            }
        });
        mMsgMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch(2);
            }
        });
    }

    /**
     * 点击更多
     * @param type 0：联系人，1：群，2：聊天记录
     */
    private void goSearch(int type){

        // A type outside 0 to 2 sends the report without an im_type entry.
        Map<String,String> extParams = new HashMap<>();
        if (type == 0) {
            extParams.put("im_type", "联系人");
        }else if (type == 1) {
            extParams.put("im_type", "群聊");
        }else if (type == 2) {
            extParams.put("im_type", "聊天记录");
        }
        IMReportManager.getInstance().simpleReportWithoutPage(
                IMReportManager.getInstance().getClickEventID(),
                "a68b3f.search.2.1", extParams);

        // Passes the current text of the field, not the trimmed mSearchKey, to the full result
        // screen.
        Intent i = new Intent(getActivity(), IMSearchResultActivity.class);
        i.putExtra("search_key", mSearchET.getText().toString());
        i.putExtra("search_type", type);
        AppUtils2.startActivitySafely(getActivity(), i);
    }

    /**
     * 先查本地db
     */
    private void searchDB(){

        // The work is handed to AppUtils2.executePacket, and the views are updated later in a
        // runnable passed to SystemUtils.runInUIThread.
        AppUtils2.executePacket(new Runnable() {
            @Override
            public void run() {

                //step1 searchWithDB
                boolean contactHasMore = false;
                boolean groupHasMore = false;
                // Reads the key once per query call; a key typed after this task started may
                // already be in mSearchKey.
                isEmpty = false;
                final List<IMSearchManager.SearchBean> contactResult = IMSearchManager.searchSingle(mSearchKey);//全部结果
                final List<IMSearchManager.SearchBean> groupResult = IMSearchManager.searchGroup(mSearchKey);//全部结果
                // "More" depends on the full result size, but copyData keeps only the first three;
                // for example, 5 contacts store 3 items and show the "more" row.
                if(contactResult.size() > MAX_NUM){
                    contactHasMore = true;
                }
                if(groupResult.size() > MAX_NUM){
                    groupHasMore = true;
                }
                // The lists are replaced, not merged, so results for an older key never mix with
                // the new ones.
                mContactList.clear();
                mContactList.addAll(copyData(contactResult));
                mGroupList.clear();
                mGroupList.addAll(copyData(groupResult));

                Map<String,String> extParams = new HashMap<>();
                extParams.put("contact_count", ""+contactResult.size());
                extParams.put("group_count", ""+groupResult.size());
                extParams.put("search_key", mSearchKey);
                IMReportManager.getInstance().simpleReportWithoutPage(
                        IMReportManager.getInstance().getClickEventID(),
                        "a68b3f.search_result.search.0", extParams);

                final boolean finalContactHasMore = contactHasMore;
                final boolean finalGroupHasMore = groupHasMore;
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {

                        // The UI runnable returns early if the activity is gone or finishing,
                        // because the views may no longer be shown.
                        if(getActivity() == null || getActivity().isFinishing()){
                            return;
                        }

                        //非空判断
                        if(mContactList.isEmpty() && mGroupList.isEmpty() && mMsgList.isEmpty()){
                            isEmpty = true;
                        }else{
                            isEmpty = false;
                        }

                        // Chat records still come from the last server search, so isEmpty counts
                        // them too. With a server delay, the page switch waits for refreshMsgUI
                        // instead.
                        if (mSearchDelayed == 0) {
                            refreshData();
                        }

                        // A section is shown only when its list has items, even while isEmpty is
                        // true.
                        mContactLL.setVisibility(mContactList.size()>0?View.VISIBLE: View.GONE);
                        mGroupLL.setVisibility(mGroupList.size()>0?View.VISIBLE: View.GONE);

                        // All slots are hidden and their listeners dropped first, so a shorter
                        // result doesn't leave items from the last key visible or clickable.
                        clearView(mContactViews);
                        clearView(mGroupViews);
                        // When everything is empty the slots stay hidden and the "more" rows keep
                        // their last state.
                        if(isEmpty){
                            return;
                        }

                        //联系人展示
                        for(int i=0; i<mContactList.size() && i<mContactViews.length; i++){
                            IMSearchManager.SearchBean contact = mContactList.get(i);
                            View v = mContactViews[i];
                            v.setVisibility(View.VISIBLE);
                            buildItemViewWithData(v, contact);
                            bindOnclickListener(v, contact);
                        }
                        // The flag comes from the full local result, which is kept in a final copy
                        // so the UI runnable can read it.
                        if(finalContactHasMore){
                            mContactMoreView.setVisibility(View.VISIBLE);
                        }else{
                            mContactMoreView.setVisibility(View.GONE);
                        }

                        //群展示
                        for(int i=0; i<mGroupList.size() && i<mGroupViews.length; i++){
                            IMSearchManager.SearchBean group = mGroupList.get(i);
                            View v = mGroupViews[i];
                            v.setVisibility(View.VISIBLE);
                            buildItemViewWithData(v, group);
                            bindOnclickListener(v, group);
                        }
                        if(finalGroupHasMore){
                            mGroupMoreView.setVisibility(View.VISIBLE);
                        }else{
                            mGroupMoreView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * When a server search delay is set, this is the only place on the search path that calls
     * refreshData, so the scroll area and the empty page switch only once a server result or error
     * has arrived.
     */
    private void refreshMsgUI(final boolean msgHasMore){

        // Same pattern as the UI step of searchDB, applied to the chat record section.
        SystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {

                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }

                // Recomputed here because the local search may have changed the contact and group
                // lists since searchDB last ran its check.
                if(mContactList.isEmpty() && mGroupList.isEmpty() && mMsgList.isEmpty()){
                    isEmpty = true;
                }else{
                    isEmpty = false;
                }

                refreshData();

                // The message section follows mMsgList alone, whatever the state of the other two
                // sections.
                mMsgLL.setVisibility(mMsgList.size()>0?View.VISIBLE: View.GONE);

                clearView(mMsgViews);
                if(isEmpty){
                    return;
                }

                //msg展示
                for(int i=0; i<mMsgList.size() && i<mMsgViews.length; i++){
                    IMSearchManager.SearchBean msg = mMsgList.get(i);
                    View v = mMsgViews[i];
                    v.setVisibility(View.VISIBLE);
                    buildItemViewWithData(v, msg);
                    bindOnclickListener(v, msg);
                }
                if(msgHasMore){
                    mMsgMoreView.setVisibility(View.VISIBLE);
                }else{
                    mMsgMoreView.setVisibility(View.GONE);
                }
            }
        });
    }

    //输入过快时推迟服务端搜索
    private void handleSearch(){

    	// A zero delay turns off the server search, so mMsgList is never filled from the server.
    	if (mSearchDelayed == 0){
    		return;
    	}

        long now = System.currentTimeMillis();
        // Example with a 500 ms delay: keys at 0, 200 and 400 ms each cancel the pending request
        // and post a new one, so one search runs at 900 ms. After a longer pause the old message
        // has already fired, so there is nothing to remove.
        if(now - mSearchTime < mSearchDelayed){
            ImLog.debug("-lz- search -1- ");
            mSearchHandler.removeMessages(MSG_SEARCH);
        }else{
            ImLog.debug("-lz- search -2- ");
        }
        // The server search always waits the full delay after the latest key press.
        mSearchHandler.sendEmptyMessageDelayed(MSG_SEARCH, mSearchDelayed);
        mSearchTime = now;
    }

    //从网络端获取聊天记录
    private void searchFromServer() {

        // By the time the delayed message fires the key may have been cleared, so no request is
        // sent.
        if(TextUtils.isEmpty(mSearchKey)){
            return;
        }

        // The numbers 1 and 4 are passed to searchMessage unchanged; the result is cast to a list
        // of SearchBean.
        IMSearchManager.searchMessage(1, 4, mSearchKey, new NetworkCallbackFactory.AbsRespDefaultCallback() {
            @Override
            public void onSuccess(Object object) {

                List<IMSearchManager.SearchBean> lst = (List<IMSearchManager.SearchBean>) object;
                boolean hasMore = false;
                // Example: 4 messages back give hasMore true, 3 kept; 2 back give hasMore false,
                // both kept.
                if(lst.size() >MAX_NUM){
                    hasMore = true;
                }
                int endIdx = MAX_NUM;
                if(lst.size()<=MAX_NUM){
                    endIdx = lst.size();
                }
                // The list is replaced off the UI thread and then shown through refreshMsgUI,
                // which checks the activity before touching views.
                mMsgList.clear();
                for(int i=0; i<endIdx; i++){
                    mMsgList.add(lst.get(i));
                }
                //界面展示
                refreshMsgUI(hasMore);
            }

            @Override
            public void onError(int errorCode, String tip) {

                // On error the chat record list is cleared and the section refreshed with no
                // "more" row, but only while the activity is alive.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                //出错时清空聊天记录
                mMsgList.clear();
                //界面展示
                refreshMsgUI(false);
            }
        });
    }

    /**
     * Each click sends a report and opens the chat for the item; the listener is set again each
     * time a slot gets new data and removed by clearView.
     */
    private void bindOnclickListener(View v, final IMSearchManager.SearchBean item){

        if(v == null){
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A hitType of 7 is reported with code 2, a group chat with code 1, anything else
                // with code 0, the same numbers goSearch uses for its sections.
                if (item.hitType == 7) {
                    IMSearchManager.report(2, "a68b3f.search.1.0");
                }else if(item.isGroupChat){
                    IMSearchManager.report(1, "a68b3f.search.1.0");
                }else{
                    IMSearchManager.report(0, "a68b3f.search.1.0");
                }

                IMSearchManager.goToChatPage(getActivity(), item);
            }
        });
    }

    /**
     * Null slots are skipped, so this can run on an array that was never filled.
     */
    private void clearView(View[] views){
        for(int i=0; i<views.length; i++){
            View v = views[i];
            if(v == null){
                continue;
            }
            v.setVisibility(View.GONE);
            v.setOnClickListener(null);
        }
    }

    /**
     * Nothing is changed once the activity is gone or finishing.
     */
    private void refreshData(){
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        // The scroll area shows only for a non-empty search and the empty page only for an empty
        // one; with no key, both are hidden.
        mScrollView.setVisibility((isEmpty||!isSearch)?View.GONE: View.VISIBLE);
        mEmptyView.setVisibility((!isEmpty||!isSearch)?View.GONE: View.VISIBLE);

        // A configured empty tip set in init takes priority; otherwise the text names the current
        // key.
        if(isEmpty && !TextUtils.isEmpty(mSearchKey) && TextUtils.isEmpty(IMChatConfig.mSearchEmptyTip)){
            String tip = String.format("找不到任何与“%s”匹配的内容", mSearchKey);
            mEmptyTV.setText(tip);
        }
    }

    //最多展示三个item
    private List<IMSearchManager.SearchBean> copyData(List<IMSearchManager.SearchBean> src) {

        // Copies at most the first three items: the loop stops after index 2. An empty source
        // gives an empty list.
        List<IMSearchManager.SearchBean> des = new ArrayList<>();
        for(int i=0; i<src.size(); i++){
            des.add(src.get(i));
            // Index 2 is the third item, matching MAX_NUM.
            if(i==2){
                break;
            }
        }
        return des;
    }

    /**
     * Fills the slot through IMSearchManager and sends an item report each time it is bound, apart
     * from the click report. It returns null without binding when the activity is gone, but
     * callers ignore the result.
     */
    private View buildItemViewWithData(View itemView, IMSearchManager.SearchBean item){

        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }

        //items 绑定数据
        IMSearchManager.ItemViewBean viewBean = IMSearchManager.ItemViewBean.create(getActivity(), itemView);
        IMSearchManager.fillDataWithItemView(viewBean, item, getActivity());

        //上报
        if (item.hitType == 7) {
            IMSearchManager.report(2, "a68b3f.search.1.0");
        }else if (item.isGroupChat) {
            IMSearchManager.report(1, "a68b3f.search.1.0");
        } else {
            IMSearchManager.report(0, "a68b3f.search.1.0");
        }

        return itemView;
    }

    //创建一个搜索条目
    private View createItem(){
        // Inflated with no parent, so the caller adds the view itself in readyItemViews.
        return LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_search_result_item, null);
    }

    //创建“查看更多”条目
    private View createMoreItem(int type){
        // The type picks the label: 0 contacts, 1 group chats, 2 chat records; any other value
        // keeps the layout's text.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.lib_im_search_more_item, null);
        TextView tx = itemView.findViewById(R.id.im_id_search_contact_more_user);
        if(type == 0){
            tx.setText("查看更多联系人");
        }else if(type == 1){
            tx.setText("查看更多群聊");
        }else if(type == 2){
            tx.setText("查看更多聊天记录");
        }
        return itemView;
    }
}
