/*
 * A `RecyclerView` item that plays one template's preview video, with a cover image, loading
 * spinner and play/pause button kept in step with the player's state. The constructor looks up the
 * views and registers a state listener that shows or hides the cover, spinner and button as
 * playback moves from data set and preparing to playing. `bind` sets the video source, title, a
 * requirements line built from the template's counts, select type and duration, and the cover
 * icon. `play`, `pause` and `release` drive the player from outside; after `release` the player
 * field is null, so `play` and `pause` do nothing.
 */
package framework.preview2;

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

import framework.media3.TimeFormatter;

public class PlayerViewHolder extends RecyclerView.ViewHolder {

    VDPlayerView player;
    TextView titleText;
    TextView tipsText;
    WdImageView coverImage;
    ProgressBar loadingBar;
    ImageView playButton;

    public PlayerViewHolder(View itemView) {
        super(itemView);
        // A tap anywhere on the item pauses playback and brings back the play button.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        player = itemView.findViewById(R.id.template_player_view);
        player.setMediaPanel(null);
        // Data-set and preparing states show the cover and spinner, `PLAYING` hides the cover and
        // button, `START_PLAYING` hides the spinner, and any other state changes nothing. The
        // listener reads `coverImage` and `playButton`, which are assigned further down, only when
        // it is invoked.
        player.addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void onStateChange(VDVideoView.PlayStateParams before, VDVideoView.PlayStateParams newState) {
                Log.i("PlayerViewHolder" + PlayerViewHolder.this, " onStateChange newState: " + newState);
                if (newState != VDVideoView.PlayStateParams.START_PLAYING
                        && newState != VDVideoView.PlayStateParams.PLAYING) {
                    if (newState == VDVideoView.PlayStateParams.SET_DATA
                            || newState == VDVideoView.PlayStateParams.SET_DATA_WITH_START
                            || newState == VDVideoView.PlayStateParams.PREPARING) {
                        coverImage.setVisibility(View.VISIBLE);
                        showLoading();
                    }
                } else {
                    if (newState == VDVideoView.PlayStateParams.PLAYING) {
                        coverImage.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                    }
                    if (newState == VDVideoView.PlayStateParams.START_PLAYING) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams before, VDVideoView.PlayStateParams newState) {

            }

            @Override
            public void onError(int what, int extra) {

            }

            // Buffering pauses and resumes the spinner independently of the play-state changes
            // above.
            @Override
            public void onBufferingStart() {
                showLoading();
            }

            @Override
            public void onBufferingEnd() {
                hideLoading();
            }
        });
        titleText = itemView.findViewById(R.id.template_preview_name);
        tipsText = itemView.findViewById(R.id.template_preview_tips);
        coverImage = itemView.findViewById(R.id.template_player_cover);
        loadingBar = itemView.findViewById(R.id.template_video_loading);
        playButton = itemView.findViewById(R.id.template_player_pause_start);
        // Toggles by player state: a paused player starts, a started one pauses, and in any other
        // state the tap is ignored.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPaused()) {
                    play();
                } else if (player.isStarted())  {
                    pause();
                }
            }
        });
    }

    /**
     * A null template or a null preview URL returns without touching any view, so a recycled
     * holder keeps whatever title, tips and cover it showed before.
     */
    public void bind(TemplateMaterial template) {
        if (template == null) {
            return;
        }
        if (template.getPreviewVideoURL() != null) {
            player.setDataSource(Uri.parse(template.getPreviewVideoURL()));
            Log.i("PlayerViewHolder" + this, " setDataSource: " + template.getPreviewVideoURL() );
            titleText.setText(template.getTitle());
            // With equal min and max counts the tips show one number; e.g. min = max = 3, select
            // type 0 gives "需要3张照片 | 时长" plus the formatted duration. Types 1 and 2 drop the
            // duration when it is 0 or less, and any other type leaves the tips text unchanged.
            if (template.getMinCount() == template.getMaxCount()) {
                if (template.getSelectType() == 0) {
                    tipsText.setText(String.format("需要%1$s张照片 | 时长%2$s", template.getMinCount(), TimeFormatter.formatDate(template.getDuration())));
                } else if (template.getSelectType() == 1){
                    if (template.getDuration() > 0) {
                        tipsText.setText(String.format("需要%1$s个视频 | 时长%2$s", template.getMinCount(), TimeFormatter.formatDate(template.getDuration())));
                    } else {
                        tipsText.setText(String.format("需要%1$s个视频", template.getMinCount()));
                    }
                } else if (template.getSelectType() == 2 ){
                    if (template.getDuration() > 0) {
                        // The same min count fills both the video and image figures.
                        tipsText.setText(String.format("需要%1$s个视频或者%2$s张图片 | 时长%3$s", template.getMinCount(), template.getMinCount(), TimeFormatter.formatDate(template.getDuration())));
                    } else {
                        tipsText.setText(String.format("需要%1$s个视频或者%2$s张图片", template.getMinCount(), template.getMinCount()));
                    }
                }
            } else {
                // With a range, type 0 uses photo wording and every other type uses video wording;
                // e.g. min 2, max 5, type 1 gives "需要2-5个视频 | 时长" plus the duration.
                if (template.getSelectType() == 0) {
                    tipsText.setText(String.format("需要%1$s-%2$s张照片 | 时长%3$s", template.getMinCount(), template.getMaxCount(), TimeFormatter.formatDate(template.getDuration())));
                } else {
                    tipsText.setText(String.format("需要%1$s-%2$s个视频 | 时长%3$s", template.getMinCount(), template.getMaxCount(), TimeFormatter.formatDate(template.getDuration())));
                }
            }
            coverImage.load(template.getIcon());
        }
    }

    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Logs the spinner reference, which shows whether the lookup found the view.
        Log.i("PlayerViewHolder" + this, " dis miss invoked: " + loadingBar);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    public void play() {
        if (player != null) {
            player.start();
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops playback and drops the player reference; later `play` or `pause` calls skip the player
     * entirely.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

}
