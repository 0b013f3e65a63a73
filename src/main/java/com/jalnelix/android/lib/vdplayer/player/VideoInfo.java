/*
 * Carries a main video URI and a backup URI, either of which may be null. The nested Builder
 * collects both through chained setters, and build copies the current values into a new VideoInfo,
 * which exposes only getters.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.net.Uri;

/**
 * 视频资源相关信息，包含主资源、备用资源等
 */
public class VideoInfo {
    //视频资源
    private Uri sourceUri = null;

    //备用视频资源
    private Uri backupUri = null;

    public Uri getSourceUri() {
        return sourceUri;
    }

    public Uri getBackupUri() {
        return backupUri;
    }

    @Override
    public String toString() {
        // Each URI goes on its own line, and a missing one prints as null.
        return "sourceUri:" + sourceUri + "\nbackupUri:" + backupUri;
    }

    public static class Builder{

        //视频资源
        private Uri sourceUri = null;
        //备用里视频资源
        private Uri backupUri = null;

        public Builder setSourceUri(Uri sourceUri){
            this.sourceUri = sourceUri;
            return this;
        }

        public Builder setBackupUri(Uri backupUri){
            this.backupUri = backupUri;
            return this;
        }

        /**
         * Every build call returns a new object, so later setter calls on the same builder do not
         * change instances already built.
         */
        public VideoInfo build(){
            final VideoInfo videoInfo = new VideoInfo();
            videoInfo.sourceUri = sourceUri;
            videoInfo.backupUri = backupUri;
            return videoInfo;
        }

    }
}
