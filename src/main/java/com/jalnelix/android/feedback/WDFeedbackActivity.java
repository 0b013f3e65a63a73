/*
 * Shows a chat-style feedback conversation. It fetches the first page of feedback items from the
 * feedback API, fetches further pages on a pull-to-refresh gesture, and posts messages typed into
 * the input box. Both query paths share queryRequest and hasMore, and the later-page path reads
 * the serverTime that the first load records. The replyId taken from the last item of the first
 * page is attached to every message sent. Touch events pass through keyboard hiding and then a
 * swipe-back helper, which is built with this activity as its ISwipeBack.
 */
package com.jalnelix.android.feedback;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.feedback.util.FeedbackProcessor;
import com.jalnelix.android.feedback.thor.model.CreateFeedbackRequest;
import com.jalnelix.android.feedback.thor.model.CreateFeedbackResponse;
import com.jalnelix.android.feedback.thor.model.FeedbackItem;
import com.jalnelix.android.feedback.thor.model.QueryFeedbackRequest;
import com.jalnelix.android.feedback.thor.model.QueryFeedbackResponse;
import com.jalnelix.android.feedback.view.FeedbackAdapter;
import com.jalnelix.android.feedback.view.WDEmptyRecyclerView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the send button only, and ISwipeBack so the swipe helper can
 * query and forward touch events.
 */
public class WDFeedbackActivity extends AppCompatActivity implements View.OnClickListener, ISwipeBack {

    //列表
    private WDEmptyRecyclerView emptyRecyclerView;
    //信息列表
    private ArrayList<FeedbackItem> items = new ArrayList<>();
    //适配器
    private FeedbackAdapter adapter;
    //输入框
    private EditText inputEditor;
    //发送按钮
    private Button sendButton;
    //刷新控件
    private SwipeRefreshLayout refreshLayout;
    //顶部栏
    private Toolbar toolbar;
    //顶部栏图片
    private WdImageView headerLogo;
    //顶部栏标题
    private TextView headerTitle;
    //顶部栏描述
    private TextView headerDesc;
    //列表在屏幕上的区域
    private Rect listBounds = new Rect();
    //查询请求
    private QueryFeedbackRequest queryRequest = new QueryFeedbackRequest();
    //是否有更多数据
    private boolean hasMore = false;
    //回复ID
    private long replyId = 0;
    //拉取列表的服务端时间
    private String serverTime = null;
    //滑动帮助类
    private SwipeWindowHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdfeedback_main);
        initViews();
        loadFeedback();
        // Created last in onCreate. dispatchTouchEvent and onDestroy use it without a null check,
        // and both run only after onCreate has returned.
        swipeBackHelper = new SwipeWindowHelper(this, this);
    }

    /**
     * 拉取第一页反馈列表
     */
    private void loadFeedback() {
        // Cleared first so that a pull gesture during the initial load shows the no-more toast
        // instead of asking for a later page before serverTime is known.
        hasMore = false;
        // Posted so the spinner is switched on from the message queue once the view is attached,
        // rather than during onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The query itself starts 1000 ms after the spinner appears.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedbackManager.getInstance().getApi().queryFeedback(queryRequest, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus status, Object o) {
                        handleResponse(status, (QueryFeedbackResponse) o);
                    }

                    // The local items list shadows the items field; the adapter receives this
                    // response list, not the field.
                    public void handleResponse(ThorStatus status, QueryFeedbackResponse response) {
                        emptyRecyclerView.setShowEmpty(false);
                        if (response != null) {
                            // Read before the size check, so an empty page still updates whether
                            // more pages exist.
                            hasMore = response.nextPage;
                            List<FeedbackItem> items = response.items;
                            FeedbackProcessor.process(items);
                            if (items != null && items.size() > 0) {
                                // The last item of the page gives the id new messages reply to. If
                                // it has replyId 0 and feedbackId 57, replyId becomes 57.
                                replyId = items.get(items.size() - 1).replyId;
                                if (replyId == 0) {
                                    replyId = items.get(items.size() - 1).feedbackId;
                                }
                                serverTime = response.serverTime;
                                // The welcome item goes at index 0 only when the server reports no
                                // further page, so it sits above the oldest message.
                                if (!hasMore) {
                                    items.add(0, createWelcomeItem());
                                }
                                adapter.setItems(items);
                                // Jumps to the last row so the conversation opens at its end.
                                emptyRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                refreshLayout.setRefreshing(false);
                            } else {
                                // For an empty page, only the welcome item is handed to the
                                // adapter, and replyId and serverTime keep their earlier values.
                                adapter.showItem(createWelcomeItem());
                            }
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        refreshLayout.setRefreshing(false);
                        // Showing the empty view makes it clickable, and its listener in initViews
                        // retries this first-page load.
                        emptyRecyclerView.setShowEmpty(true);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }, 1000);

    }

    /**
     * 拉取下一页反馈
     */
    private void refreshFeedback() {
        // hasMore is false before any successful load and after the last page. The spinner the
        // gesture started is stopped here.
        if (!hasMore) {
            Toast.makeText(WDFeedbackActivity.this, R.string.wdfeedback_tip_none, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        // Later pages are queried with the server time recorded by the first load. A failed
        // request steps pageNumber back so the same page is asked for again.
        queryRequest.time = serverTime;
        queryRequest.pageNumber++;
        FeedbackManager.getInstance().getApi().queryFeedback(queryRequest, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object o) {
                handleResponse(status, (QueryFeedbackResponse) o);
            }

            // Handled like the first page, but the items go through insertItems, and replyId and
            // serverTime are left unchanged.
            public void handleResponse(ThorStatus status, QueryFeedbackResponse response) {
                emptyRecyclerView.setShowEmpty(false);
                if (response != null) {
                    hasMore = response.nextPage;
                    List<FeedbackItem> items = response.items;
                    FeedbackProcessor.process(items);
                    if (items != null && items.size() > 0) {
                        // The last page also carries the welcome item at its start.
                        if (!hasMore) {
                            items.add(0, createWelcomeItem());
                        }
                        adapter.insertItems(items);
                        refreshLayout.setRefreshing(false);
                    }
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(ThorException e) {
                queryRequest.pageNumber--;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 生成欢迎语的FeedbackItem
     *
     * @return 欢迎语的FeedbackItem
     */
    FeedbackItem createWelcomeItem() {
        // Built on the device and only handed to the adapter. Just roleType and content are set;
        // other fields keep their FeedbackItem defaults.
        FeedbackItem item = new FeedbackItem();
        item.roleType = 1;
        // The manager's welcome message is turned into a plain String with toString.
        item.content = (FeedbackManager.getInstance().getWelcomeMessage(getApplicationContext()).toString());
        return item;
    }

    /**
     * 初始化
     */
    private void initViews() {
        //ToolBar
        toolbar = findViewById(R.id.wdfeedback_toolbar);
        // The toolbar becomes the action bar with an up arrow and no title, and its navigation
        // click closes the activity.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //刷新器
        refreshLayout = findViewById(R.id.wdfeedback_refresh);
        // Spinner colours come from FeedbackManager, so the host app can restyle them.
        refreshLayout.setColorSchemeResources(FeedbackManager.getInstance().getColorSchemeResources());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeedback();
            }
        });
        //列表
        emptyRecyclerView = findViewById(R.id.wdfeedback_list);
        //空
        View emptyView = findViewById(R.id.wdfeedback_empty_container);
        //点击空视图重新加载
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the reload while a load is already showing the spinner, so repeated taps
                // do not start parallel first-page queries.
                if (!refreshLayout.isRefreshing()) {
                    loadFeedback();
                }
            }
        });
        //设置空
        emptyRecyclerView.setEmptyView(emptyView);
        //适配器
        adapter = new FeedbackAdapter();
        // The adapter starts with the empty field list; data arrives later through setItems,
        // insertItems, showItem and appendItem.
        adapter.setItems(items);
        //设置适配器
        emptyRecyclerView.setAdapter(adapter);
        //设置动画效果
        emptyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置垂直布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        emptyRecyclerView.setLayoutManager(layoutManager);
        //设置监听
        emptyRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //如果布局变化,可能是键盘弹出了
                if (bottom < oldBottom) {
                    // A smaller bottom edge, for example 1800 shrinking to 1100 when the keyboard
                    // opens, schedules a scroll to the last row 100 ms later, after the new layout
                    // has settled.
                    emptyRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emptyRecyclerView.scrollToPosition(emptyRecyclerView.getAdapter().getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });
        //设置固定大小优化
        emptyRecyclerView.setHasFixedSize(true);
        //发送按钮
        sendButton = findViewById(R.id.wdfeedback_send);
        sendButton.setOnClickListener(this);
        //发送框
        inputEditor = findViewById(R.id.wdfeedback_editor);
        //头部
        if (FeedbackManager.getInstance().isShowHeader()) {
            //头部图片
            headerLogo = findViewById(R.id.wdfeedback_header_logo);
            // A logo id of -1 means none was configured, and the manager's default logo is shown
            // instead.
            headerLogo.showImgWithResId((FeedbackManager.getInstance().getLogoResId() != -1) ? FeedbackManager.getInstance().getLogoResId() : FeedbackManager.getInstance().getDefaultLogoResId(this));
            //标题
            headerTitle = findViewById(R.id.wdfeedback_header_title);
            headerTitle.setText(FeedbackManager.getInstance().getHeaderTitle(this));
            //描述
            headerDesc = findViewById(R.id.wdfeedback_header_desc);
            headerDesc.setText(FeedbackManager.getInstance().getHeaderDesc(getApplicationContext()));
        } else {
            // With the header disabled, its container is removed from layout and the header fields
            // stay null.
            findViewById(R.id.wdfeedback_header).setVisibility(View.GONE);
        }
    }

    /**
     * 按钮点击
     *
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wdfeedback_send) {
            String text = inputEditor.getText().toString();
            // The box is cleared before validation, so an empty or easter-egg input is dropped as
            // well. A string of spaces is not empty to TextUtils.isEmpty and is sent.
            inputEditor.setText("");
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(WDFeedbackActivity.this, R.string.wdfeedback_tip_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // When the handler consumes the text, a fixed toast is shown and nothing is sent.
            if (FeedbackManager.getInstance().getEasterEggHandler() != null && FeedbackManager.getInstance().getEasterEggHandler().handle(text)) {
                Toast.makeText(getApplicationContext(), "不小心触发了一个彩蛋~", Toast.LENGTH_SHORT).show();
                return;
            }
            final CreateFeedbackRequest request = new CreateFeedbackRequest();
            request.content = text;
            // Stays 0 if no first page with items has loaded yet.
            request.replyId = replyId;
            FeedbackManager.getInstance().getApi().createFeedback(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus status, Object o) {
                    handleResponse(status, (CreateFeedbackResponse) o);
                }

                // A null response, a false result and a missing item all end in onFailure(null),
                // which shows the same failure toast; the exception argument is not read.
                public void handleResponse(ThorStatus status, CreateFeedbackResponse response) {
                    if (response != null) {
                        if (response.result) {
                            FeedbackItem feedbackDO = response.feedbackDO;
                            if (feedbackDO != null) {
                                FeedbackProcessor.process(feedbackDO);
                                // The created item is processed like loaded items, added after
                                // them, and the list scrolls to it.
                                adapter.appendItem(feedbackDO);
                                emptyRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            } else {
                                onFailure(null);
                            }
                        } else {
                            onFailure(null);
                        }
                    } else {
                        onFailure(null);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    Toast.makeText(WDFeedbackActivity.this, R.string.wdfeedback_tip_fail, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer index, so a second finger's down is not ACTION_DOWN.
        int action = MotionEventCompat.getActionMasked(ev);
        int[] location = new int[2];
        emptyRecyclerView.getLocationOnScreen(location);
        // The list's screen rectangle is recomputed on every event, because its position and size
        // change when the keyboard opens or closes.
        listBounds.left = location[0];
        listBounds.top = location[1];
        listBounds.right = location[0] + emptyRecyclerView.getWidth();
        listBounds.bottom = location[1] + emptyRecyclerView.getHeight();
        int xx = (int) ev.getX();
        int yy = (int) ev.getY();
        // Only a press that starts inside the list hides the keyboard; moves and releases never
        // do.
        if (action == MotionEvent.ACTION_DOWN) {
            if (listBounds.contains(xx, yy)) {
                hideKeyboard(emptyRecyclerView.getWindowToken());
            }
        }
        // The swipe-back helper sees every event. When it claims an event, true is returned
        // without the super call, so the page does not get it.
        return swipeBackHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏键盘
     *
     * @param token 窗口令牌
     */
    private void hideKeyboard(IBinder token) {
        // The token is null while the list is not attached to a window, and no hide is attempted
        // then.
        if (token != null) {
            try {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS leaves open a keyboard the user opened explicitly. Any exception
                // from the service lookup or the call is printed and swallowed.
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the activity's own teardown.
        swipeBackHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Calls the platform dispatch directly, skipping this class's override, so events
        // forwarded here neither hide the keyboard nor reach the swipe helper again.
        super.dispatchTouchEvent(event);
    }

    @Override
    public boolean supportSlideBack() {
        // Swipe-back is enabled in every state.
        return true;
    }
}
