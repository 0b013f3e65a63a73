package framework.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide player settings; listeners hear when the mp4 layer-reverse setting changes.
 */
public final class PlayerSettings {

    public interface SettingsListener {
        void onMp4LayerReverseChanged(boolean reverse);
    }

    private static final PlayerSettings INSTANCE = new PlayerSettings();

    private final CopyOnWriteArrayList<SettingsListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean mp4LayerReverse;

    public static PlayerSettings getInstance() {
        return INSTANCE;
    }

    public void addListener(SettingsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean isMp4LayerReverse() {
        return mp4LayerReverse;
    }

    /** Records the setting and tells every listener when it changes. */
    public void setMp4LayerReverse(boolean reverse) {
        if (mp4LayerReverse == reverse) {
            return;
        }
        mp4LayerReverse = reverse;
        for (SettingsListener listener : listeners) {
            listener.onMp4LayerReverseChanged(reverse);
        }
    }
}
