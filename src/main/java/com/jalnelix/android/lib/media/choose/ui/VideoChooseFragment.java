package com.jalnelix.android.lib.media.choose.ui;

import android.os.Bundle;

import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;

import java.util.List;

/**
 * Tab listing only the videos of the current album.
 */
public class VideoChooseFragment extends ChooseFragment {

    public static VideoChooseFragment newInstance(Bundle args) {
        VideoChooseFragment fragment = new VideoChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getEmptyTip() {
        return getString(R.string.video_choose_tab_empty);
    }

    @Override
    protected List<PickerAsset> getPickerAssets() {
        return viewModel.getVideoAssets();
    }
}
