/*
 * Hosts a video render surface inside a FrameLayout and drives a media player through the
 * PlayStateParams state machine. Callers say what they want with setDataSource, start, pause,
 * seekTo and stop. Render callbacks report when the surface appears, changes size or goes away,
 * and player callbacks report preparation, size, completion, info and errors. Each of these moves
 * currentState, and the player is opened only once both a uri and a surface holder exist. Intents
 * made before that point are kept as SET_DATA_* or PREPARING_* states and replayed when the
 * missing piece arrives. Every transition tells the state listeners before and after the change,
 * and then updates keep-screen-on and audio focus.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.vdplayer.IRenderView;
import com.jalnelix.android.lib.vdplayer.IVideoPlayer;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.player.AndroidMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.PreloadMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.lib.vdplayer.player.VideoInfo;
import com.jalnelix.android.lib.vdplayer.utils.CloudConfig;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;
import com.jalnelix.android.lib.vdplayer.widget.VDPlayerLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频View，如果要设置其大小，则可以在布局文件中直接指定宽高或者使用LayoutParams指定
 */
public class VDVideoView extends FrameLayout implements IVideoPlayer {

    /**
     * Static registry from player type to provider, filled by the static block below and by
     * registerPlayerType, and shared by every instance. createPlayer looks up only the IJK and EXO
     * entries here; ANDROID_PLAYER is built directly and never consults the map.
     */
    private static Map<PlayerType, MediaPlayerProvider> sPlayerTypeProviders = new HashMap<>();

    static {
        // Each optional provider is loaded by class name inside its own try. If the class is
        // absent or cannot be instantiated, the Throwable is swallowed and that type simply stays
        // unregistered. createPlayer later throws IllegalStateException if a config asks for a
        // type with no entry.
        try {
            sPlayerTypeProviders.put(PlayerType.EXO_PLAYER, (MediaPlayerProvider) Class.forName("com.jalnelix.android.lib.vdplayer.exo.ExoPlayerProvider").newInstance());
        } catch (Throwable e) {

        }
        try {
            sPlayerTypeProviders.put(PlayerType.IJK_PLAYER, (MediaPlayerProvider) Class.forName("com.jalnelix.android.lib.vdplayer.ijk.IjkPlayerProvider").newInstance());
        } catch (Throwable e) {

        }
    }

    /**
     * init appends the instance hashCode to this, so log lines from several views on screen can be
     * told apart.
     */
    private String TAG = "VDVideoView";

    /**
     * Puts or replaces the provider for a type, including one loaded reflectively above. Because
     * the map is static, the change applies to players created afterwards by every view.
     */
    public static void registerPlayerType(PlayerType playerType, MediaPlayerProvider provider) {
        sPlayerTypeProviders.put(playerType, provider);
    }

    /**
     * States fall into three groups. SET_DATA_* hold what the caller asked for while there is no
     * surface. PREPARING_* hold the intent while the player prepares asynchronously. PLAYING,
     * PLAYING_WAIT_FOR_SIZE, PAUSE and COMPLETE come after preparation. START_PLAYING is never
     * stored in currentState; it is passed only as the new state of extra onStateChange calls that
     * announce actual playback.
     */
    public enum PlayStateParams {
        //不做任何事，SurfaceView未被创建
        IDLE,

        //播放数据源
        SET_DATA,

        //播放数据源，并启动
        SET_DATA_WITH_START,

        //播放数据源，然后暂停
        SET_DATA_WITH_PAUSE,

        //播放数据源，然后播放
        SET_DATA_WITH_SEEK,

        //播放数据源，然后暂停并调整位置
        SET_DATA_WITH_SEEK_PAUSE,

        //SurfaceView被创建，但还未播放
        SUR_CRET,

        //初始状态，可以开始准备播放数据
        CAN_START,

        //可以开始准备播放数据
        PREPARING,

        //可以开始播放时需要跳转到特定位置播放
        PREPARING_SEEK,

        //播放器准备后需要暂停
        PREPARING_PAUSE,

        //播放器准备后需要暂停，并先调整位置
        PREPARING_SEEK_PAUSE,

        //播放中
        PLAYING,

        //等待播放的事件
        START_PLAYING,

        //播放中，视窗大小可能需要调整
        PLAYING_WAIT_FOR_SIZE,

        //暂停态
        PAUSE,

        //播放完成
        COMPLETE;

        /**
         * Counts pending pause intents as paused, so isPaused can be true before any player
         * exists, for example in SET_DATA_WITH_PAUSE.
         */
        public boolean isPause() {
            return this == PlayStateParams.SET_DATA_WITH_PAUSE
                    || this == PlayStateParams.PAUSE
                    || this == PlayStateParams.SET_DATA_WITH_SEEK_PAUSE
                    || this == PlayStateParams.PREPARING_PAUSE
                    || this == PlayStateParams.PREPARING_SEEK_PAUSE;
        }

        public boolean isComplete() {
            return this == PlayStateParams.COMPLETE;
        }

        /**
         * The stopped states are the four in which there is neither a player nor a pending start
         * intent. Everything else is started, including COMPLETE and SET_DATA_WITH_PAUSE.
         */
        public boolean isStopped() {
            return this == IDLE
                    || this == SET_DATA
                    || this == CAN_START
                    || this == SUR_CRET;
        }

        public boolean isStarted() {
            return !isStopped();
        }

        public boolean isPreparing() {
            return this == PREPARING
                    || this == PREPARING_PAUSE
                    || this == PREPARING_SEEK
                    || this == PREPARING_SEEK_PAUSE;
        }

        public boolean isPlaying() {
            return this == PLAYING
                    || this == PLAYING_WAIT_FOR_SIZE;
        }

        /**
         * True for any state still carrying an unapplied seek; the target itself is held in
         * seekPosition.
         */
        public boolean isSeek() {
            return this == PREPARING_SEEK
                    || this == PREPARING_SEEK_PAUSE
                    || this == SET_DATA_WITH_SEEK
                    || this == SET_DATA_WITH_SEEK_PAUSE;
        }

    }

    /**
     * The int values are what the XML attribute vdp_video_view_render_type is compared against in
     * getConfigFromXmlAttr.
     */
    public enum RenderType {
        SURFACE_VIEW(1), TEXTURE_VIEW(2);

        int value;

        RenderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * The int values match the XML attribute vdp_video_view_player_type. EXO_PLAYER is the Config
     * default, so its provider must be registered unless XML or code picks another type.
     */
    public enum PlayerType {
        ANDROID_PLAYER(1),
        IJK_PLAYER(2),
        EXO_PLAYER(3);
        int value;

        PlayerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The int values match vdp_video_view_decode_type. Within this class the decode type is only
     * stored in Config and handed over with it.
     */
    public enum DecodeType {
        SOFTWARE(1), HARDWARE(2);

        int value;

        DecodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Settings bundle whose package-private fields VDVideoView reads directly. Instances come only
     * from createDefault, and the setters return this so they can be chained, as
     * getConfigFromXmlAttr does.
     */
    public static class Config {

        //视频显示比例
        int aspectRatio = 0;

        //渲染层类型
        RenderType renderType = RenderType.SURFACE_VIEW;

        //播放器类型
        PlayerType playerType = PlayerType.EXO_PLAYER;

        //是否在播放状态保持常亮
        boolean isKeepScreenOn = false;

        //是否在播放时保持常量，适用于大部分情况
        boolean isKeepScreenOnWhilePlaying = true;

        //解码类型, 优先使用硬解
        DecodeType decodeType = DecodeType.HARDWARE;

        //是否可以暂停
        boolean canPause = true;

        //是否可以往后跳转
        boolean canSeekBack = true;

        //是否可以往前跳转
        boolean canSeekForward = true;

        //是否循环
        boolean isLooping = false;

        //默认播放速度
        private float speed = 1.0f;

        //是否开启自动获取音频焦点
        private boolean autoAudioFocus = true;

        //获取音频焦点的类型
        private int audioFocusMode = AudioManager.AUDIOFOCUS_GAIN;

        //是否默认静音
        private boolean isInSilenceMode = false;

        /**
         * An opaque object carried inside Config. Providers receive the whole Config in
         * createMediaPlayer; nothing in this class reads the value itself.
         */
        private Object extMediaPlayerConfig;
        /**
         * A process-wide template. createDefault copies it field by field, so changing a returned
         * Config leaves the template untouched. The copy is shallow: extMediaPlayerConfig is
         * shared by reference.
         */
        private static Config sDefault;

        public static void setDefault(Config config) {
            sDefault = config;
        }

        public static Config createDefault() {
            // Without a template this returns the built-in defaults, for example SURFACE_VIEW,
            // EXO_PLAYER, HARDWARE and speed 1.0.
            return sDefault == null ? new Config() : new Config(sDefault);
        }

        private Config() {
        }

        /**
         * Copies each of the fifteen fields. A field added to Config must also be added here, or
         * copies made by createDefault will silently fall back to the built-in default.
         */
        private Config(Config config) {
            this.aspectRatio = config.aspectRatio;
            this.renderType = config.renderType;
            this.canPause = config.canPause;
            this.canSeekBack = config.canSeekBack;
            this.canSeekForward = config.canSeekForward;
            this.decodeType = config.decodeType;
            this.extMediaPlayerConfig = config.extMediaPlayerConfig;
            this.isInSilenceMode = config.isInSilenceMode;
            this.autoAudioFocus = config.autoAudioFocus;
            this.audioFocusMode = config.audioFocusMode;
            this.isKeepScreenOn = config.isKeepScreenOn;
            this.isKeepScreenOnWhilePlaying = config.isKeepScreenOnWhilePlaying;
            this.isLooping = config.isLooping;
            this.playerType = config.playerType;
            this.speed = config.speed;
        }

        /**
         * 设置视频显示比例
         *
         * @param aspectRatio
         * @return
         */
        public Config setAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        /**
         * 设置渲染类型
         *
         * @param renderType
         * @return
         */
        public Config setRenderType(RenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        /**
         * 设置播放器类型
         *
         * @param playerType
         * @return
         */
        public Config setPlayerType(PlayerType playerType) {
            this.playerType = playerType;
            return this;
        }

        /**
         * 是否常亮，保持Activity/Fragment在前台时，屏幕保持常量
         *
         * @param keepScreenOn
         * @return
         */
        public Config setKeepScreenOn(boolean keepScreenOn) {
            isKeepScreenOn = keepScreenOn;
            return this;
        }

        /**
         * 只在播放中，屏幕是常量；这个属性只在 setKeepScreenOn的值为false时才有用
         *
         * @param keepScreenOnWhilePlaying
         * @return
         */
        public Config setKeepScreenOnWhilePlaying(boolean keepScreenOnWhilePlaying) {
            // Consulted in changeState only when isKeepScreenOn is false; with isKeepScreenOn
            // true, onAttachedToWindow and onDetachedFromWindow control the flag instead.
            isKeepScreenOnWhilePlaying = keepScreenOnWhilePlaying;
            return this;
        }

        /**
         * 设置解码类型
         *
         * @param decodeType
         * @return
         */
        public Config setDecodeType(DecodeType decodeType) {
            this.decodeType = decodeType;
            return this;
        }

        /**
         * 设置是否可以向后拖动，默认全部支持
         *
         * @param canSeekBack
         * @return
         */
        public Config setCanSeekBack(boolean canSeekBack) {
            this.canSeekBack = canSeekBack;
            return this;
        }

        /**
         * 设置是否可以向前拖动，默认全部支持
         *
         * @param canSeekForward
         * @return
         */
        public Config setCanSeekForward(boolean canSeekForward) {
            this.canSeekForward = canSeekForward;
            return this;
        }

        /**
         * 设置是否可以暂停
         *
         * @param canPause
         * @return
         */
        public Config setCanPause(boolean canPause) {
            this.canPause = canPause;
            return this;
        }

        /**
         * 是否开启静音模式
         *
         * @param inSilenceMode
         * @return
         */
        public Config setInSilenceMode(boolean inSilenceMode) {
            isInSilenceMode = inSilenceMode;
            return this;
        }

        /**
         * 设置是否自动获取音频焦点
         *
         * @param autoAudioFocus
         * @return
         */
        public Config setAutoAudioFocus(boolean autoAudioFocus) {
            this.autoAudioFocus = autoAudioFocus;
            return this;
        }

        /**
         * 设置音频焦点模式
         *
         * @param audioFocusMode
         * @return
         */
        public Config setAudioFocusMode(int audioFocusMode) {
            // Passed as the duration hint to AudioManager.requestAudioFocus in changeState.
            this.audioFocusMode = audioFocusMode;
            return this;
        }

        /**
         * Only players created after this call see the new value, since the Config is handed over
         * in createPlayer.
         */
        public Config setExtMediaPlayerConfig(Object extMediaPlayerConfig) {
            this.extMediaPlayerConfig = extMediaPlayerConfig;
            return this;
        }

        public Config setLooping(boolean looping) {
            isLooping = looping;
            return this;
        }

        public boolean isLooping() {
            return isLooping;
        }

        public int getAspectRatio() {
            return aspectRatio;
        }

        public RenderType getRenderType() {
            return renderType;
        }

        public PlayerType getPlayerType() {
            return playerType;
        }

        public boolean isKeepScreenOn() {
            return isKeepScreenOn;
        }

        public boolean isKeepScreenOnWhilePlaying() {
            return isKeepScreenOnWhilePlaying;
        }

        public DecodeType getDecodeType() {
            return decodeType;
        }

        public boolean isCanPause() {
            return canPause;
        }

        public boolean isCanSeekBack() {
            return canSeekBack;
        }

        public boolean isCanSeekForward() {
            return canSeekForward;
        }

        public Object getExtMediaPlayerConfig() {
            return extMediaPlayerConfig;
        }

        public float getSpeed() {
            return speed;
        }

        /**
         * Returns void, unlike the other setters. VDVideoView.setSpeed writes the field directly
         * and also pushes the value to a live player.
         */
        public void setSpeed(float speed) {
            this.speed = speed;
        }
    }


    /**
     * beforeStateChange is called with the still-current state, and onStateChange after the
     * assignment. onStateChange may also be called with (PLAYING, START_PLAYING) to mark real
     * playback without any state change.
     */
    public interface OnStateListener {

        /**
         * 播放状态变化前回调
         *
         * @param oldState
         * @param newState
         */
        void beforeStateChange(PlayStateParams oldState, PlayStateParams newState);

        //播放状态变化回调
        void onStateChange(PlayStateParams oldState, PlayStateParams newState);

        //缓冲开始
        void onBufferingStart();

        //缓冲结束
        void onBufferingEnd();

        /**
         * Raised from errorListener before the state is reset. It is also raised with what 1 and
         * extra 0 when openVideo cannot set the data source.
         */
        void onError(int what, int extra);

    }

    public interface OnSeekListener {
        void onSeek(VDVideoView videoView, long position);
    }

    public interface OnDataSourceChangeListener {
        void onDataSourceChange(Uri oldUri, Uri newUri);
    }

    /**
     * An EXO provider may also implement this. createPlayer then takes the player already prepared
     * for the uri string and removes it from the provider, so the same preloaded player is not
     * handed out twice.
     */
    public interface PreloadMediaPlayerProvider {
        PreloadMediaPlayer getPreloadMediaPlayer(Context context, String url);

        void removePreloadPlayer(String url);
    }

    /**
     * Called once per openVideo with the view's own Config; the view keeps ownership of the
     * returned player and releases it in release.
     */
    public interface MediaPlayerProvider {
        IMediaPlayer createMediaPlayer(Context context, Config config);
    }

    /**
     * Application context used for the AudioManager and for setDataSource. Render views and
     * providers get getContext() instead.
     */
    private Context appContext;

    // all possible internal states
    private PlayStateParams currentState = PlayStateParams.IDLE;

    // recording the seek position while preparing
    private long seekPosition;

    /**
     * The single current render view. Every surface callback compares its holder's render view
     * against this field and ignores events from a view that has been replaced.
     */
    private IRenderView renderView;

    /**
     * Set in onSurfaceCreated and cleared in onSurfaceDestroyed. openVideo returns false while it
     * is null, which is what keeps SET_DATA_* intents waiting.
     */
    private IRenderView.ISurfaceHolder surfaceHolder = null;
    /**
     * Non-null only from openVideo until release. Methods that call it directly rely on the state,
     * for example PLAYING or PAUSE, implying a player.
     */
    private IMediaPlayer mediaPlayer;

    // 视频分辨率
    private int videoWidth;
    /**
     * The video size is set by updateVideoSize and compared with the surface size in
     * needWaitForSizeChange.
     */
    private int videoHeight;
    // 渲染层分辨率
    private int surfaceWidth;
    /**
     * The surface size comes only from onSurfaceChanged.
     */
    private int surfaceHeight;
    /**
     * Holds the last percent from bufferingUpdateListener and is reset to 0 in openVideo.
     * getBufferPercentage reports 0 while no player exists.
     */
    private int currentBufferPercentage;
    /**
     * Set from info event 10001 and reapplied when a render view is attached. release resets it to
     * 0.
     */
    private int videoRotationDegree;

    /**
     * Stays null in edit mode, because init skips getSystemService there.
     */
    private AudioManager audioManager;
    /**
     * The listener lists are plain ArrayLists iterated with for-each during notifications. Adding
     * or removing a listener from inside its own callback would throw
     * ConcurrentModificationException.
     */
    private List<OnStateListener> stateListenerList = new ArrayList<>();
    private Config config;
    private Uri uri;
    private VideoInfo videoInfo;
    //是否正在缓冲
    private boolean isBuffering = false;
    private List<OnSeekListener> onSeekListenerList = new ArrayList<>();
    private List<OnDataSourceChangeListener> onDataSourceChangeListenerList = new ArrayList<>();
    /**
     * Ensures focus is requested once per player session. release abandons the focus and clears
     * this flag, so the next PLAYING requests it again.
     */
    private boolean isAudioFocus;

    /**
     * An external listener that infoListener calls before doing its own handling; its return value
     * is ignored.
     */
    private IMediaPlayer.OnInfoListener onInfoListener;

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    /**
     * Every constructor funnels into init. Only the Config constructor skips reading XML
     * attributes.
     */
    public VDVideoView(Context context) {
        super(context);
        init(context, null, 0, null);
    }

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, null);
    }

    public VDVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, null);
    }

    /**
     * The given Config is stored as-is, not copied, so later changes to it made through its
     * setters affect this view too.
     */
    public VDVideoView(Context context, Config config) {
        super(context);
        init(context, null, 0, config);
    }


    /**
     * 设置扩展的{@link IMediaPlayer}类的配置参数
     *
     * @param config
     */
    public void setExtMediaPlayerConfig(Object config) {
        this.config.setExtMediaPlayerConfig(config);
    }

    /**
     * @return 返回播放器类型
     */
    public PlayerType getPlayerType() {
        return this.config.playerType;
    }

    public PlayStateParams getState() {
        return currentState;
    }


    /**
     * The switch chooses among three outcomes. With no player or start intent (IDLE or SUR_CRET)
     * the state just advances: IDLE becomes SET_DATA and SUR_CRET becomes CAN_START. In CAN_START
     * and the SET_DATA_* states nothing changes, so a pending intent such as SET_DATA_WITH_START
     * carries over to the new uri. In every other state needStopCurrent stays true and stop()
     * releases the current player, for example PLAYING becomes CAN_START.
     */
    @Override
    public void setDataSource(Uri uri) {

        if (DebugConfig.isDebug()) {
            Log.i(TAG, " set data source: " + uri);
        }
        if (DebugConfig.needOpenStack()) {
            new Exception().printStackTrace();
        }

        // Captured before the field is overwritten, so data source listeners receive both the old
        // and the new uri.
        final Uri oldUri = getVideoUri();
        PlayStateParams changedState = null;
        boolean needStopCurrent = true;
        switch (currentState) {
            case IDLE:
                changedState = PlayStateParams.SET_DATA;
                needStopCurrent = false;
                break;
            case SUR_CRET:
                changedState = PlayStateParams.CAN_START;
                needStopCurrent = false;
                break;
            case CAN_START:
            case SET_DATA:
            case SET_DATA_WITH_PAUSE:
            case SET_DATA_WITH_START:
            case SET_DATA_WITH_SEEK:
            case SET_DATA_WITH_SEEK_PAUSE:
                needStopCurrent = false;
        }

        // The uri is assigned before stop or changeState, so state listeners already see the new
        // source through getVideoUri. Resetting seekPosition keeps a pending seek from the
        // previous source from being applied to this one.
        this.uri = uri;
        seekPosition = 0;
        renderView.setVideoSize(0, 0);
        if (needStopCurrent) {
            stop();
        } else if (changedState != null) {
            beforeChangeState(changedState);
            changeState(changedState);
        }
        // Fires after the state has settled, and it fires even when the new uri equals the old
        // one.
        for (OnDataSourceChangeListener dataSourceChangeListener : onDataSourceChangeListenerList) {
            dataSourceChangeListener.onDataSourceChange(oldUri, uri);
        }
    }

    @Override
    public void setVideoInfo(VideoInfo videoInfo) {
        DebugConfig.LogI(TAG, " set video info: " + videoInfo);
        this.videoInfo = videoInfo;
    }

    public boolean canSeekBack() {
        return config.canSeekBack;
    }

    public boolean canSeekForward() {
        return config.canSeekForward;
    }

    public boolean canPause() {
        return config.canPause;
    }

    //调整音量
    @Override
    public void setVolume(float volumn) {

        // Clamps the volume into the range 0 to 1, so for example 1.5 becomes 1 and -0.2 becomes
        // 0.
        if (volumn < 0f) {
            volumn = 0f;
        }

        if (volumn > 1f) {
            volumn = 1f;
        }

        // Without a player the value is parked in pendingAction, and only the latest value is
        // kept. openVideo applies it after createPlayer, so a pending volume overrides the zero
        // volume that silence mode sets there.
        if (mediaPlayer == null) {
            if (pendingAction == null) {
                pendingAction = new PendingAction();
            }
            pendingAction.volumn = volumn;
        } else {
            mediaPlayer.setVolume(volumn, volumn);
        }
    }

    public Uri getVideoUri() {
        return uri;
    }

    public void addStateListener(OnStateListener listener) {
        stateListenerList.add(listener);
    }

    public void removeStateListener(OnStateListener listener) {
        stateListenerList.remove(listener);
    }

    //停止播放并释放播放器
    @Override
    public void stop() {
        // States without a player are left alone. SET_DATA_* drop their intent back to SET_DATA,
        // because the surface is still missing. Every other state releases the player and returns
        // to CAN_START, keeping the surface so that start can reopen the video. beforeChangeState
        // runs before release, so listeners see the old state while the player still exists.
        switch (currentState) {
            case IDLE:
            case SUR_CRET:
            case CAN_START:
            case SET_DATA:
                break;
            case SET_DATA_WITH_PAUSE:
            case SET_DATA_WITH_START:
            case SET_DATA_WITH_SEEK:
            case SET_DATA_WITH_SEEK_PAUSE:
                beforeChangeState(PlayStateParams.SET_DATA);
                changeState(PlayStateParams.SET_DATA);
                break;
            default:
                beforeChangeState(PlayStateParams.CAN_START);
                seekPosition = 0;
                release();
                changeState(PlayStateParams.CAN_START);
        }
    }

    @Override
    public void start() {

        if (DebugConfig.isDebug()) {
            Log.i(TAG, " start");
        }

        if (DebugConfig.needOpenStack()) {
            new Exception().printStackTrace();
        }
        // From CAN_START the player is opened, and the state moves to PREPARING only if openVideo
        // returns true. The intent states only flip their pause flag, or record a start in
        // SET_DATA, and the surface or preparation callbacks apply it later. PLAYING, PREPARING,
        // COMPLETE and the rest ignore the call; a completed video restarts through seekTo
        // instead.
        switch (currentState) {
            case CAN_START:
                beforeChangeState(PlayStateParams.PREPARING);
                if (openVideo()) {
                    changeState(PlayStateParams.PREPARING);
                }
                break;
            case SET_DATA:
                justChangeState(PlayStateParams.SET_DATA_WITH_START);
                break;
            case SET_DATA_WITH_PAUSE:
                justChangeState(PlayStateParams.SET_DATA_WITH_START);
                break;
            case SET_DATA_WITH_SEEK_PAUSE:
                justChangeState(PlayStateParams.SET_DATA_WITH_SEEK);
                break;
            case PREPARING_SEEK_PAUSE:
                justChangeState(PlayStateParams.PREPARING_SEEK);
                break;
            case PREPARING_PAUSE:
                justChangeState(PlayStateParams.PREPARING);
                break;
            case PAUSE:
                // When the video size differs from the surface and the render view asks to wait,
                // the state becomes PLAYING_WAIT_FOR_SIZE without starting the player.
                // onSurfaceChanged starts it later.
                if (needWaitForSizeChange(videoWidth, videoHeight)) {
                    justChangeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                } else {
                    beforeChangeState(PlayStateParams.PLAYING);
                    mediaPlayer.start();
                    changeState(PlayStateParams.PLAYING);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void pause() {
        if (DebugConfig.isDebug()) {
            Log.i(TAG, " pause");
        }
        if (DebugConfig.needOpenStack()) {
            new Exception(getContext().toString()).printStackTrace();
        }

        // The call is ignored when the config does not allow pausing, and also without a player
        // unless an intent is still waiting for a surface.
        if (!canPause()) {
            return;
        }
        if(mediaPlayer == null && !isWaitingForSurface()){
            return;
        }
        if(DebugConfig.isDebug()) {
            Log.i(TAG, " start pause");
        }
        // The pause intent is folded into the preparing or waiting states, and onPrepared or
        // onSurfaceCreated act on it later. Only PLAYING and PLAYING_WAIT_FOR_SIZE pause a live
        // player. PAUSE, COMPLETE and the stopped states fall through unchanged.
        switch (currentState) {
            case PREPARING:
                justChangeState(PlayStateParams.PREPARING_PAUSE);
                break;
            case PREPARING_SEEK:
                justChangeState(PlayStateParams.PREPARING_SEEK_PAUSE);
                break;

            case PREPARING_PAUSE:
                break;
            case PREPARING_SEEK_PAUSE:
                break;
            case SET_DATA_WITH_START:
                justChangeState(PlayStateParams.SET_DATA_WITH_PAUSE);
                break;
            case SET_DATA_WITH_SEEK:
                justChangeState(PlayStateParams.SET_DATA_WITH_SEEK_PAUSE);
                break;
            case PLAYING:
                beforeChangeState(PlayStateParams.PAUSE);
                mediaPlayer.pause();
                changeState(PlayStateParams.PAUSE);
                break;

            case PLAYING_WAIT_FOR_SIZE:
                beforeChangeState(PlayStateParams.PAUSE);
                mediaPlayer.pause();
                changeState(PlayStateParams.PAUSE);
                break;
        }
    }

    /**
     * The SET_DATA_* states other than plain SET_DATA: a start or pause intent exists but no
     * player yet. pause and seekTo accept calls in these states even though mediaPlayer is null.
     */
    private boolean isWaitingForSurface() {
        return currentState == PlayStateParams.SET_DATA_WITH_START
                || currentState == PlayStateParams.SET_DATA_WITH_PAUSE
                || currentState == PlayStateParams.SET_DATA_WITH_SEEK
                || currentState == PlayStateParams.SET_DATA_WITH_SEEK_PAUSE;
    }

    @Override
    public long getDuration() {
        // Returns -1 until the player has been prepared, and in milliseconds after that.
        if (isAfterPrepared()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public long getCurrentPosition() {
        if (isAfterPrepared()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(long msec) {

        // The direction check compares against getCurrentPosition, which is 0 before preparation.
        // For example, with canSeekForward false, seekTo(5000) in PREPARING is rejected because 0
        // < 5000. With canSeekBack false, seekTo(0) is allowed because the two values are equal.
        if ((getCurrentPosition() > msec && !config.canSeekBack)
                || (getCurrentPosition() < msec && !config.canSeekForward)) {
            return;
        }

        if(this.mediaPlayer == null && !isWaitingForSurface()){
            return;
        }

        if (DebugConfig.needOpenStack()) {
            new Exception().printStackTrace();
        }

        // seekPosition is overwritten even in states that change nothing, such as PREPARING_SEEK.
        // The latest target therefore wins when onPrepared reads it, for example seekTo(3000) then
        // seekTo(8000) while preparing seeks to 8000.
        seekPosition = msec;
        boolean seeked = false;
        switch (currentState) {
            case PREPARING:
                justChangeState(PlayStateParams.PREPARING_SEEK);
                seeked = true;
                break;
            case PREPARING_SEEK:
                break;
            case PREPARING_PAUSE:
                justChangeState(PlayStateParams.PREPARING_SEEK_PAUSE);
                seeked = true;
                break;
            case PREPARING_SEEK_PAUSE:
                break;

            case SET_DATA_WITH_START:
                justChangeState(PlayStateParams.SET_DATA_WITH_SEEK);
                seeked = true;
                break;
            case SET_DATA_WITH_PAUSE:
                justChangeState(PlayStateParams.SET_DATA_WITH_SEEK_PAUSE);
                seeked = true;
                break;
            case SET_DATA_WITH_SEEK_PAUSE:
                break;
            case SET_DATA_WITH_SEEK:
                break;

            // Once prepared, the seek goes straight to the player. onSeekComplete then rechecks
            // the size and may move the state to PLAYING_WAIT_FOR_SIZE.
            case PLAYING:
                mediaPlayer.seekTo(msec);
                seeked = true;
                break;
            case PLAYING_WAIT_FOR_SIZE:
                mediaPlayer.seekTo(msec);
                seeked = true;
                break;
            case PAUSE:
                mediaPlayer.seekTo(msec);
                seeked = true;
                break;
            // A completed player is still held, so it is restarted and then moved to the target,
            // and the state returns to PLAYING.
            case COMPLETE:
                beforeChangeState(PlayStateParams.PLAYING);
                mediaPlayer.start();
                mediaPlayer.seekTo(msec);
                changeState(PlayStateParams.PLAYING);
                seeked = true;
                break;
        }

        // Seek listeners are told only when the request changed something, and they receive the
        // requested msec, not the position the player actually reaches.
        if (seeked) {
            for (OnSeekListener seekListener : onSeekListenerList) {
                seekListener.onSeek(this, msec);
            }

        }
    }


    @Override
    public boolean isStarted() {
        return currentState.isStarted();
    }

    @Override
    public boolean isPreparing() {
        return currentState.isPreparing();
    }

    @Override
    public boolean isAfterPrepared() {
        // The player has finished preparing only in these four states. getDuration and
        // getCurrentPosition rely on this check before touching the player.
        return mediaPlayer != null
                && (currentState == PlayStateParams.PLAYING
                || currentState == PlayStateParams.PAUSE
                || currentState == PlayStateParams.PLAYING_WAIT_FOR_SIZE
                || currentState == PlayStateParams.COMPLETE);
    }

    @Override
    public boolean isPlaying() {

        return currentState.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return currentState.isPause();
    }

    @Override
    public boolean isBuffering() {
        return isBuffering;
    }

    @Override
    public boolean isComplete() {
        return currentState.isComplete();
    }

    @Override
    public boolean isStopped() {
        return currentState.isStopped();
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return currentBufferPercentage;
        }
        return 0;
    }

    /**
     * Stored in Config and applied to a live player. openVideo applies the stored value to each
     * new player.
     */
    @Override
    public void setLooping(boolean looping) {
        this.config.isLooping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {

        // If the live player disagrees, its value wins and is copied back into Config, with an
        // error logged.
        if (mediaPlayer != null && this.config.isLooping != mediaPlayer.isLooping()) {
            this.config.isLooping = mediaPlayer.isLooping();
            VDPlayerLogger.error("VDVideoView", "video view's looping status not same as media player");
        }

        return this.config.isLooping;
    }

    /**
     * Like looping, the speed is kept in Config so that openVideo applies it to the next player.
     */
    @Override
    public void setSpeed(float speed) {
        this.config.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void addOnSeekListener(OnSeekListener seekListener) {
        onSeekListenerList.add(seekListener);
    }

    public void removeOnSeekListener(OnSeekListener seekListener) {
        onSeekListenerList.remove(seekListener);
    }

    public void addOnDataSourceChangeListener(OnDataSourceChangeListener listener){
        onDataSourceChangeListenerList.add(listener);
    }

    public void removeOnDataSourceChangeListener(OnDataSourceChangeListener listener) {
        onDataSourceChangeListenerList.remove(listener);
    }

    /**
     * Chooses the implementation from config.playerType. This method is public, but the player it
     * returns is not stored or attached to the view; only openVideo assigns it to mediaPlayer.
     */
    public IMediaPlayer createPlayer() {
        IMediaPlayer mediaPlayer = null;
        switch (config.playerType) {
            case ANDROID_PLAYER:
                mediaPlayer = new AndroidMediaPlayer();
                break;

            case IJK_PLAYER:
                MediaPlayerProvider ijkPlayerProvider = sPlayerTypeProviders.get(PlayerType.IJK_PLAYER);
                if (ijkPlayerProvider == null) {
                    throw new IllegalStateException("need ijk media provider, please compile it");
                }
                mediaPlayer = ijkPlayerProvider.createMediaPlayer(getContext(), config);
                break;

            case EXO_PLAYER:
                MediaPlayerProvider exoPlayerProvider = sPlayerTypeProviders.get(PlayerType.EXO_PLAYER);
                if (exoPlayerProvider == null) {
                    throw new IllegalStateException("need exo media provider, please compile it");
                }
                // A preload-capable EXO provider yields the player prepared for this uri. Because
                // uri.toString() is called here, uri must be non-null, which openVideo guarantees
                // before calling.
                if (exoPlayerProvider instanceof PreloadMediaPlayerProvider) {
                    PreloadMediaPlayerProvider preloadMediaPlayerProvider = (PreloadMediaPlayerProvider) exoPlayerProvider;
                    mediaPlayer = preloadMediaPlayerProvider.getPreloadMediaPlayer(getContext(), uri.toString()).getMediaPlayer();
                    preloadMediaPlayerProvider.removePreloadPlayer(uri.toString());
                } else {
                    mediaPlayer = exoPlayerProvider.createMediaPlayer(getContext(), config);
                }

                break;
        }

        // Silence mode mutes each new player at creation. A volume pending from setVolume is
        // applied afterwards in openVideo and replaces this.
        if (config.isInSilenceMode) {
            mediaPlayer.setVolume(0, 0);
        }

        return mediaPlayer;
    }

    private void init(Context context,
                      AttributeSet attrs,
                      int defStyleAttr,
                      Config config) {
        // Gives each view its own log tag, for example "VDVideoView" followed by the hashCode.
        TAG = TAG + hashCode();
        // The application context is taken from any other context before it is stored.
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }

        // XML attributes are read only when no Config was passed in; otherwise attrs is ignored.
        if (config == null) {
            config = getConfigFromXmlAttr(context, attrs, defStyleAttr);
        }

        this.config = config;

        // The render view is created and added as a child right away. Its surface callbacks, not
        // this call, move the state out of IDLE.
        initRenders(config.renderType);

        // The layout editor cannot supply system services, so audioManager stays null in edit
        // mode.
        if (!isInEditMode()) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }

        videoWidth = 0;
        videoHeight = 0;

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Makes the view focusable and takes focus, so key events reach it while it plays. */
    public void enableFocusable() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /** Gives focus up and stops taking it. */
    public void disableFocusable() {
        clearFocus();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With isKeepScreenOn the screen stays on for the whole attached time. changeState leaves
        // the flag alone in this mode so the two mechanisms do not conflict.
        if (config.isKeepScreenOn) {
            setKeepScreenOn(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (config.isKeepScreenOn) {
            setKeepScreenOn(false);
        }
    }

    /**
     * @return 是否启动默认自动获取焦点
     */
    private boolean isAutoAudioFocus() {
        // Silence mode suppresses audio focus even when autoAudioFocus is true.
        return !config.isInSilenceMode && config.autoAudioFocus;
    }


    /**
     * Holds its own reference to the player, so release can null the field at once while the
     * actual release runs later on the io executor. As a static class it keeps no reference to the
     * view.
     */
    private static class ReleaseRunnable implements Runnable {

        final IMediaPlayer mediaPlayer;

        private ReleaseRunnable(IMediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            mediaPlayer.release();
        }
    }


    /**
     * Shared by stop, openVideo, the surface callbacks and the error path. It never changes
     * currentState itself; callers wrap it in beforeChangeState and changeState as they need.
     */
    private void release() {

        isBuffering = false;

        if (DebugConfig.needOpenStack()) {
            new Exception().printStackTrace();
        }

        if (DebugConfig.isDebug()) {
            Log.i(TAG, " release player: " + mediaPlayer);
        }
        if (mediaPlayer != null) {
            // Detaches the player from the surface before releasing it, whether the release runs
            // synchronously or on the io executor.
            mediaPlayer.setDisplay(null);
            if (CloudConfig.getInstance().releaseAsync()) {
                VExecutorManager.INSTANCE.io().submit(new ReleaseRunnable(mediaPlayer));
            } else {
                if (DebugConfig.isDebug()) {
                    Log.i(TAG, " release media player directly");
                }
                mediaPlayer.release();
            }
            // Cleared immediately, even in async mode, so every later check sees no player while
            // the old one may still be releasing in the background.
            mediaPlayer = null;
        }
        if (videoRotationDegree != 0) {
            videoRotationDegree = 0;
            if (renderView != null) {
                renderView.setVideoRotation(0);
            }
        }
        // Abandons focus with the same listener object that was used to request it, so the request
        // and the abandon match.
        if (isAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            isAudioFocus = false;
        }


    }

    /**
     * Serves as the token for requesting and abandoning focus; focus changes themselves lead to no
     * action.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };


    /**
     * Starts from createDefault, so each missing attribute keeps the default value. An unknown int
     * for the render, player or decode type matches no branch and leaves the default, for example
     * render_type 3 stays SURFACE_VIEW. The TypedArray is recycled before returning.
     */
    public Config getConfigFromXmlAttr(Context context, AttributeSet attrs, int styleAttrId) {
        Config config = Config.createDefault();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VDVideoView, styleAttrId, 0);
        config.setAspectRatio(typedArray.getInt(R.styleable.VDVideoView_vdp_video_view_aspect, config.aspectRatio))
                .setKeepScreenOn(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_keep_screen_on, config.isKeepScreenOn))
                .setKeepScreenOnWhilePlaying(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_keep_screen_on_while_playing, config.isKeepScreenOnWhilePlaying))
                .setCanPause(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_can_pause, config.canPause))
                .setCanSeekBack(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_can_seek_back, config.canSeekBack))
                .setCanSeekForward(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_can_seek_forward, config.canSeekForward))
                .setInSilenceMode(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_silence_mode, config.isInSilenceMode))
                .setLooping(typedArray.getBoolean(R.styleable.VDVideoView_vdp_video_view_looping, config.isLooping));

        int renderType = typedArray.getInt(R.styleable.VDVideoView_vdp_video_view_render_type, config.renderType.getValue());
        if (renderType == RenderType.SURFACE_VIEW.getValue()) {
            config.setRenderType(RenderType.SURFACE_VIEW);
        } else if (renderType == RenderType.TEXTURE_VIEW.getValue()) {
            config.setRenderType(RenderType.TEXTURE_VIEW);
        }


        int playerType = typedArray.getInt(R.styleable.VDVideoView_vdp_video_view_player_type, config.playerType.getValue());
        if (playerType == PlayerType.IJK_PLAYER.getValue()) {
            config.setPlayerType(PlayerType.IJK_PLAYER);
        } else if (playerType == PlayerType.ANDROID_PLAYER.getValue()) {
            config.setPlayerType(PlayerType.ANDROID_PLAYER);
        } else if (playerType == PlayerType.EXO_PLAYER.getValue()) {
            config.setPlayerType(PlayerType.EXO_PLAYER);
        }

        int decodeType = typedArray.getInt(R.styleable.VDVideoView_vdp_video_view_decode_type, config.decodeType.getValue());
        if (decodeType == DecodeType.SOFTWARE.getValue()) {
            config.setDecodeType(DecodeType.SOFTWARE);
        } else if (decodeType == DecodeType.HARDWARE.getValue()) {
            config.setDecodeType(DecodeType.HARDWARE);
        }


        typedArray.recycle();

        return config;
    }

    private void setRenderView(IRenderView renderView) {
        // The old view is detached first: the player loses its display, the callback is removed,
        // and the field is nulled before removeView. A surface callback raised by the old view
        // during removal then fails the identity check.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            View renderUIView = this.renderView.getView();
            this.renderView.removeRenderCallback(surfaceHolderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        // The new view gets the aspect ratio and any already known video size, and is centered
        // with WRAP_CONTENT. The callback is registered after addView, and the current rotation is
        // reapplied.
        renderView.setAspectRatio(config.aspectRatio);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        View renderUIView = this.renderView.getView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderUIView.setLayoutParams(layoutParams);
        addView(renderUIView);

        this.renderView.addRenderCallback(surfaceHolderCallback);
        this.renderView.setVideoRotation(videoRotationDegree);
    }

    // 根据RenderType类型实例化渲染View
    private void initRenders(RenderType type) {
        IRenderView view = null;
        // One render view per instance, chosen once in init from config.renderType.
        switch (type) {
            case SURFACE_VIEW:
                view = new SurfaceRenderView(getContext());
                break;

            case TEXTURE_VIEW:
                view = new TextureRenderView(getContext());
                break;
        }
        setRenderView(view);
    }

    @Override
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        // Delegates to the current render view and does nothing when there is none.
        if (renderView != null) {
            if (DebugConfig.isDebug()) {
                Log.i(TAG, " ignore destroy");
            }
            renderView.setIgnoreDestroy(ignoreDestroy);
        }
    }

    /**
     * 渲染层回调
     */
    IRenderView.IRenderCallback surfaceHolderCallback = new IRenderView.IRenderCallback() {
        // Maps the pre-surface state to its next state. IDLE becomes SUR_CRET and SET_DATA becomes
        // CAN_START. Each SET_DATA_* intent opens the player and becomes its PREPARING_* twin; for
        // example SET_DATA_WITH_SEEK becomes PREPARING_SEEK, and onPrepared seeks and starts. Any
        // other state is logged as unexpected, released and reset to CAN_START.
        @Override
        public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
            PlayStateParams changedState = null;
            if (holder.getRenderView() != renderView) {
                VDPlayerLogger.error("onSurfaceCreated: unmatched render callback");
                return;
            }

            if (DebugConfig.isDebug()) {
                Log.i(TAG, " surface created");
            }

            boolean needOpenVideo = false;
            switch (currentState) {
                case IDLE:
                    changedState = PlayStateParams.SUR_CRET;
                    break;
                case SET_DATA:
                    changedState = PlayStateParams.CAN_START;
                    break;
                case SET_DATA_WITH_START:
                    needOpenVideo = true;
                    changedState = PlayStateParams.PREPARING;
                    break;
                case SET_DATA_WITH_SEEK:
                    needOpenVideo = true;
                    changedState = PlayStateParams.PREPARING_SEEK;
                    break;
                case SET_DATA_WITH_PAUSE:
                    needOpenVideo = true;
                    changedState = PlayStateParams.PREPARING_PAUSE;
                    break;
                case SET_DATA_WITH_SEEK_PAUSE:
                    needOpenVideo = true;
                    changedState = PlayStateParams.PREPARING_SEEK_PAUSE;
                    break;
                default:
                    changedState = PlayStateParams.CAN_START;
                    VDPlayerLogger.error("surface create after open video: " + currentState);
                    break;
            }
            beforeChangeState(changedState);
            // The holder must be stored before openVideo runs, because openVideo returns false
            // while surfaceHolder is null. If opening fails, the state is not changed here.
            surfaceHolder = holder;
            if (changedState == PlayStateParams.CAN_START) {
                release();
                changeState(changedState);
            } else {
                if (needOpenVideo) {
                    if (openVideo()) {
                        changeState(changedState);
                    }
                } else {
                    changeState(changedState);
                }
            }
        }

        // Always records the surface size for needWaitForSizeChange. Only PLAYING_WAIT_FOR_SIZE
        // resumes the player; other states just log.
        @Override
        public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {

            if (holder.getRenderView() != renderView) {
                VDPlayerLogger.error("onSurfaceChanged: unmatched render callback");
                return;
            }

            surfaceWidth = w;
            surfaceHeight = h;
            switch (currentState) {
                case PLAYING_WAIT_FOR_SIZE:
                    beforeChangeState(PlayStateParams.PLAYING);
                    mediaPlayer.start();
                    changeState(PlayStateParams.PLAYING);
                    break;
                default:
                    VDPlayerLogger.error("surface changed without in waiting size changed state: " + currentState);
                    break;

            }
        }


        @Override
        public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
            // Without a surface the player is always released. Any state from CAN_START onward
            // falls back to SET_DATA, and SUR_CRET returns to IDLE. Playback does not resume by
            // itself: a PLAYING view becomes SET_DATA, the next surface turns that into CAN_START,
            // and the caller must call start again, losing the position. SET_DATA_* intents
            // survive unchanged.
            if (holder.getRenderView() != renderView) {
                VDPlayerLogger.error("onSurfaceDestroyed: unmatched render callback");
                return;
            }

            PlayStateParams changedState = null;
            switch (currentState) {
                case IDLE:
                case SET_DATA:
                case SET_DATA_WITH_PAUSE:
                case SET_DATA_WITH_START:
                case SET_DATA_WITH_SEEK:
                case SET_DATA_WITH_SEEK_PAUSE:
                    break;
                case SUR_CRET:
                    changedState = PlayStateParams.IDLE;
                    break;
                default:
                    changedState = PlayStateParams.SET_DATA;
                    break;
            }

            if (changedState != null) {
                beforeChangeState(changedState);
            }
            surfaceHolder = null;
            //释放播放器
            release();
            if (changedState != null) {
                changeState(changedState);
            }
        }

    };


    /**
     * Used for transitions that need no player call between the two notifications.
     */
    protected void justChangeState(PlayStateParams changedState) {
        beforeChangeState(changedState);
        changeState(changedState);
    }

    /**
     * Listeners get currentState, which has not been assigned yet. This is protected, so
     * subclasses can raise the notice themselves.
     */
    protected void beforeChangeState(PlayStateParams changedState) {
        VDPlayerLogger.info("VDVideoView", "Before Change state: " + changedState);
        for (OnStateListener stateListener : stateListenerList) {
            stateListener.beforeStateChange(currentState, changedState);
        }
    }

    /**
     * Order matters here: the state is assigned first, then listeners are told, then the
     * keep-screen-on policy and audio focus are updated from the new state.
     */
    private void changeState(PlayStateParams changedState) {
        VDPlayerLogger.info("VDVideoView", "Change state: " + changedState);
        PlayStateParams oldState = currentState;
        this.currentState = changedState;
        for (OnStateListener stateListener : stateListenerList) {
            stateListener.onStateChange(oldState, currentState);
        }

        // Applies only when isKeepScreenOn is false and isKeepScreenOnWhilePlaying is true. The
        // screen is held on while starting, preparing to play or playing, and released in any
        // other state, PAUSE and PREPARING_PAUSE included.
        if (!config.isKeepScreenOn && config.isKeepScreenOnWhilePlaying) {
            switch (changedState) {
                case PLAYING:
                case SET_DATA_WITH_START:
                case PREPARING:
                case PREPARING_SEEK:
                case PLAYING_WAIT_FOR_SIZE:
                    setKeepScreenOn(true);
                    break;
                default:
                    setKeepScreenOn(false);
                    break;
            }
        }

        // Focus is requested on entering PLAYING or PLAYING_WAIT_FOR_SIZE, and only once until
        // release clears isAudioFocus.
        if (changedState.isPlaying() && isAutoAudioFocus()) {
            if (!isAudioFocus) {
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, this.config.audioFocusMode);
                isAudioFocus = true;
            }
        }
    }

    /**
     * Needs both a uri and a surface. Returns true once the player is set up, and callers change
     * state only then. Any previous player is released first, so at most one player is live per
     * view.
     */
    private boolean openVideo() {

        if (uri == null || surfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return false;
        }
        // Calling openVideo is the only time actual playback starts; stop playback first
        release();

        if (DebugConfig.isDebug()) {
            Log.i(TAG, "openVideo");
        }
        mediaPlayer = createPlayer();

        mediaPlayer.setLooping(this.config.isLooping);
        mediaPlayer.setSpeed(config.speed);

        // Listeners are attached before setDataSource and prepareAsync, so no early callback from
        // the player is missed.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        // Applies the last volume requested while there was no player, then drops it so it is not
        // reapplied to later players.
        if (pendingAction != null) {
            if (pendingAction.volumn != null) {
                mediaPlayer.setVolume(pendingAction.volumn, pendingAction.volumn);
            }
            pendingAction = null;
        }

        currentBufferPercentage = 0;

        VDMediaDataSource dataSource = mediaPlayer.getDataSource();

        // A player whose data source already matches the uri string is treated as preloaded. It is
        // bound to the surface, given the data source again and started directly, without
        // prepareAsync. An IOException here is only printed and start still follows.
        if (dataSource != null && dataSource.getSourceUri() != null && dataSource.getSourceUri().toString().equals(uri.toString())) {
            //使用预加载的 Player
            bindSurfaceHolder(mediaPlayer, surfaceHolder);
            try {
                VDMediaDataSource vdMediaDataSource = new VDMediaDataSource(uri);
                fillBackupDataSource(vdMediaDataSource);
                mediaPlayer.setDataSource(appContext, vdMediaDataSource);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (DebugConfig.isDebug()) {
                Log.i(TAG, " preload media player success! is playing: " + mediaPlayer.isPlaying());
            }
            beforeChangeState(PlayStateParams.PLAYING);
            mediaPlayer.start();

            // 预加载的 Player 延迟切换到播放状态
            post(new Runnable() {
                @Override
                public void run() {
                    changeState(PlayStateParams.PLAYING);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        for (OnStateListener stateListener : stateListenerList) {
                            stateListener.onStateChange(PlayStateParams.PLAYING, PlayStateParams.START_PLAYING);

                        }
                    }
                }
            });
            requestLayout();
            invalidate();
            return true;
        }

        // The normal path sets the data source, binds the surface and prepares asynchronously;
        // preparedListener drives the next step. On failure errorListener is invoked directly with
        // what 1 and extra 0, so listeners hear onError and the state is reset, and false tells
        // the caller to skip its own transition.
        try {
            VDMediaDataSource vdMediaDataSource = new VDMediaDataSource(uri);
            fillBackupDataSource(vdMediaDataSource);
            mediaPlayer.setDataSource(appContext, vdMediaDataSource);
            bindSurfaceHolder(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            requestLayout();
            invalidate();
        } catch (IOException | IllegalArgumentException ex) {
            VDPlayerLogger.error("Unable to open content: " + uri, ex);
            errorListener.onError(mediaPlayer, 1, 0);
            return false;
        }
        return true;
    }

    /**
     * Attaches the backup uri from videoInfo when present. setDataSource does not clear videoInfo,
     * so the backup is reused for later sources until setVideoInfo replaces it.
     */
    private void fillBackupDataSource(VDMediaDataSource vdMediaDataSource) {
        if (videoInfo != null && videoInfo.getBackupUri() != null) {
            vdMediaDataSource.setBackupSource(new VDMediaDataSource(videoInfo.getBackupUri()));
            DebugConfig.LogI(TAG, " set backup uri");
        }
    }

    /**
     * A null holder clears the player's display instead of binding it; a null player is ignored.
     */
    private void bindSurfaceHolder(IMediaPlayer mp, IRenderView.ISurfaceHolder holder) {
        if (mp == null) {
            return;
        }

        if (holder == null) {
            mp.setDisplay(null);
            return;
        }

        holder.bindToMediaPlayer(mp);
    }

    /**
     * Always stores the new size. A live PLAYING view pauses into PLAYING_WAIT_FOR_SIZE when the
     * surface must first resize, and onSurfaceChanged or start resumes it.
     */
    IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            updateVideoSize(width, height);
            switch (currentState) {
                case PLAYING:
                    if (needWaitForSizeChange(videoWidth, videoHeight)) {
                        beforeChangeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                        mediaPlayer.pause();
                        changeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    }
                    break;
            }
        }
    };

    /**
     * Waits when there is no render view. Otherwise it waits only if the render view asks to and
     * the sizes differ. For example, video 1280x720 on a 1920x1080 surface waits, while 1920x1080
     * on 1920x1080 does not.
     */
    private boolean needWaitForSizeChange(int videoWidth, int videoHeight) {

        if (renderView == null) {
            return true;
        }

        if (!renderView.shouldWaitForResize()) {
            return false;
        }

        if (videoWidth == surfaceWidth && videoHeight == surfaceHeight) {
            return false;
        }

        return true;
    }

    /**
     * Stores the size even when it is zero, but forwards it to the render view only when both
     * sides are non-zero.
     */
    public void updateVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
            }
        }
    }

    /**
     * Float rather than float, so null means no volume was requested and can be told apart from a
     * requested 0.
     */
    private static class PendingAction {
        Float volumn;
    }

    private PendingAction pendingAction;

    /**
     * Applies the intent recorded while preparing. Seek states seek to seekPosition before
     * starting or pausing. PREPARING checks whether the surface must resize first. A PLAYING
     * state, set by the preloaded path, only announces START_PLAYING. Any other state logs.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            updateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            switch (currentState) {
                case PREPARING_SEEK:
                    beforeChangeState(PlayStateParams.PLAYING);
                    mediaPlayer.seekTo(seekPosition);
                    mediaPlayer.start();
                    changeState(PlayStateParams.PLAYING);
                    break;
                case PREPARING:
                    if (needWaitForSizeChange(videoWidth, videoHeight)) {
                        justChangeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    } else {
                        beforeChangeState(PlayStateParams.PLAYING);
                        mediaPlayer.start();
                        changeState(PlayStateParams.PLAYING);
                    }
                    break;
                case PREPARING_PAUSE:
                    beforeChangeState(PlayStateParams.PAUSE);
                    mediaPlayer.pause();
                    changeState(PlayStateParams.PAUSE);
                    break;
                case PREPARING_SEEK_PAUSE:
                    beforeChangeState(PlayStateParams.PAUSE);
                    mediaPlayer.seekTo(seekPosition);
                    mediaPlayer.pause();
                    changeState(PlayStateParams.PAUSE);
                    break;
                case PLAYING:
                    for (OnStateListener stateListener : stateListenerList) {
                        Log.i(TAG, " start prepared ");
                        stateListener.onStateChange(PlayStateParams.PLAYING, PlayStateParams.START_PLAYING);
                    }
                    break;
                default:
                    VDPlayerLogger.error("prepared without in preparing state: " + currentState);
                    break;
            }
        }
    };

    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Only PLAYING becomes COMPLETE. The player is kept, so seekTo can restart it from
            // that state.
            switch (currentState) {
                case PLAYING:
                    justChangeState(PlayStateParams.COMPLETE);
                    break;
                default:
                    VDPlayerLogger.error("complete without playing state: " + currentState);
                    break;
            }
        }
    };

    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // The external listener sees every event first, and its return value does not affect
            // handling here.
            if (onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }
            // Event 701 sets isBuffering and tells listeners that buffering started; 702 clears
            // it. Event 10001 stores the rotation from extra so it can be reapplied to later
            // render views. The method returns true for every event.
            switch (what) {
                // 缓冲开始
                case 701:
                    VDPlayerLogger.debug("MEDIA_INFO_BUFFERING_START:");
                    isBuffering = true;
                    for (OnStateListener stateListener : stateListenerList) {
                        stateListener.onBufferingStart();
                    }
                    break;
                // 缓冲结束
                case 702:
                    VDPlayerLogger.debug("MEDIA_INFO_BUFFERING_END:");
                    isBuffering = false;
                    for (OnStateListener stateListener : stateListenerList) {
                        stateListener.onBufferingEnd();
                    }
                    break;
                // 视频旋转角度变化
                case 10001:
                    videoRotationDegree = extra;
                    VDPlayerLogger.debug("MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
            }
            return true;
        }
    };


    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Listeners are told before the state is reset. With no player, or only SET_DATA,
            // SET_DATA_WITH_START or SET_DATA_WITH_PAUSE, there is just a release and the state is
            // kept. Every other state, SET_DATA_WITH_SEEK and SET_DATA_WITH_SEEK_PAUSE included,
            // goes back to CAN_START.
            for (OnStateListener stateListener : stateListenerList) {
                stateListener.onError(what, extra);
            }
            switch (currentState) {
                case IDLE:
                case SUR_CRET:
                case CAN_START:
                case SET_DATA:
                case SET_DATA_WITH_PAUSE:
                case SET_DATA_WITH_START:
                    release();
                    break;
                default:
                    beforeChangeState(PlayStateParams.CAN_START);
                    release();
                    changeState(PlayStateParams.CAN_START);
                    break;
            }
            return true;
        }
    };

    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stores the raw percent from the player without range checks.
            currentBufferPercentage = percent;
        }
    };

    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // After a seek while playing, the size is checked again and playback may pause into
            // PLAYING_WAIT_FOR_SIZE. Seek completions in any other state, PAUSE included, are only
            // logged.
            switch (currentState) {
                case PLAYING:
                    if (needWaitForSizeChange(videoWidth, videoHeight)) {
                        beforeChangeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                        mediaPlayer.pause();
                        changeState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    }
                    break;
                default:
                    VDPlayerLogger.error("seek complete without in seeking state: " + currentState);
                    break;
            }
        }
    };
}
