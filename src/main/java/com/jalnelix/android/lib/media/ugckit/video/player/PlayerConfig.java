/*
 * Holds the settings for a player: a surface texture, a media path, a listener and two flags, with
 * autoPlay defaulting to true and muted to false. The constructor is private, so instances come
 * only from Builder2. Its setters write into one config object, and build checks the required
 * fields before returning it.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.graphics.SurfaceTexture;

public final class PlayerConfig {
    
    private SurfaceTexture surfaceTexture;
    private String path;
    private DynamicPlayer.PlayerListener listener;
    private boolean autoPlay = true;
    private boolean muted = false;

    private PlayerConfig() {
        
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public String getPath() {
        return path;
    }

    public DynamicPlayer.PlayerListener getListener() {
        return listener;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMuted() {
        return muted;
    }
    
    /**
     * Builder for PlayerConfig
     */
    public static class Builder2 {
        
        /**
         * The builder writes into this one instance and build returns that same object, so setter
         * calls made on the builder after build also change the config already returned.
         */
        private PlayerConfig config = new PlayerConfig();

        public Builder2 setSurfaceTexture(SurfaceTexture type) {
            config.surfaceTexture = type;
            return this;
        }

        public Builder2 setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder2 setListener(DynamicPlayer.PlayerListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder2 setAutoPlay(boolean autoPlay) {
            config.autoPlay = autoPlay;
            return this;
        }

        public Builder2 setMuted(boolean muted) {
            config.muted = muted;
            return this;
        }
        
        /**
         * Throws IllegalArgumentException when the surface texture is missing or the path is null
         * or empty. The listener may be left null.
         */
        public PlayerConfig build() {
            if (config.surfaceTexture == null) {
                throw new IllegalArgumentException("SurfaceTexture cannot be null");
            }
            if (config.path == null || config.path.isEmpty()) {
                throw new IllegalArgumentException("Path cannot be null or empty");
            }
            
            return config;
        }
    }
}
