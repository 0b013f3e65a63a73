package com.fenvolin.lib.im.ui.costomview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.im.thor.model.RecentDialogBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会话列表长按菜单：每个操作一行，只显示 isShow 的项，点击回调操作号
 * (1 置顶，2 取消置顶，3 删除，4 标为未读，11 消息免打扰，12 取消免打扰)
 */
public class RecentItemDialog extends Dialog {

    public interface OnDialogItemClickListener {
        void onItemClick(int operation);
    }

    public static class DialogBean extends RecentDialogBean {
        public DialogBean(int operation, String text) {
            super(operation, text);
        }
    }

    private final Map<Integer, DialogBean> mDatas = new LinkedHashMap<>();
    private final LinearLayout mContainer;
    private OnDialogItemClickListener mListener;

    public RecentItemDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDatas.put(1, new DialogBean(1, "置顶聊天"));
        mDatas.put(2, new DialogBean(2, "取消置顶"));
        mDatas.put(4, new DialogBean(4, "标为未读"));
        mDatas.put(11, new DialogBean(11, "消息免打扰"));
        mDatas.put(12, new DialogBean(12, "取消免打扰"));
        mDatas.put(3, new DialogBean(3, "删除聊天"));
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setBackgroundColor(Color.WHITE);
        setContentView(mContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The live map: set isShow on its beans, then call updateView. */
    public Map<Integer, DialogBean> getDatas() {
        return mDatas;
    }

    public void clearShowFlag() {
        for (DialogBean bean : mDatas.values()) {
            bean.isShow = false;
        }
    }

    public void updateView(Map<Integer, DialogBean> datas) {
        mContainer.removeAllViews();
        for (final DialogBean bean : datas.values()) {
            if (!bean.isShow) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setText(bean.text);
            item.setTextColor(Color.parseColor("#222222"));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(bean.action);
                    }
                }
            });
            mContainer.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        mListener = listener;
    }
}
