/*
 * Binds file messages in the chat list: it inflates a sent or received row, finds the icon, name
 * and size views, and fills them from the message's FileMsgContent. When the row is tapped, it
 * adds the file's id, key, name, size and type to the base click bundle, under the keys
 * FileMsgEvent.click reads to open the preview.
 */
package com.fenvolin.lib.im.extension.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.others.BroadcastGate;

public class FileMsgItemViewProxy extends CommonMsgItemViewProxy {

    public FileMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View createView(Context context, IMMessage msg, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only a direction of 1 picks the sent layout; any other value gets the received layout.
        return msg.mMsgDirect == 1 ?
                inflater.inflate(R.layout.lib_im_row_sent_file,null) :
                inflater.inflate(R.layout.lib_im_row_received_file,null);
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.fileIcon = (ImageView) view.findViewById(R.id.imFileIconIV);
        holder.fileName = (TextView) view.findViewById(R.id.imFileNameTV);
        holder.fileSize = (TextView) view.findViewById(R.id.imFileSizeTV);
        return holder;
    }

    @Override
    protected void handleMessage(Context context, IMMessage msg, CommonViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        FileMsgContent content = (FileMsgContent) msg.mMsgContent;
        // With no content the name is set, the icon shows the unknown type and the size is cleared.
        if (content == null) {
            viewHolder.fileName.setText("未知文件");
            viewHolder.fileIcon.setImageResource(R.drawable.lib_im_ic_msg_file_icon_unknown);
            viewHolder.fileSize.setText("");
            return;
        }

        String fileType = content.getFileType();
        String fileName = content.getFileName();
        String fileSize = content.getFileSizeStr();
        // Types are compared exactly, with the leading dot and in lower case, so ".DOCX" or "docx"
        // shows the unknown icon.
        if (".doc".equals(fileType) || ".docx".equals(fileType)) {
            viewHolder.fileIcon.setImageResource(R.drawable.lib_im_ic_msg_file_icon_word);
        } else if (".xls".equals(fileType) || ".xlsx".equals(fileType)) {
            viewHolder.fileIcon.setImageResource(R.drawable.lib_im_ic_msg_file_icon_excel);
        } else {
            viewHolder.fileIcon.setImageResource(R.drawable.lib_im_ic_msg_file_icon_unknown);
        }

        // The measured width comes from the last layout pass and can be 0 for a row not yet laid
        // out. The name is fitted to that width by BroadcastGate.ellipsizeToWidth before it is
        // set.
        int width = viewHolder.fileName.getMeasuredWidth();
        String ellipsizedText = BroadcastGate.ellipsizeToWidth(viewHolder.fileName, fileName, width);
        viewHolder.fileName.setText(ellipsizedText);
        viewHolder.fileSize.setText(fileSize);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle data = super.buildClickEventData(message);
        FileMsgContent content = (FileMsgContent) message.mMsgContent;
        // Without content, the bundle holds only what the base class put in, so FileMsgEvent.click
        // gets null strings and a size of 0.
        if (content == null) {
            return data;
        }

        data.putString("fileId", content.getFileId());
        data.putString("fileKey", content.getFileKey());
        data.putString("fileName", content.getFileName());
        data.putLong("fileSize", content.getFileSize());
        data.putString("fileType", content.getFileType());
        return data;
    }

    private static class ViewHolder extends CommonViewHolder {
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
    }
}
