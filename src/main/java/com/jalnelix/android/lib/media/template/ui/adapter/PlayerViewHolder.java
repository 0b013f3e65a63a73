/*
 * Shows one full-row video preview: the constructor looks up the player, cover, title, tip,
 * loading bar and pause/start button, and wires the player's state and buffering callbacks to
 * those views' visibility. bind points the player at a material's preview video and fills the
 * title, tip and cover. play, pause and release let the adapter or the user drive the player. The
 * cover and loading bar show while data is set or preparing, and the loading bar hides when
 * playback starts or buffering ends. The cover and button hide once the state reaches PLAYING.
 * After release the player field is null, so play and pause do nothing.
 */
package com.jalnelix.android.lib.media.template.ui.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.template.R;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.util.DurationFormatter;

public class PlayerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set to null by release; play and pause check for that before touching it.
     */
    VDPlayerView player;

    TextView nameView;


    TextView tipsView;

    WdImageView coverImage;

    ProgressBar loadingBar;
    ImageView pauseStartButton;

    public PlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row only pauses; resuming goes through the pause/start
                // button, which pause makes visible.
                pause();
            }
        });
        player = itemView.findViewById(R.id.template_player_view);
        player.setMediaPanel(null);
        player.addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void onStateChange(VDVideoView.PlayStateParams lastState, VDVideoView.PlayStateParams newState) {
                Log.i("PlayerViewHolder" + PlayerViewHolder.this, " onStateChange newState: " + newState);
                // START_PLAYING only clears the loading bar, while PLAYING also hides the cover
                // and button. Either state returns early so the setup branch below cannot run for
                // it.
                if (newState == VDVideoView.PlayStateParams.START_PLAYING || newState == VDVideoView.PlayStateParams.PLAYING) {
                    if (newState == VDVideoView.PlayStateParams.PLAYING) {
                        coverImage.setVisibility(View.INVISIBLE);
                        pauseStartButton.setVisibility(View.INVISIBLE);
                    }
                    if (newState == VDVideoView.PlayStateParams.START_PLAYING) {
                        hideLoading();
                    }
                    return;
                }
                // Any new data or preparation brings the cover back over the video and shows the
                // spinner until playback starts. States not listed here change nothing.
                if (newState == VDVideoView.PlayStateParams.SET_DATA || newState == VDVideoView.PlayStateParams.SET_DATA_WITH_START || newState == VDVideoView.PlayStateParams.PREPARING) {
                    coverImage.setVisibility(View.VISIBLE);
                    showLoading();
                    return;
                }
            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams lastState, VDVideoView.PlayStateParams newState) {

            }

            @Override
            public void onBufferingStart() {
                // Buffering during playback reuses the same loading bar, so the spinner can appear
                // again after the cover is gone.
                showLoading();
            }

            @Override
            public void onBufferingEnd() {
                hideLoading();
            }

            @Override
            public void onError(int what, int extra) {

            }
        });
        nameView = itemView.findViewById(R.id.template_preview_name);
        tipsView = itemView.findViewById(R.id.template_preview_tips);
        coverImage = itemView.findViewById(R.id.template_player_cover);
        loadingBar = itemView.findViewById(R.id.template_video_loading);
        pauseStartButton = itemView.findViewById(R.id.template_player_pause_start);
        pauseStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on the player's own state rather than on its visibility. If
                // the player is neither paused nor started, the tap does nothing.
                if (player.isPaused()) {
                    play();
                } else if (player.isStarted()) {
                    pause();
                }
            }
        });
    }

    public void bind(TemplateMaterial curr) {
        // Without a material or a preview video URL nothing is set, and a recycled holder keeps
        // the title, tip and cover it showed before.
        if (curr != null && curr.getPreviewVideoURL() != null) {
            player.setDataSource(Uri.parse(curr.getPreviewVideoURL()));
            Log.i("PlayerViewHolder" + this, " setDataSource: " + curr.getPreviewVideoURL());
            nameView.setText(curr.getTitle());
            // A fixed count gives a single-number tip, and a range gives min-max. For example, min
            // 3, max 5 with type 0 yields the photo wording with 3-5 and the formatted duration.
            if (curr.getMinCount() == curr.getMaxCount()) {
                // Type 0 uses the photo wording. Types 1 and 2 drop the duration part when the
                // duration is not positive. Any other type leaves the tip text unchanged.
                if (curr.getSelectType() == 0) {
                    tipsView.setText(String.format("需要%1$s张照片 | 时长%2$s", curr.getMinCount(), DurationFormatter.format(curr.getDuration())));
                } else if (curr.getSelectType() == 1) {
                    if (curr.getDuration() > 0) {
                        tipsView.setText(String.format("需要%1$s个视频 | 时长%2$s", curr.getMinCount(), DurationFormatter.format(curr.getDuration())));
                    } else {
                        tipsView.setText(String.format("需要%1$s个视频", curr.getMinCount()));
                    }
                } else if (curr.getSelectType() == 2) {
                    if (curr.getDuration() > 0) {
                        // The same minimum count fills both the video slot and the image slot.
                        tipsView.setText(String.format("需要%1$s个视频或者%2$s张图片 | 时长%3$s", curr.getMinCount(), curr.getMinCount(), DurationFormatter.format(curr.getDuration())));
                    } else {
                        tipsView.setText(String.format("需要%1$s个视频或者%2$s张图片", curr.getMinCount(), curr.getMinCount()));
                    }
                }
            } else {
                // With a range, every type other than 0 gets the video wording and always includes
                // the duration.
                if (curr.getSelectType() == 0) {
                    tipsView.setText(String.format("需要%1$s-%2$s张照片 | 时长%3$s", curr.getMinCount(), curr.getMaxCount(), DurationFormatter.format(curr.getDuration())));
                } else {
                    tipsView.setText(String.format("需要%1$s-%2$s个视频 | 时长%3$s", curr.getMinCount(), curr.getMaxCount(), DurationFormatter.format(curr.getDuration())));
                }
            }
            // The cover is loaded after the texts. It stays visible until the player reports
            // PLAYING.
            coverImage.load(curr.getIcon());
        }
    }

    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Also called from the START_PLAYING and buffering-end callbacks. The null check keeps the
        // method usable whether or not the bar was found.
        Log.i("PlayerViewHolder" + this, " dis miss invoked: " + loadingBar);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    public void play() {
        if (player != null) {
            player.start();
            // Hides the button as soon as start is requested, without waiting for the PLAYING
            // callback.
            pauseStartButton.setVisibility(View.INVISIBLE);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            // Showing the button gives the user a way to resume after a row tap paused playback.
            pauseStartButton.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            // Clearing the field turns later play and pause calls on this holder into no-ops.
            player = null;
        }
    }
}
