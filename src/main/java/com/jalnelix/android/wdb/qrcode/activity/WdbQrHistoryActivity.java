/*
 * Shows the stored scan history in a recycler view with pull-to-refresh turned off, or an
 * empty-state layout when there is none. History is read from QrHistoryCacheCenter once, in
 * onCreate. The title bar's delete icon asks for confirmation and then clears both the store and
 * the adapter's list. Each row shows a label, the raw result, a relative time and an icon chosen
 * by dataType. Tapping a row with dataType 1 opens it as a navigation URI, and tapping one with
 * dataType 0 offers a copy dialog. finish and the start-activity overrides report to
 * ActivityStore.
 */
package com.jalnelix.android.wdb.qrcode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.qrcode.R;
import com.jalnelix.android.wdb.qrcode.cache.QrHistoryCacheCenter;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WdbQrHistoryActivity extends DefaultActivity {
    public CommonTitlebar commonTitlebar;
    public WdRecyclerView mRecyclerView;
    private HistoryAdapter adapter;
    private View noDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_qrcode_activity_qrhistory_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        commonTitlebar = findViewById(R.id.titlebar);

        // The dialog opens only when an adapter exists and holds rows; the adapter stays null when
        // history was empty at load.
        commonTitlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_qrcode_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() != 0) {

                    CommonDialog.newInstance()
                            .setTitleText("")
                            .setBodyText("确认清空历史吗")
                            .setLeftButtonText("取消")
                            .setCommonButtonText("确定")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The stored history and the adapter's backing list are
                                    // cleared together, and the adapter is notified, so the list
                                    // and the store stay in step before the empty state is shown.
                                    QrHistoryCacheCenter.clearHistory(WdbQrHistoryActivity.this);
                                    adapter.getData().clear();
                                    adapter.notifyDataSetChanged();
                                    showNoDataLayout();
                                    WDUT.commitClickEvent("qr_clear_cache");
                                }
                            })
                            .showDialog(WdbQrHistoryActivity.this);
                }

            }
        });
        // loadHistory runs only from onCreate, so scans saved while this screen sits in the back
        // stack appear only when it is created again.
        mRecyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);

        noDataLayout = findViewById(R.id.no_date_layout);

        loadHistory();
    }

    private void loadHistory() {
        QrHistoryCacheCenter.QrCacheData historyData = QrHistoryCacheCenter.getHistory(this);

        // A null result, a null list and an empty list all lead to the empty state, and no adapter
        // is set.
        if (historyData == null || historyData.data == null || historyData.data.size() == 0) {
            showNoDataLayout();
        } else {
            adapter = new HistoryAdapter();
            adapter.addData(historyData.data);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void showNoDataLayout() {
        // The empty layout and the list are swapped by visibility.
        noDataLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected LocalBroadcastManager getLocalBroadcastManager() {
        return super.getLocalBroadcastManager();
    }

    @Override
    public void finish() {
        // The overrides below follow the scan screen: finish reports before super, two start
        // methods record after super, and startActivityIfNeeded records before returning super's
        // result.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult( intent, requestCode,options);
        ActivityStore.recordStartNext(this);
    }


    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


    /**
     * The adapter is raw, so convert casts every item to QrCacheBean; its data must contain only
     * those beans, as loadHistory supplies.
     */
    public class HistoryAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder viewHolder, Object item, int position) {
            bindItem(viewHolder, (QrHistoryCacheCenter.QrCacheBean) item, position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Every row is a HistoryViewHolder, which lets bindItem cast the holder back without a
            // check.
            return new HistoryViewHolder(getItemView(R.layout.wdb_qrcode_history_item_layout, parent));
        }

        protected void bindItem(BaseViewHolder viewHolder, QrHistoryCacheCenter.QrCacheBean item, int position) {
            HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            holder.bind(item, position);
        }

        class HistoryViewHolder extends BaseViewHolder {
            TextView titleText;

            TextView contentText;
            TextView timeText;
            WdImageView iconImage;

            public HistoryViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.title_tv);
                contentText = itemView.findViewById(R.id.content_tv);
                timeText = itemView.findViewById(R.id.time_tv);
                iconImage = itemView.findViewById(R.id.text_icon);
            }

            public void bind(final QrHistoryCacheCenter.QrCacheBean item, final int position) {
                // A null item returns early, leaving the views as a recycled holder last showed
                // them.
                if (item == null) {
                    return;
                }

                titleText.setText(dataTypeLabel(item.dataType));
                contentText.setText(item.scanResult);

                // The relative time is computed against the clock at bind time, so it does not
                // change while the row stays on screen.
                timeText.setText(formatTimeAgo(System.currentTimeMillis(), item.scanTime));
                // dataType 1 gets the globe icon, and any other value gets the text icon.
                iconImage.showImgWithResId(item.dataType == 1 ? R.drawable.wdb_qrcode_history_global : R.drawable.wdb_qrcode_history_text);

                // The click listener captures the item and its bound position, and the position is
                // sent as a string in the event.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Map<String, String> map = new HashMap<>();
                        map.put("scanResult", item.scanResult);
                        map.put("position", position + "");

                        // dataType 1 navigates without an empty check and logs "0"; dataType 0
                        // logs "1"; any other value does nothing on tap.
                        if (item.dataType == 1) {//页面
                            Nav.from(HistoryAdapter.this.mContext).toUri(item.scanResult);
                            map.put("dataType", "0");
                            WDUT.commitClickEvent("qr_history_item_click",map);
                        } else if (item.dataType == 0) {//文本
                            map.put("dataType", "1");
                            WDUT.commitClickEvent("qr_history_item_click",map);

                            // An empty stored result shows the not-found toast instead of an empty
                            // copy dialog.
                            if (TextUtils.isEmpty(item.scanResult)) {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "未找到二维码");
                                return;
                            }

                            // The confirm button copies the stored result to the clipboard; unlike
                            // the scan screen, no success toast is shown.
                            CommonDialog.newInstance()
                                    .setTitleText("复制到粘贴板")
                                    .setBodyText(item.scanResult)
                                    .setLeftButtonText("取消")
                                    .setCommonButtonText("确定")
                                    .setCommonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtil.copyToClipboard(item.scanResult);
                                        }
                                    })
                                    .showDialog(HistoryAdapter.this.mContext);
                        }

                    }
                });

            }


            /**
             * The gap is cut down to whole seconds, and zero or negative gaps, including future
             * times, give "just now". After that the result goes through seconds (1–59), minutes
             * (1–59) and hours (1–23). A whole-day gap of 1 gives "yesterday" and a gap of 2 gives
             * "the day before", counted in 24-hour blocks rather than calendar days. Longer gaps
             * give the month and day of the scan in the default time zone. For example, 7,500,000
             * ms is 7500 s, then 125 minutes, then 2 hours, so "2小时前".
             */
            private String formatTimeAgo(long now, long timeAgo) {
                try {
                    long timeStampNow = now;
                    long timeStampTargetTime = timeAgo;
                    long secondTimeBetween = (timeStampNow - timeStampTargetTime) / 1000;
                    if (secondTimeBetween <= 0) {
                        return "刚刚";
                    }
                    if (secondTimeBetween >= 1 && secondTimeBetween < 60) {// 秒
                        return (secondTimeBetween + "") + "秒前";
                    }
                    long minuteTimeBetween = secondTimeBetween / 60;
                    if (minuteTimeBetween >= 1 && minuteTimeBetween < 60) {// 分
                        return (minuteTimeBetween + "") + "分钟前";
                    }
                    long hourBetween = minuteTimeBetween / 60;
                    if (hourBetween >= 1 && hourBetween < 24) {// 小时
                        return hourBetween + "小时前";
                    }
                    long dayBetween = hourBetween / 24;
                    if (dayBetween == 1) {// 昨天
                        return "昨天";
                    }
                    if (dayBetween == 2) {// 前天
                        return "前天";
                    }


                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(timeStampTargetTime));
                    // Calendar.MONTH counts from zero, so 1 is added; for example, a March scan
                    // gives 3.
                    return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                } catch (Exception e) {
                    // Any exception prints its stack trace and leaves the time text empty.
                    e.printStackTrace();

                    return "";
                }

            }

            private String dataTypeLabel(int dataType) {// 数据类型(0=文本内容，1=二维码内容)
                // Any code other than 0 or 1 gives an empty title.
                if (dataType == 0) {
                    return "文本";
                } else if (dataType == 1) {
                    return "二维码内容";
                }
                return "";
            }
        }
    }
}
