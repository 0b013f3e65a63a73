/*
 * Provides the trimming panel inside VideoEffectActivity. It reads and writes the cut range in an
 * activity-scoped VideoEditViewModel, shows that model's thumbnails on TxVideoEditView, and loops
 * the selected range on the shared VideoEditor2 player. setupEditor runs once, on the first
 * onResume, to load the duration, thumbnails and stored range, and showing the panel again reloads
 * that range through onHiddenChanged. Edit view callbacks update startTime and endTime and restart
 * or pause play through the playState integer. The confirm button stores the range through
 * clearEffect, the close button restores the saved view state through applyEffect, and both return
 * the host to its previous type.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.ugckit.EditTime;
import com.jalnelix.android.lib.media.ugckit.ThumbnailInfo;
import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.Edit;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.view.TxVideoEditView;

import java.util.ArrayList;

import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;
import melrelor.util.TimeFormatter;

public class VideoCutterFragment extends BaseEffectFragment implements View.OnClickListener, VideoEditor2.PreviewListener {

    private static final String TAG9 = "VideoCutterFragment";
    private long endTime;
    private long startTime;
    private VideoEditor2 player;
    /**
     * While true, TYPE_RESTART_PLAY callbacks do not restart playback. A time change from the edit
     * view clears it.
     */
    private boolean userPaused;
    /**
     * startPlay sets 1, pausePlay 3 and seekPreview 6, and the value is 0 before the first call.
     * onPreviewFinished loops only from 1 or 2.
     */
    private int playState = 0;
    private TxVideoEditView editView;
    private TextView durationText;
    private TextView currentTimeText = null;
    private VideoEditViewModel viewModel;
    /**
     * Lets onResume call setupEditor only the first time. Later resumes only re-attach the cut
     * listener.
     */
    private boolean firstResume = true;
    /**
     * Non-null only when the view model reported an exceeded duration in setupEditor. While set,
     * updateDurationText shows this range with the large label, and clearEffect resets it.
     */
    private EditTime selectedRange = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_cutter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        player = VideoEditor2.getInstance();
        player.addPreviewListener(this);
        // Posted, so the host scaling and the first play run after onViewCreated returns rather
        // than inside it.
        view.post(() -> showCutView());
    }

    private void showCutView() {
        // Scaling and play happen only when the host is VideoEffectActivity. Any other host leaves
        // the player idle.
        if (getAttachedActivity() instanceof VideoEffectActivity) {
            ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(true);
            startPlay(startTime, endTime);
        }
    }

    private void initViews() {
        // 视频时间
        durationText = (TextView) getView().findViewById(R.id.tv_choose_duration);
        // 编辑页控件
        editView = (TxVideoEditView) getView().findViewById(R.id.video_edit_view);
        editView.setVisibility(View.GONE);

        getView().findViewById(R.id.close_crop_video_panel).setOnClickListener(this);
        getView().findViewById(R.id.confirm_crop_video).setOnClickListener(this);

        currentTimeText = (TextView) getView().findViewById(R.id.tv_choose_cur_time);
        // The current-time label is shown only in debug mode. onPreviewProgress still writes to it
        // otherwise.
        if (DebugUtils.isDebugMode()) {
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    public void setupEditor() {
        editView.setVideoData(player.getDuration(), EditSession.getInstance().getBitrate() * 1000, player.getThumbnailCount());

        // Scoped to the activity, so the thumbnails and edit time are the ones the host activity
        // holds.
        viewModel = new ViewModelProvider(getActivity()).get(VideoEditViewModel.class);
        ArrayList<ThumbnailInfo> thumbnails = viewModel.getThumbnails();
        editView.updatePadding();
        // Thumbnails produced before this panel existed are replayed from the list. Later ones
        // arrive through the live data observer.
        if (thumbnails != null && !thumbnails.isEmpty()) {
            for (ThumbnailInfo thumbnailInfo : thumbnails) {
                editView.updateThumbnail(thumbnailInfo.getIndex(), thumbnailInfo.getTimes(), thumbnailInfo.getBitmap());
            }
        }
        viewModel.getThumbnailLiveData().observe(getActivity(), thumbnail -> addSegment(thumbnail));
        // The panel opens on the range last stored in the view model rather than at 0.
        startTime = viewModel.getEditTime().getCutStartTime();
        endTime = viewModel.getEditTime().getCutEndTime();

        player.setRotation(0);
        playState = 1;
        String time = getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatTime(endTime - startTime);
        // An exceeded duration keeps the stored range in selectedRange and switches to the large
        // label. For example, a stored range of 0..20000 shows a duration of 20000 with that
        // label.
        if (viewModel.isDurationExceeded()) {
            selectedRange = viewModel.getEditTime();
            time = getResources().getString(R.string.wdv_cutter_picked_large) + TimeFormatter.formatTime(endTime - startTime);
        }
        durationText.setText(time);
        editView.setVisibility(View.VISIBLE);
        // Same cap as the second setVideoData argument: the smaller of the duration and
        // getBitrate() times 1000. It is passed so the edit view can scroll to the stored range.
        long min = Math.min(player.getDuration(), EditSession.getInstance().getBitrate() * 1000);
        editView.scrollToTimeDelayed(startTime, endTime, min);
    }

    private void addSegment(ThumbnailInfo thumbnail) {
        editView.updateThumbnail(thumbnail.getIndex(), thumbnail.getTimes(), thumbnail.getBitmap());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding only unscales the host video view. Showing rescales it, re-attaches the listener
        // and replays the stored range, so the fields no longer hold earlier unconfirmed drags.
        if (hidden) {
            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(false);
            }

        } else {
            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(true);
                editView.setCutChangeListener(cutChangeListener);
                reapplyCutRange();
            }
        }
    }

    private void updateDurationText(long progress) {
        // With selectedRange set, the argument is ignored and that range's duration is shown.
        if (selectedRange != null) {
            durationText.setText(getResources().getString(R.string.wdv_cutter_picked_large) + TimeFormatter.formatTime(selectedRange.getDuration()));
        } else {
            durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatTime(progress));
        }
    }

    private void reapplyCutRange() {
        // Does nothing while no edit time is stored, leaving startTime, endTime and playback as
        // they are.
        if (viewModel.getEditTime() != null) {
            startTime = viewModel.getEditTime().getCutStartTime();
            endTime = viewModel.getEditTime().getCutEndTime();
            startPlay(startTime, endTime);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_crop_video) {
            // confirm_crop_video runs clearEffect, which stores the current range.
            // close_crop_video_panel runs applyEffect, which returns to the stored one.
            clearEffect();
        } else if (id == R.id.close_crop_video_panel) {
            applyEffect();
        }
    }

    @Override
    public void applyEffect() {
        // 恢复第一个缩略图的位置，这个位置表示的是裁剪的开始位置
        editView.restoreState();
        // The listener is detached before the progress marker moves back to the stored start time.
        editView.setCutChangeListener(null);
        editView.onVideoProgress(viewModel.getEditTime().getCutStartTime());

        // The label shows the stored range's duration instead of one from any later drag.
        updateDurationText(viewModel.getEditTime().getDuration());
        ((VideoEffectActivity) getActivity()).backToPreType();
    }

    @Override
    public void clearEffect() {
        Log.i(TAG9, " current startTime: " + startTime + " current end time: " + endTime);
        // 保留第一个缩略图的位置，这个位是裁剪的开始位置(移动后的结果)
        editView.saveState();

        // Clearing selectedRange switches the label back to the normal picked text.
        selectedRange = null;
        // The current fields become the stored range, which reapplyCutRange and applyEffect read
        // later.
        viewModel.setEditTime(new EditTime(startTime, endTime));
        ((VideoEffectActivity) getActivity()).backToPreType();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            setupEditor();
            firstResume = false;
        }
        // Attached on every resume and detached in onPause, so drag callbacks act only while the
        // fragment is resumed.
        editView.setCutChangeListener(cutChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        editView.setCutChangeListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        VideoReportUtil.trackPage("video_cutter", "cutterPageAppear");
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoReportUtil.trackPage("video_cutter", "recordPageDisappear");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().removePreviewListener(this);
    }

    public void seekPreview(long timeMs) {
        // A hidden panel ignores scrubbing. Unlike the activity, no play-state notification
        // follows the seek.
        if (isHidden()) {
            return;
        }
        pausePlay();
        player.seekTo(timeMs);
        playState = 6;
    }

    @Override
    public void onPreviewProgress(int currentTimeMs) {
        if (currentTimeText != null) {
            currentTimeText.setText(TimeFormatter.formatTime(currentTimeMs));
        }
        // With the custom engine, any time outside startTime..endTime (bounds included) ends the
        // loop. The other engine ignores times at or before startTime. For a range of 2000..8000,
        // 1500 restarts the loop on the custom engine but is ignored otherwise, and 8100 restarts
        // it on both.
        if (VideoEditor2.getInstance().isCustomEngine()) {
            if (currentTimeMs <= endTime && currentTimeMs >= startTime) {
                editView.onVideoProgress(currentTimeMs);
            } else {
                onPreviewFinished();
            }
        } else {
            if (currentTimeMs <= startTime) {
                return;
            }
            if (currentTimeMs > endTime) {
                onPreviewFinished();
                return;
            }
            editView.onVideoProgress(currentTimeMs);
        }
    }

    @Override
    public void onPreviewFinished() {
        // Looping is left to the visible panel while this one is hidden.
        if (isHidden()) {
            return;
        }
        if (playState == 1 || playState == 2) {
            // 循环播放选中的片段
            startPlay(startTime, startTime + getCutDuration());
        }
    }

    private long getCutDuration() {
        return endTime - startTime;
    }

    private Edit.CutChangeListener cutChangeListener = new Edit.CutChangeListener() {
        @Override
        public void onChangeProgressTimeMs(long progressTimeMs) {
            seekPreview(progressTimeMs);
        }

        @Override
        public void bOpenNow(boolean open) {
            pausePlay();
        }

        @Override
        public void onCutChanged(long newStartTimeMs, long newEndtimeMs, Edit.CutChangeType type, long progressTime) {
            // Compared before the fields change. Unlike the activity, play restarts here without a
            // stopPlay first.
            boolean changed = !(startTime == newStartTimeMs && endTime == newEndtimeMs);
            startTime = newStartTimeMs;
            endTime = newEndtimeMs;

            durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatTime(endTime - startTime));
            if (type == Edit.CutChangeType.TYPE_CHANGE_TIME) {
                // 时间改变了重新播放
                if (changed) {
                    // A new range plays from its start. The same range plays from progressTime to
                    // endTime.
                    startPlay(newStartTimeMs, newEndtimeMs);
                } else {
                    startPlay(progressTime, endTime);
                }
                userPaused = false;
            } else if (type == Edit.CutChangeType.TYPE_RESTART_PLAY && !userPaused) {
                startPlay(progressTime, endTime);
            }
        }

        @Override
        public void jumpToStatTime(long jumptTimeMs) {
            // Shows the given time as the label without touching the range or selectedRange.
            durationText.setText(getResources().getString(R.string.wdv_cutter_picked) + TimeFormatter.formatTime(jumptTimeMs));
        }
    };


    public final void startPlay(long startTimeMs, long endTimeMs) {
        // This panel has no pause button, so state changes are only recorded in playState.
        player.playRange(startTimeMs, endTimeMs);
        playState = 1;
    }

    public final void pausePlay() {
        // Pauses only from states 1 and 2, so repeated calls reach the engine once.
        if (playState == 2 || playState == 1) {
            player.pauseEngine();
            playState = 3;
        }
    }

    @Override
    public String getEffectName() {
        return "video_cutter";
    }
}
