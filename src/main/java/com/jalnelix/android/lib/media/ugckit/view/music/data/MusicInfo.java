package com.jalnelix.android.lib.media.ugckit.view.music.data;

import com.jalnelix.android.lib.media.base.editcontext.IMusicInfo;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;

/**
 * The music an edited picture was saved with, kept in its edit context so the next edit plays it
 * again.
 */
public class MusicInfo implements IMusicInfo {

    private MusicMaterial musicMaterial;

    public MusicMaterial getMusicMaterial() {
        return musicMaterial;
    }

    public void setMusicMaterial(MusicMaterial musicMaterial) {
        this.musicMaterial = musicMaterial;
    }
}
