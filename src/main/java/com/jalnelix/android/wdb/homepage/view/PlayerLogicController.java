package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;

import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

/**
 * The player logic of the home feed's videos: VDPlayerView's LogicController under the name and
 * constructor the feed views use (auto play, prepare and seek as they set them).
 */
public class PlayerLogicController extends VDPlayerView.LogicController {

    public PlayerLogicController(Context context) {
        super();
    }
}
