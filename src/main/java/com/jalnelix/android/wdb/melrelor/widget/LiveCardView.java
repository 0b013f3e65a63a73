/*
 * Shows a live stream inside a card. startPlayLive stores the id, mute flag and listener, stops
 * any current playback and asks the live API for the stream's index. The reply's status then leads
 * to one of four outcomes: start the Tencent player, show a paused text, show an ended text or
 * show an error text. Each outcome is reported to the listener. The player is created once and
 * reused, and a request counter that stopPlay advances lets stale replies be dropped. Player
 * events feed back in: end of play shows the ended state, a network disconnect re-queries the
 * index, and other negative events show the error state.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;

import melrelor.admin.WdzbLog;
import melrelor.api4.LiveApiFactory;

/**
 * 用于在卡片上显示直播
 */

public class LiveCardView extends RelativeLayout {
  private static final String TAG = "LiveCardView";

  /**
   * Starts muted. It is applied to the player on each play(), and by setMute while a stream plays.
   */
  private Boolean bMute = true;
  private Context mContext;

  public interface LiveCardViewListener {
    void onStreamStart();

    void onStreamPause();

    void onStreamFinish();

    void onNetError();
  }

  private LiveCardViewListener mStatusListener;

  private TXCloudVideoView mTXCloudVideoView;
  private TextView mTextView;

  private TXLivePlayer mLivePlayer;
  private TXLivePlayConfig mPlayConfig;
  private RelativeLayout mCradView;

  /**
   * Taken from the index reply. A value of 1 selects adjust-resolution rendering in play(); any
   * other value fills the view.
   */
  private int mScreenStatus;
  private String mLiveId;
  /**
   * Set in handleLiveIndex and read by play(), which picks HLS when the url contains ".m3u8".
   */
  private String mLivePlayUrl;
  /**
   * Advanced by stopPlay so that index replies requested before the stop are ignored.
   */
  private int mRequestSeq;

  public LiveCardView(Context context) {
    super(context);
    this.mContext = context;
    setupViews();
  }

  public LiveCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    setupViews();
  }

  public LiveCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mContext = context;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_card_view, this);
    mCradView = findViewById(R.id.card_view);
    mTXCloudVideoView = findViewById(R.id.video_view_tx);
    mTextView = findViewById(R.id.card_view_text);
  }

  /**
   * An empty or null id still replaces the stored id, listener and mute flag, but returns before
   * stopping or requesting. Playback already running keeps going, and a reply still pending for
   * the previous id is then ignored because the stored id no longer matches.
   */
  public void startPlayLive(String liveId, boolean isMuted,
                            LiveCardViewListener listener) {
    WdzbLog.debug(TAG + " " + liveId);
    this.mLiveId = liveId;
    this.mStatusListener = listener;
    this.bMute = isMuted;
    if (TextUtils.isEmpty(mLiveId)) {
      return;
    }
    // stopPlay must run before refreshData so the new request captures the advanced sequence
    // number, and replies to earlier requests fail the check.
    stopPlay();
    refreshData();
  }

  /**
   * The flag is stored even when nothing plays, so play() applies it when the next stream starts.
   */
  public void setMute(boolean isMute) {
    bMute = isMute;
    if (mLivePlayer != null && mLivePlayer.isPlaying()) {
      mLivePlayer.setMute(bMute);
    }
  }

  /**
   * Stops the player only while it plays, and always drops index replies still in flight. The
   * player object is kept and reused by play().
   */
  public void stopPlay() {
    // netError, livePause and liveEnd all call this method, so reaching any of those states also
    // invalidates outstanding index requests.
    mRequestSeq++;
    if (mLivePlayer != null && mLivePlayer.isPlaying()) {
      mLivePlayer.stopPlay(true);
    }
  }

  /**
   * Lower and upper bounds for the player's automatic cache adjustment, applied in play().
   */
  private static final float CACHE_TIME_FAST = 1;
  private static final float CACHE_TIME_SMOOTH = 4;

  /**
   * Callers must set mLivePlayUrl and mScreenStatus first, as handleLiveIndex does before calling
   * this.
   */
  private void play() {
    int renderMode;
    if (mScreenStatus == 1) {
      renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
    } else {
      renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    }
    // Created only once; later calls reconfigure the same player.
    if (mLivePlayer == null) {
      mLivePlayer = new TXLivePlayer(mContext);
    }
    mLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
    mLivePlayer.setRenderMode(renderMode);
    mLivePlayer.setMute(bMute);

    mPlayConfig = new TXLivePlayConfig();
    mPlayConfig.setAutoAdjustCacheTime(true);
    mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
    mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
    mLivePlayer.setConfig(mPlayConfig);
    mLivePlayer.setPlayerView(mTXCloudVideoView);
    // The disconnect check comes before the generic event < 0 branch, so a disconnect triggers a
    // fresh index request rather than the error text.
    mLivePlayer.setPlayListener(new ITXLivePlayListener() {
      @Override
      public void onPlayEvent(int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
          liveEnd();
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
          refreshData();
        } else if (event < 0) {
          netError();
        }
      }

      @Override
      public void onNetStatus(Bundle status) {
      }
    });

    // Extra options are set on the same config object, which is handed to the player again below.
    mPlayConfig.setEnableMessage(true);
    mPlayConfig.setConnectRetryInterval(3);
    mPlayConfig.setConnectRetryCount(1);

    mLivePlayer.setConfig(mPlayConfig);

    // For example, a url containing ".m3u8" plays as VOD_HLS; any other url, including FLV ones,
    // plays as LIVE_FLV.
    int playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
    if (mLivePlayUrl.contains(".m3u8")) {
      playType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
    }

    // A negative return from startPlay is treated as a failure and goes to netError. Otherwise the
    // text overlay is hidden, the video is shown and the mute flag is reapplied before the
    // listener hears onStreamStart.
    if (mLivePlayer.startPlay(mLivePlayUrl, playType) < 0) {
      netError();
    } else {
      mTextView.setVisibility(GONE);
      mTXCloudVideoView.setVisibility(VISIBLE);
      setMute(bMute);
      if (mStatusListener != null) {
        mStatusListener.onStreamStart();
      }
    }
  }


  /**
   * Requests the index for mLiveId with a fixed tag and hands the reply to handleLiveIndex. The
   * card background is reset to the placeholder drawable first.
   */
  private void refreshData() {
    try {
      mCradView.setBackgroundResource(R.drawable.wdb_live_play_bg);
      // Captured so each reply can be matched against the state when it was requested.
      final String requestedId = mLiveId;
      final int seq = mRequestSeq;
      final LiveIdRequest request = new LiveIdRequest();
      request.setId(mLiveId);
      request.setTag("Stream_2");
      LiveApiFactory.getLiveApi().getLiveIndex(request, new ThorCallback() {
        @Override
        public void onFailure(ThorException e) {
          // Example: startPlayLive("a") advances the counter to 1 and sends a request.
          // startPlayLive("b") advances it to 2. When the reply for "a" arrives carrying 1, it is
          // discarded, in both callbacks alike.
          if (!TextUtils.equals(requestedId, mLiveId) || seq != mRequestSeq) {
            return;
          }
          netError();
        }

        @Override
        public void onSuccess(ThorStatus status, Object o) {
          if (!TextUtils.equals(requestedId, mLiveId) || seq != mRequestSeq) {
            return;
          }
          handleLiveIndex(status, (LiveIndexBean) o);
        }

        // A null bean or null live info counts as a network error. Live status 100 plays, 150
        // pauses, 300 ends, and any other value shows the error.
        public void handleLiveIndex(ThorStatus status, LiveIndexBean bean) {
          if (bean == null || null == bean.getLiveInfo()) {
            netError();
            return;
          }

          mScreenStatus = bean.getLiveInfo().getScreenStatus();
          if (bean.getLiveInfo().getLiveNewStatus() == 100) {

            // A suggested url type of zero or below uses the plain play url; above zero uses the
            // FLV url.
            if (bean.getLiveInfo().getSugUsePlayUrlType() <= 0) {
              mLivePlayUrl = bean.getLiveInfo().getPlayurl();
            } else {
              mLivePlayUrl = bean.getLiveInfo().getFlvPlayurl();
            }
            play();
          } else if (bean.getLiveInfo().getLiveNewStatus() == 150) {
            livePause();
          } else if (bean.getLiveInfo().getLiveNewStatus() == 300) {
            liveEnd();
          } else {
            netError();
          }
        }
      });
    } catch (Throwable e) {
      e.printStackTrace();
      netError();
    }
  }

  /**
   * netError, livePause and liveEnd share one pattern: stop, notify the listener, reset the
   * background, and swap the video view for a text.
   */
  private void netError() {
    stopPlay();
    if (mStatusListener != null) {
      mStatusListener.onNetError();
    }
    mCradView.setBackgroundResource(R.drawable.wdb_live_play_bg);
    mTXCloudVideoView.setVisibility(GONE);
    mTextView.setVisibility(VISIBLE);
    mTextView.setText("网络连接失败，请稍后重试");
  }

  private void livePause() {
    stopPlay();
    if (mStatusListener != null) {
      mStatusListener.onStreamPause();
    }
    mCradView.setBackgroundResource(R.drawable.wdb_live_play_bg);
    mTXCloudVideoView.setVisibility(GONE);
    mTextView.setVisibility(VISIBLE);
    mTextView.setText("主播暂时离开，请稍后");
  }

  private void liveEnd() {
    stopPlay();
    if (mStatusListener != null) {
      mStatusListener.onStreamFinish();
    }
    mCradView.setBackgroundResource(R.drawable.wdb_live_play_bg);
    mTXCloudVideoView.setVisibility(GONE);
    mTextView.setVisibility(VISIBLE);
    mTextView.setText("直播已结束");
  }
}
