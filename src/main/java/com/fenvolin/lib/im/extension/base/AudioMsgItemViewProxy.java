/*
 * Renders audio message rows. It inflates a received or sent layout by message direction, binds an
 * AudioPlayerView to the message and its duration, and asks the foreground AutoPlayManager to load
 * the audio source when storage permission is already granted. Each bind creates a listener that
 * refreshes this row's player view. That listener goes both to loadSource and to the AudioMsgEvent
 * registered for the message's media and show type, so playback started from the long-press menu
 * also refreshes the row.
 */
package com.fenvolin.lib.im.extension.base;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.audio.AudioPlayerView;
import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.extension.CommonMsgItemViewProxy;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.wdpermission.WDPermission;

public class AudioMsgItemViewProxy extends CommonMsgItemViewProxy {

    public AudioMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public View createView(Context context, IMMessage message, ViewGroup viewGroup) {
        View view = null;

        LayoutInflater emInflater = LayoutInflater.from(context);
        // Direction 2 selects the received-row layout and every other value the sent layout;
        // inflating with a null parent leaves layout params to the list.
        if (2 == message.mMsgDirect) {
            view = emInflater.inflate(R.layout.lib_im_row_received_audio, null);
        } else {
            view = emInflater.inflate(R.layout.lib_im_row_sent_audio, null);
        }

        return view;
    }

    @Override
    protected CommonViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mAudioPlayerView = (AudioPlayerView) view.findViewById(R.id.im_id_msg_audio);
        return holder;
    }

    @Override
    protected void handleMessage(final Context context, IMMessage message, final CommonViewHolder h, int position) {
        final ViewHolder viewHolder = (ViewHolder)h;
        AudioMsgContent audioContent = (AudioMsgContent) message.mMsgContent;

        // Listener tied to this holder's player view, so it refreshes the row that was bound here.
        AutoPlayManager.AutoPlayStatusChangeListener statusChangeListener = new AutoPlayManager.AutoPlayStatusChangeListener() {
            public void statusChange() {
                viewHolder.mAudioPlayerView.refreshView();
            }
        };

        viewHolder.mAudioPlayerView.bindData(message, audioContent.getAudioTimeLength());//设置属性

        viewHolder.mAudioPlayerView.refreshView();//设置视图内容

        // Permission is only checked here, never requested; any exception from getting the manager
        // or loading the source is logged and the bind continues.
        try {
            if(checkPermission(context)) {
                AutoPlayManager.getForegroundInstance().loadSource(message, statusChangeListener);
            }
        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
        }

        //给该viewProxy对应的msgEvent类(AudioMsgEvent)设置statusChangeListener, 以便在用户点击设置是否force语音自动播放的选项时,更新UI
        com.fenvolin.lib.im.extension.AbsMsgEvent msgEvent = com.fenvolin.lib.im.extension.ExtensionConfigManager.getInstance().getMsgEvent(message.getMediaType(), message.getShowType());
        if(msgEvent instanceof AudioMsgEvent) {
            ((AudioMsgEvent)msgEvent).setPlayStatusChangeListener(statusChangeListener);
        }
    }



    /**
     * Unlike the check in AudioMsgEvent, this one only reports the grant and never starts a
     * request; contexts that are not a FragmentActivity yield false.
     */
    private boolean checkPermission(Context context) {
        if (context instanceof FragmentActivity) {
            WDPermission wdPermission = new WDPermission((FragmentActivity) context);
            return wdPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return false;
    }

    private static class ViewHolder extends CommonMsgItemViewProxy.CommonViewHolder{
        public AudioPlayerView mAudioPlayerView;
    }

}
