/*
 * Draws the collapsed row at the end of the recent-contact list and expands the list when tapped.
 * handleContact writes a label that includes the unread count when it is positive. onItemClick
 * reports the click and sends a broadcast asking for all contacts to be loaded, using the action
 * that IMUtils supplies for this context.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

public class FoldContactItemView extends AbsContactItemViewProxy {
    @Override
    public void handleContact(Context context, Object object, IMConversation item) {
        ViewHolder vh = (ViewHolder) object;
        String unreadCountForFoldCM = "";
        // Counts above 99 are shown as "99+", so 150 unread gives the label with "99+". A count of
        // 0 or less shows the label without any count.
        if (item.getUnreadCount() > 0) {
            unreadCountForFoldCM = String.format("展开全部联系人 (%s条未读）",
                    item.getUnreadCount() > 99 ? "99+" : String.valueOf(item.getUnreadCount()))+"";
        } else {
            unreadCountForFoldCM = "展开全部联系人";
        }
        vh.foldContactView.setText(unreadCountForFoldCM);
    }

    @Override
    public View CreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lib_im_contact_item_fold, null);
    }

    @Override
    public Object bindViewHolder(Context context, View view) {
        ViewHolder holder = new ViewHolder();
        holder.foldContactView = (TextView) view.findViewById(R.id.lib_im_text_recent_contact_fold);
        return holder;
    }

    @Override
    public void onItemClick(Context context, IMConversation item) {
        // A null context skips both the report and the broadcast.
        if (context != null) {

            IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getClickEventID(), "a68b3f.list.show_all.1", IMReportManager.IMReportInnerConstantPage.RECENT_CONTACT_MAIN.getValue());

            Intent intent = new Intent(IMUtils.ActionUtil.getFoldContactLoadAllBroadcastAction(context));
            AppUtils2.sendBroadcastSafely(context, intent);
        }
    }

    /**
     * Created in bindViewHolder and passed back as the untyped object that handleContact casts.
     */
    private static class ViewHolder {
        public TextView foldContactView;
    }
}
