/*
 * In debug mode, adds or updates a small grey text label in the top-end corner of a message item
 * view showing the message type's code and name; showDebugLabel finds or creates the label by a
 * fixed id and getTypeLabel picks its text.
 */
package com.jalnelix.android.wdb.talk.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;

/**
 * [调试用] 在消息气泡右上角显示消息类型标签
 */
public class DebugLabelUtil {

    /** 调试标签使用的固定 View id */
    private static final int DEBUG_LABEL_ID = 0x7F0E9999;

    /**
     * 在 itemView 右上角显示消息类型标签（仅 debug 模式）
     */
    public static void showDebugLabel(View itemView, MessageType type) {
        // Outside debug mode nothing is added, so item views stay untouched.
        if (!BPluginDebugUtil.isDebug()) {
            return;
        }

        // 确保 itemView 是 FrameLayout 才能添加标签
        if (!(itemView instanceof FrameLayout)) {
            // Only a FrameLayout can pin the label to a corner via layout gravity; other item
            // views are left as they are.
            return;
        }

        FrameLayout frame = (FrameLayout) itemView;
        // Item views are reused, so a label created on an earlier bind is found by id and only its
        // text changes.
        TextView label = frame.findViewById(DEBUG_LABEL_ID);

        if (label == null) {
            label = new TextView(frame.getContext());
            label.setId(DEBUG_LABEL_ID);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            label.setTextColor(Color.GRAY);
            label.setBackgroundColor(Color.parseColor("#0D6200EE"));
            // Padding is 4 dp horizontally and half that vertically; at density 2.0 that is 8 px
            // and 4 px.
            int padding = (int) (4 * frame.getResources().getDisplayMetrics().density);
            int paddingV = padding / 2;
            label.setPadding(padding, paddingV, padding, paddingV);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.END;
            frame.addView(label, params);
        }

        label.setText(getTypeLabel(type));
    }

    private static String getTypeLabel(MessageType type) {
        switch (type) {
            case MILESTONE:
                return "113 里程碑";
            case ACTIVITY_STATUS:
                return "108 活动状态";
            case TASK_LIST:
                return "109 任务清单";
            case PROGRESS_SUMMARY:
                return "110 进度总结";
            case FOLLOW_RECOMMEND:
                return "111 去关注";
            case GENERAL_CARD:
                return "112 通用卡片";
            default:
                // Types without a fixed label show their value followed by the enum name.
                return type.getValue() + " " + type.name();
        }
    }
}
