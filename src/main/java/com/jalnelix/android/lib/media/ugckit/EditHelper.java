package com.jalnelix.android.lib.media.ugckit;

import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit state a restored draft hands to the video editor: its music, filter, stickers and
 * effects, and whether they came from a draft.
 */
public class EditHelper {

    private static final EditHelper INSTANCE = new EditHelper();

    private MusicModel musicModel;
    private FilterModel filterModel;
    private final List<StickerModel> stickerModels = new ArrayList<>();
    private final List<BaseModel> effects = new ArrayList<>();
    private boolean fromDraft;

    public static EditHelper getInstance() {
        return INSTANCE;
    }

    public synchronized MusicModel getMusicModel() {
        return musicModel;
    }

    public synchronized void setMusicModel(MusicModel musicModel) {
        this.musicModel = musicModel;
    }

    public synchronized void setFilterModel(FilterModel filterModel) {
        this.filterModel = filterModel;
    }

    /** Replaces the stickers with the given ones (none for null). */
    public synchronized void setStickerModels(List<StickerModel> models) {
        stickerModels.clear();
        if (models != null) {
            stickerModels.addAll(models);
        }
    }

    /** Adds an effect; one equal to an effect already held takes its place. */
    public synchronized void updateEffect(BaseModel model) {
        if (model == null) {
            return;
        }
        effects.remove(model);
        effects.add(model);
    }

    public synchronized void setFromDraft(boolean fromDraft) {
        this.fromDraft = fromDraft;
    }
}
