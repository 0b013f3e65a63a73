/*
 * Plays short notification sounds through one shared SoundPool, gated by the ringer mode and an
 * on/off switch. The switch comes from a stored preference whose default is a remote config flag,
 * read at construction and updated by a change listener. Sounds are keyed by string. On first use
 * a play overload loads the key, records the returned sample id in pendingPlays and returns; the
 * load-complete listener then plays it. Later calls play the cached id directly. Loaded ids live
 * in an LRU cache sized to the stream count, and evicting an entry unloads its sample.
 */
package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

public class SoundPoolHelper {
    private static final String TAG = "SoundPoolHelper";
    /**
     * Created lazily by getInstance with the default of 5 streams.
     */
    private static SoundPoolHelper instance;
    private SoundPool soundPool;
    private AudioManager am;
    /**
     * Stays null until loadCanPlaySoundSwitch runs at the end of the constructor; calPlaySound
     * unboxes it.
     */
    private Boolean canPlaySoundSwitch;
    private NotifyLruCache<String, Integer> ringtoneIds;
    private Map<VDSoundEnum, Integer> enumResMap;
    /**
     * Maps a sample id to its loop flag for plays requested before loading finished; the load
     * listener removes each entry whatever the load status.
     */
    private Map<Integer, Boolean> pendingPlays = new HashMap<>();
    /**
     * Stays false until a config read succeeds.
     */
    private Boolean configIsSoundOpen = false;
    /**
     * The config under "notifySetting" is parsed as JSON and must hold an "isSoundOpen" field.
     */
    private String parentKey = "notifySetting";
    private String configKey = "isSoundOpen";

    /**
     * 私有的构造函数
     *
     * @param maxStream 最大缓存播放数量
     */
    private SoundPoolHelper(int maxStream) {
        // From API 21 the pool uses notification-ringtone attributes; older versions use the
        // legacy constructor on STREAM_SYSTEM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes usage = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
            this.soundPool = new SoundPool.Builder().setMaxStreams(maxStream).setAudioAttributes(usage).build();
        } else {
            this.soundPool = new SoundPool(maxStream, AudioManager.STREAM_SYSTEM, 0);

        }
        // A sound requested before its load finished is played once loading completes.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                Boolean isLoop = pendingPlays.remove(sampleId);
                // Status 0 means the load succeeded; a failed load is dropped silently while its
                // key stays cached.
                if (isLoop != null && status == 0) {
                    // The private play checks calPlaySound again, so turning sound off while a
                    // sample loads suppresses it.
                    play(sampleId, isLoop);
                }
            }
        });
        // Capacity is maxStream. The removal callback unloads the evicted sample, so a later play
        // of that key loads it again.
        ringtoneIds = new NotifyLruCache<>(maxStream, new NotifyLruCache
                .OnEntryRemovedListener<String, Integer>() {
            @Override
            public void OnEntryRemoved(String key, Integer soundId) {
                if (soundPool != null && soundId != null) {
                    Log.d(TAG, "remove " + soundId);
                    soundPool.unload(soundId);
                }
            }
        });
        am = (AudioManager) AppUtil.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        // initConfig must run before loadCanPlaySoundSwitch so the config flag is in place as the
        // switch's default.
        initConfig();
        initEnumResMap();
        loadCanPlaySoundSwitch();
    }

    private SoundPoolHelper() {
        this(5);
    }

    public static SoundPoolHelper getInstance() {
        if (instance == null) {
            synchronized (SoundPoolHelper.class) {
                if (instance == null) {
                    instance = new SoundPoolHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化枚举
     * 然后调用play的时候可以直接使用资源文件，不用硬编码
     */
    private void initEnumResMap() {
        enumResMap = new HashMap<>();

        // Only TAB_CLICK has a resource; playing PULL_DOWN_REFRESH logs in debug builds and
        // returns.
        enumResMap.put(VDSoundEnum.TAB_CLICK, R.raw.icon);
    }

    /**
     * 声音开关
     */
    private void initConfig() {
        Context context = AppUtil.getAppContext();
        ConfigCenter.getInstance().addConfigChangedListener(context, parentKey,
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String identifier, Object configResult) {
                        Log.i(configKey, configResult.toString());
                        try {
                            // A payload of {"isSoundOpen":true} yields true. A missing field
                            // throws on toString, which is caught, leaving the previous value.
                            // After a successful parse the switch is re-evaluated against the new
                            // flag.
                            Boolean isOpen = Boolean.parseBoolean(JSONObject.parseObject(configResult.toString()).get(configKey).toString());
                            if (isOpen != null) {
                                configIsSoundOpen = isOpen;
                                loadCanPlaySoundSwitch();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Boolean isOpen = false;
        try {
            // Synchronous read at startup; missing config, bad JSON or a missing field all leave
            // configIsSoundOpen false.
            String str = ConfigCenter.getInstance().getConfigSync(context, parentKey, String.class);
            isOpen = Boolean.parseBoolean(JSONObject.parseObject(str).get(configKey).toString());
            if (isOpen != null) {
                configIsSoundOpen = isOpen;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否允许播放
     * 由两个开关控制,1代表硬件声音(静音),2为软件声音(可以由开关控制)
     * 两个开关都为开时进行播放
     */
    public boolean calPlaySound() {
        if (am == null) {
            return false;
        }
        // Silent and vibrate modes both block playback before the switch is consulted.
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return false;
        }
        return canPlaySoundSwitch;

    }


    /**
     * 缓存音源
     *
     * @param context    上下文
     * @param ringtoneId 音源id
     */
    private SoundPoolHelper load(Context context, String ringtoneId, int ResId) {
        if (ringtoneIds.containsKey(ringtoneId)) {
            return this;
        }
        // soundPool.load returns a sample id at once while decoding continues in the background;
        // that id is cached under the key.
        ringtoneIds.put(ringtoneId, soundPool.load(context, ResId, 1));
        return this;
    }

    /**
     * 缓存音源
     *
     * @param context    上下文
     * @param ringtoneId 音源id
     * @param path       音的路径
     */
    public SoundPoolHelper load(Context context, String ringtoneId, String path) {
        if (ringtoneIds.containsKey(ringtoneId)) {
            return this;
        }

        ringtoneIds.put(ringtoneId, soundPool.load(path, 1));
        return this;
    }

    /**
     * 途径方法,传具体音源id
     */
    public void play(Context context, String ringtoneId, String path, boolean isLoop) {
        if (!calPlaySound()) {
            return;
        }

        // The first call only loads and queues; the sound plays later from the load listener, not
        // within this call.
        if (!ringtoneIds.containsKey(ringtoneId)) {
            load(context, ringtoneId, path);
            pendingPlays.put(ringtoneIds.get(ringtoneId), isLoop);
            return;
        }

        play(ringtoneIds.get(ringtoneId), isLoop);
    }

    /**
     * 途径方法,传具体音源id
     */
    public void play(Context context, String ringtoneId, int rawId, boolean isLoop) {
        if (!calPlaySound()) {
            return;
        }

        if (!ringtoneIds.containsKey(ringtoneId)) {
            load(context, ringtoneId, rawId);
            pendingPlays.put(ringtoneIds.get(ringtoneId), isLoop);
            return;
        }

        play(ringtoneIds.get(ringtoneId), isLoop);
    }

    /**
     * 途径方法,传具体音源id
     *
     * @param ringtoneEnum 枚举
     * @param isLoop       是否循环,true为循环,false为不循环
     */
    public void play(Context context, VDSoundEnum ringtoneEnum, boolean isLoop) {
        if (!calPlaySound()) {
            return;
        }

        if (!enumResMap.containsKey(ringtoneEnum)) {
            if (BPluginDebugUtil.isDebug()) {
                Log.d(TAG, "you should set enumResMap");
            }
            return;
        }
        // The enum name, such as "TAB_CLICK", becomes the cache key, so it shares the namespace
        // with the string keys of the other overloads.
        String key = enumToString(ringtoneEnum);

        if (!ringtoneIds.containsKey(key)) {
            load(context, key, enumResMap.get(ringtoneEnum));
            pendingPlays.put(ringtoneIds.get(key), isLoop);
            return;
        }

        play(ringtoneIds.get(key), isLoop);
    }

    private void play(int soundId, boolean isLoop) {
        if (!calPlaySound()) {
            return;
        }

        // Full volume on both channels, priority 1, playback rate 1.0; a loop value of -1 repeats
        // until stopped and 0 plays once.
        soundPool.play(soundId, 1, 1, 1,
                isLoop ? -1 : 0, //是否循环
                1.0f);
    }

    /**
     * 同步系统的声音开关,当其发生改变时
     */
    public void syncCanPlaySoundSwitch(boolean inCanPlaySoundSwitch) {
        canPlaySoundSwitch = inCanPlaySoundSwitch;
        // Persists under the same key that loadCanPlaySoundSwitch reads back.
        FileUtils.saveBoolean(AppUtil.getAppContext(), "app_play_sound_switch", canPlaySoundSwitch);
    }

    public boolean loadCanPlaySoundSwitch() {
        // Reloads the stored switch when it is unset or differs from the config flag, passing the
        // config flag as the default.
        if (canPlaySoundSwitch == null || canPlaySoundSwitch != configIsSoundOpen) {
            canPlaySoundSwitch = FileUtils.loadBoolean(AppUtil.getAppContext(), "app_play_sound_switch", configIsSoundOpen);
        }
        return canPlaySoundSwitch;
    }

    private String enumToString(VDSoundEnum ringtoneEnum) {
        return ringtoneEnum.toString();
    }

    private VDSoundEnum StringToEnum(String ringtoneEnum) {
        return VDSoundEnum.valueOf(ringtoneEnum);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * 此处的枚举名称调用的时候不用使用此枚举
     * 而是直接使用R.raw.xxx即可
     */
    public enum VDSoundEnum {
        TAB_CLICK,           //tab点击
        PULL_DOWN_REFRESH  //下拉刷新
    }
}
