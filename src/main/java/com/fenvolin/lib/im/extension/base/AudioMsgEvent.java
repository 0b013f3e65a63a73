/*
 * Handles taps and long-press menu choices on audio messages by driving the foreground
 * AutoPlayManager. A tap plays the message. Two menu items switch between speaker and earpiece
 * output, and a third starts continuous playback from this message. Continuous playback shows an
 * explanatory dialog until the user confirms it once, and a preference flag records that
 * confirmation. Every playback start first needs write-external-storage permission, which is
 * requested when absent. Mode changes are announced by a dismissible top snackbar.
 */
package com.fenvolin.lib.im.extension.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.audio.AutoPlayManager;
import com.fenvolin.lib.im.extension.MsgEventProxy;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.costomview.topsnackbar.TopSnackBar;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;

public class AudioMsgEvent extends MsgEventProxy {

    /**
     * Menu item ids passed to addItem and matched back in onItemClick.
     */
    private static final int ID_TO_NORMAL_MODE = 1;
    private static final int ID_TO_COMMUNTION_MODE = 2;
    private static final int ID_AUTO_PLAY = 3;
    /**
     * Preference key set once the user has confirmed the continuous-play dialog, so the dialog
     * appears only until that first confirmation.
     */
    private static final String ALREADY_USED_FORCE_AUTO_PLAY = "already_used_force_auto_play";
    /**
     * Listener passed to AutoPlayManager on every play request; the item view installs it so play
     * state changes refresh the audio row. It is null until setPlayStatusChangeListener is called.
     */
    private AutoPlayManager.AutoPlayStatusChangeListener autoPlayStatusChangeListener;

    @Override
    public void click(Context context, Bundle bundle) {
        // The message arrives serialized in the bundle under key_message; content that is not
        // AudioMsgContent is ignored.
        IMMessage message = (IMMessage) bundle.getSerializable("key_message");
        if (message.mMsgContent instanceof AudioMsgContent) {
            AudioMsgContent audioMsgContent = (AudioMsgContent) message.mMsgContent;
            // In earpiece mode, tapping a message whose play status is anything other than 4 shows
            // the earpiece notice before playback starts.
            if (AutoPlayManager.isInCommunicationMode() && audioMsgContent.mMsgPlayStatus != 4) {
                showNotice(true);
            }
            AutoPlayManager autoPlayManager = AutoPlayManager.getForegroundInstance();
            // Playback starts only when a foreground manager exists and permission is already
            // held; without permission a request is launched and this tap does nothing more.
            if (autoPlayManager != null && checkPermission(mContext)) {
                // The false flag is the single-message play, as opposed to the true flag passed
                // for continuous playback in onItemClick and the dialog.
                autoPlayManager.onViewClick(message, autoPlayStatusChangeListener, false);
            }
        }
    }

    /**
     * 设置播放状态变更回调
     */
    public void setPlayStatusChangeListener(final AutoPlayManager.AutoPlayStatusChangeListener listener) {
        autoPlayStatusChangeListener = listener;
    }

    @Override
    public void setupLongItem() {
        // The menu offers whichever output mode is not current; for example, in earpiece mode it
        // offers speaker playback. A failure while adding items is only printed, so the inherited
        // items from super.setupLongItem are still added.
        try {
            if (AutoPlayManager.isInCommunicationMode()) {
                addItem(ID_TO_NORMAL_MODE, "扬声器播放");
            } else {
                addItem(ID_TO_COMMUNTION_MODE, "听筒播放");
            }
            // Continuous playback is offered only for messages with direction 2, the value the
            // item view inflates as a received row, and chat type 1.
            if (mMessage != null && mMessage.mMsgDirect == 2 && mMessage.mChatType == 1) {
                addItem(ID_AUTO_PLAY, "连续播放");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        super.setupLongItem();
    }

    @Override
    public void onItemClick(int id) {
        // Every action needs the foreground manager, so without one the choice is ignored.
        if (AutoPlayManager.getForegroundInstance() == null) {
            return;
        }
        // Each mode switch first flips the global mode, then shows the notice for the new mode,
        // and finally releases the foreground player.
        if (id == ID_TO_NORMAL_MODE) {
            AutoPlayManager.setCommunicationMode(false);
            showNotice(false);
            AutoPlayManager.getForegroundInstance().release();
        } else if (id == ID_TO_COMMUNTION_MODE) {
            AutoPlayManager.setCommunicationMode(true);
            showNotice(true);
            AutoPlayManager.getForegroundInstance().release();
        } else if (id == ID_AUTO_PLAY) {
            // Any current playback is released before continuous playback either starts directly
            // or waits on the first-use dialog.
            AutoPlayManager.getForegroundInstance().release();
            // First use goes through the dialog, which sets the preference flag; after that,
            // continuous play starts at once.
            if (!isUsedForceAutoPlay()) {
                showAutoPlayDailog(mContext);
            } else {
                if (checkPermission(mContext)) {
                    AutoPlayManager.getForegroundInstance().onViewClick(mMessage, autoPlayStatusChangeListener, true);
                    if (AutoPlayManager.isInCommunicationMode()) {
                        showNotice(true);
                    }
                }
            }
        }
    }

    /**
     * The dialog has one button. Confirming starts continuous play from mMessage and records first
     * use, but only while permission is held. Without permission the flag stays unset, so the
     * dialog returns next time. The dialog is dismissed either way.
     */
    private void showAutoPlayDailog(final Context context) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage("语音消息会从本条开始连续播放，点击正在播放的语音，则会终止。");
        customDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkPermission(context)) {
                    AutoPlayManager.getForegroundInstance().onViewClick(mMessage, autoPlayStatusChangeListener, true);
                    if (AutoPlayManager.isInCommunicationMode()) {
                        showNotice(true);
                    }
                    alreadyUsedForceAutoPlay();
                }
                customDialog.dismiss();
            }
        });
        customDialog.hideNegativeButton();
        customDialog.show();
    }

    /**
     * Returns whether write-external-storage is granted for a FragmentActivity context. If it is
     * not, this starts a permission request and returns false at once, and a later grant calls
     * AutoPlayManager.resetInit. Any other context yields false without a request.
     */
    private boolean checkPermission(Context context) {
        if (context instanceof FragmentActivity) {
            WDPermission wdPermission = new WDPermission((FragmentActivity) context);
            boolean ret = wdPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!ret) {
                wdPermission.request(new VDCommonPDefaultListener() {
                    @Override
                    public void onPermissionGranted() {
                        AutoPlayManager.resetInit();
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
            return ret;
        }
        return false;
    }

    private void alreadyUsedForceAutoPlay() {
        IMUtils.getPreferenceEntry().putBoolean(ALREADY_USED_FORCE_AUTO_PLAY, true);
    }

    private boolean isUsedForceAutoPlay() {
        return IMUtils.getPreferenceEntry().getBoolean(ALREADY_USED_FORCE_AUTO_PLAY, false);
    }

    /**
     * Shows a top snackbar naming the current output mode, with a matching icon and a close
     * action. It needs an Activity context and one of two content root views, and otherwise
     * returns silently. Exceptions while building or showing the snackbar are swallowed.
     */
    private void showNotice(final boolean isCommunication) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mContext;
        View rootView = activity.findViewById(R.id.im_base_content);
        if (rootView == null) {
            rootView = activity.findViewById(R.id.im_base_fragment_content);
        }
        if (rootView == null) {
            return;
        }
        Drawable drawable;
        String text;
        if (isCommunication) {
            drawable = activity.getResources().getDrawable(R.drawable.lib_im_audio_notify_receiver);
            text = "当前为听筒播放模式";
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.lib_im_audio_notify_speaker);
            text = "当前为扬声器播放模式";
        }

        try {
            // The translucent black background and an action with empty text but a close icon form
            // a banner that the user dismisses by tapping the icon.
            final TopSnackBar topSnackBar = TopSnackBar.make(rootView, text, 0)
                    .setActionTextColor(activity.getResources().getColor(R.color.im_white))
                    .setBackGroundColor(Color.parseColor("#AA000000"));

            TextView messageView = topSnackBar.getMessageView();
            messageView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            messageView.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.im_audio_notify_icon_padding));

            TextView acttionView = topSnackBar.getActionView();
            Drawable tintDrawable = activity.getResources().getDrawable(R.drawable.lib_im_audio_notify_close);
            acttionView.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDrawable, null);
            topSnackBar.setAction("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topSnackBar.dismiss();
                }
            });
            topSnackBar.show();
        } catch (Exception e) {
        }
    }
}
