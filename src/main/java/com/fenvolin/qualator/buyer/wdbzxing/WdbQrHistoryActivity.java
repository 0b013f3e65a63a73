/*
 * Shows the QR scan history stored by QrHistoryCacheCenter in a list with pull gestures disabled,
 * or an empty layout when nothing is stored. Each row shows a title and icon chosen by the entry's
 * dataType, the scanned text and a relative age. Tapping a type 1 entry hands the text to Nav
 * again, while a type 0 entry offers a copy-to-clipboard dialog. After confirmation, the title
 * bar's delete icon clears both the cache and the adapter. historyAdapter is created only when
 * history exists, so the delete handler checks it for null first.
 */
package com.fenvolin.qualator.buyer.wdbzxing;

import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.wdbzxing.cache.QrHistoryCacheCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WdbQrHistoryActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrhistory_layout);
        mRecyclerView = (WdRecyclerView) findViewById(R.id.recycler_view);
        commonTitlebar = (CommonTitlebar) findViewById(R.id.titlebar);
        // The button does nothing when no adapter was built or the adapter is empty, so no dialog
        // appears on an empty screen.
        commonTitlebar.addIconButton(CommonTitlebar.Position.Right, R.drawable.qr_history_delete, new View.OnClickListener() {//删除按钮
            @Override
            public void onClick(View v) {
                if (historyAdapter != null && historyAdapter.getCount() != 0) {
                    CommonDialog.newInstance()
                            .setTitleText("")
                            .setBodyText("确认清空历史吗")
                            .setLeftButtonText("取消")
                            .setCommonButtonText("确定")
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cache is cleared first, then the adapter's backing list
                                    // is cleared in place and the adapter notified, so storage and
                                    // list agree before the empty view replaces the list.
                                    QrHistoryCacheCenter.clearHistory(WdbQrHistoryActivity.this);
                                    historyAdapter.getData().clear();
                                    historyAdapter.notifyDataSetChanged();
                                    showEmptyView();
                                    //清楚浏览历史
                                    WDUT.commitClickEvent("qr_clear_cache");
                                }
                            }).showDialog(WdbQrHistoryActivity.this);
                }
            }
        });
        // Pull gestures are switched off; entries are loaded once by loadHistory in onCreate.
        mRecyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        emptyView = findViewById(R.id.no_date_layout);
        loadHistory();
    }

    private void loadHistory() {
        // A null container, a null list and an empty list all lead to the empty view and leave
        // historyAdapter null.
        final QrHistoryCacheCenter.QrCacheData history = QrHistoryCacheCenter.getHistory(this);
        if (history != null && history.data != null && history.data.size() != 0) {
            // Items are copied in with addData right after the adapter is built and before it is
            // attached to the list.
            historyAdapter = new HistoryAdapter();
            historyAdapter.addData(history.data);
            mRecyclerView.setAdapter(historyAdapter);
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // Shows the no-data layout and hides the list, the swap used both on first load and after
        // clearing.
        emptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    public WdRecyclerView mRecyclerView;
    public CommonTitlebar commonTitlebar;
    private HistoryAdapter historyAdapter;
    private View emptyView;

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

    /**
     * Works on raw Objects: convert casts each item to QrCacheBean, so only those beans may be
     * added to this adapter.
     */
    public class HistoryAdapter extends BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder holder, Object data, int position) {
            bindItem(holder, (QrHistoryCacheCenter.QrCacheBean) data, position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates qr_history_item_layout whatever the viewType, so bindItem's cast
            // to HistoryViewHolder holds.
            BaseViewHolder holder = new HistoryViewHolder(getItemView(R.layout.qr_history_item_layout, parent));
            return holder;

        }

        protected void bindItem(BaseViewHolder holder, final QrHistoryCacheCenter.QrCacheBean data, final int position) {
            ((HistoryViewHolder) holder).bind(data, position);
        }

        class HistoryViewHolder extends BaseViewHolder {
            TextView titleText;
            TextView contentText;
            TextView timeText;
            WdImageView iconImage;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.title_tv);
                contentText = (TextView) itemView.findViewById(R.id.content_tv);
                timeText = (TextView) itemView.findViewById(R.id.time_tv);
                iconImage = (WdImageView) itemView.findViewById(R.id.text_icon);
            }


            /**
             * A null item leaves a recycled row's texts, icon and click listener as they were from
             * its previous binding.
             */
            public void bind(final QrHistoryCacheCenter.QrCacheBean data, final int position) {
                if (data != null) {
                    titleText.setText(getTypeLabel(data.dataType));
                    contentText.setText(data.scanResult);
                    // The age is computed at bind time against the current clock, so the label
                    // changes only when the row is bound again.
                    timeText.setText(formatTime(System.currentTimeMillis(), data.scanTime));
                    // Type 1 gets qr_history_global; any other value, unknown ones included, gets
                    // qr_history_text.
                    iconImage.showImgWithResId(data.dataType == 1 ? R.drawable.qr_history_global : R.drawable.qr_history_text);
                    itemView.setOnClickListener(new View.OnClickListener() {//历史item点击
                        @Override
                        public void onClick(View v) {
                            Map<String, String> utParams = new HashMap<String, String>();
                            utParams.put("scanResult", data.scanResult);
                            // The position sent is the one captured when this row was bound.
                            utParams.put("position", position + "");
                            // As on the scanner screen, the analytics dataType is the inverse of
                            // the stored one: stored 1 is sent as "0" and stored 0 as "1". Any
                            // other stored value sends no event and does nothing.
                            if (data.dataType == 1) {//点击的是网址
                                // The return value of toUri is not checked here, unlike on the
                                // scanner screen.
                                Nav.from(HistoryAdapter.this.mContext).toUri(data.scanResult);
                                utParams.put("dataType", "0");
                                WDUT.commitClickEvent("qr_history_item_click", utParams);
                            } else if (data.dataType == 0) {//点击的是文本
                                utParams.put("dataType", "1");
                                WDUT.commitClickEvent("qr_history_item_click", utParams);
                                final String url = data.scanResult;
                                // An empty stored text shows the not-found toast instead of a
                                // dialog.
                                if (TextUtils.isEmpty(url)) {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "未找到二维码");
                                } else {
                                    CommonDialog.newInstance()
                                            .setTitleText("复制到粘贴板")
                                            .setBodyText(data.scanResult)
                                            .setLeftButtonText("取消")
                                            .setCommonButtonText("确定")
                                            .setCommonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppUtil.copyToClipboard(data.scanResult);
                                                }
                                            }).showDialog(HistoryAdapter.this.mContext);
                                }
                            }

                        }
                    });
                }
            }

            /**
             * Turns the gap between curTime and time into a relative label by testing tiers in
             * order on whole seconds, so the first tier that matches wins.
             */
            private String formatTime(long curTime, long time) {
                String date = "";
                try {
                    // Integer division truncates: a 90000 ms gap gives d_s 90, which fails the
                    // under-60 tier and lands in minutes as 90 / 60 = 1.
                    long d_s = (curTime - time) / (1000);
                    // A scan time equal to or later than curTime makes d_s zero or negative and
                    // yields the just-now label.
                    if (d_s <= 0) {
                        date = "刚刚";
                    } else if (d_s >= 1 && d_s < 60) {
                        date = d_s + "秒前";
                    } else if (d_s / 60 >= 1 && d_s / 60 < 60) {
                        date = d_s / 60 + "分钟前";
                    } else if (d_s / 3600 >= 1 && d_s / 3600 < 24) {
                        date = d_s / 3600 + "小时前";
                    } else if (d_s / 86400 == 1) {
                        date = "昨天";
                    } else if (d_s / 86400 == 2) {
                        date = "前天";
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date(time));
                        // Calendar.MONTH counts from zero, hence the + 1 before the month label.
                        date = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return date;
            }

            /**
             * Any dataType other than 0 or 1 produces an empty title.
             */
            private String getTypeLabel(int dataType) {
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
