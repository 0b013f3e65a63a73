/*
 * Binds one template's preview video, title, requirement text and cover into a list row, and
 * drives the VDPlayerView inside it. The player's state listener keeps the cover, the loading
 * spinner and the pause button in step with playback. Setup and preparing states show the cover
 * and spinner, START_PLAYING hides the spinner, PLAYING hides the cover and pause button, and
 * buffering shows or hides the spinner. play and pause can be called from outside or through taps;
 * they start or pause the player and set the pause button to match. release stops the player and
 * drops it, after which play and pause do nothing.
 */
package melrelor.adapter3;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.template.TimeFormatter;

/**
 * 视频播放相关的ViewHolder
 */
public class PlayerViewHolder extends RecyclerView.ViewHolder {

    VDPlayerView player;
    TextView nameView;
    TextView tipsView;
    WdImageView coverView;
    ProgressBar loadingView;
    ImageView pauseButton;

    public PlayerViewHolder(final View itemView) {
        super(itemView);
        // Tapping anywhere on the row pauses playback; resuming is only possible through the pause
        // button.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        player = itemView.findViewById(R.id.template_player_view);
        player.setMediaPanel(null);
        player.addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
                Log.i("PlayerViewHolder" + PlayerViewHolder.this, " onStateChange newState: " + newState);
                // PLAYING and START_PLAYING are handled separately: the cover and pause button
                // stay up until PLAYING, while the spinner is already hidden at START_PLAYING.
                if (newState == VDVideoView.PlayStateParams.START_PLAYING || newState == VDVideoView.PlayStateParams.PLAYING) {
                    if (newState == VDVideoView.PlayStateParams.PLAYING) {
                        coverView.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                    }
                    if (newState == VDVideoView.PlayStateParams.START_PLAYING) {
                        hideLoading();
                    }
                } else if (newState == VDVideoView.PlayStateParams.SET_DATA || newState == VDVideoView.PlayStateParams.SET_DATA_WITH_START || newState == VDVideoView.PlayStateParams.PREPARING) {
                    coverView.setVisibility(View.VISIBLE);
                    showLoading();
                }
            }

            @Override
            public void onBufferingStart() {
                showLoading();
            }

            @Override
            public void onBufferingEnd() {
                hideLoading();
            }
        });
        nameView = itemView.findViewById(R.id.template_preview_name);
        tipsView = itemView.findViewById(R.id.template_preview_tips);
        coverView = itemView.findViewById(R.id.template_player_cover);
        loadingView = itemView.findViewById(R.id.template_video_loading);
        pauseButton = itemView.findViewById(R.id.template_player_pause_start);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the player's own state; if the player is neither paused nor
                // started, for example while still preparing, the tap does nothing.
                if (player.isPaused()) {
                    play();
                } else if (player.isStarted()) {
                    pause();
                }
            }
        });
    }

    public void bind(TemplateMaterial material) {
        // Without a material or a preview URL the holder is left as it was, so a recycled row
        // keeps the previous item's video, title, tips and cover.
        if (material == null || material.getPreviewVideoURL() == null) {
            return;
        }
        player.setDataSource(Uri.parse(material.getPreviewVideoURL()));
        Log.i("PlayerViewHolder" + PlayerViewHolder.this, " setDataSource: " + material.getPreviewVideoURL());
        nameView.setText(material.getTitle());
        // With a fixed count the wording depends on selectType: 0 asks for photos, 1 for videos
        // and 2 for videos or images. Types 1 and 2 drop the duration part when the duration is
        // not positive, and any other type leaves the old tips text in place.
        if (material.getMinCount() == material.getMaxCount()) {
            if (material.getSelectType() == 0) {
                tipsView.setText(String.format("需要%1$s张照片 | 时长%2$s", material.getMinCount(), TimeFormatter.formatTime(material.getDuration())));
            } else if (material.getSelectType() == 1) {
                if (material.getDuration() > 0) {
                    tipsView.setText(String.format("需要%1$s个视频 | 时长%2$s", material.getMinCount(), TimeFormatter.formatTime(material.getDuration())));
                } else {
                    tipsView.setText(String.format("需要%1$s个视频", material.getMinCount()));
                }
            } else if (material.getSelectType() == 2) {
                if (material.getDuration() > 0) {
                    tipsView.setText(String.format("需要%1$s个视频或者%2$s张图片 | 时长%3$s", material.getMinCount(),
                            material.getMinCount(), TimeFormatter.formatTime(material.getDuration())));
                } else {
                    tipsView.setText(String.format("需要%1$s个视频或者%2$s张图片", material.getMinCount(),
                            material.getMinCount()));
                }
            }
        } else {
            // With a range, type 0 asks for photos and every other type is worded as videos,
            // always with the duration; for example min 2, max 5 and type 0 give "需要2-5张照片 | 时长"
            // followed by the formatted duration.
            if (material.getSelectType() == 0) {
                tipsView.setText(String.format("需要%1$s-%2$s张照片 | 时长%3$s", (int) material.getMinCount(), (int) material.getMaxCount(), TimeFormatter.formatTime(material.getDuration())));
            } else {
                tipsView.setText(String.format("需要%1$s-%2$s个视频 | 时长%3$s", (int) material.getMinCount(), (int) material.getMaxCount(), TimeFormatter.formatTime(material.getDuration())));
            }
        }

        coverView.load(material.getIcon());
    }

    /**
     * 显示加载圈
     */
    private void showLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭加载圈
     */
    private void hideLoading() {
        Log.i("PlayerViewHolder" + PlayerViewHolder.this, " dis miss invoked: " + loadingView);
        if (loadingView != null) loadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * 开始播放视频
     */
    public void play() {
        // After release the player is null, so play and pause do nothing on a released holder.
        if (player != null) {
            player.start();
            pauseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 暂停播放视频
     */
    public void pause() {
        if (player != null) {
            player.pause();
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        if (player != null) {
            // Nothing assigns player again after this, so a released holder cannot play again.
            player.stop();
            player = null;
        }
    }

}
