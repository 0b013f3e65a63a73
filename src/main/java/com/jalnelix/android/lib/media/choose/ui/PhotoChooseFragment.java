package com.jalnelix.android.lib.media.choose.ui;

import android.os.Bundle;

import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;

import java.util.List;

/**
 * Tab listing only the pictures and GIFs of the current album.
 */
public class PhotoChooseFragment extends ChooseFragment {

    public static PhotoChooseFragment newInstance(Bundle args) {
        PhotoChooseFragment fragment = new PhotoChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getEmptyTip() {
        return getString(R.string.photo_choose_tab_empty);
    }

    @Override
    protected List<PickerAsset> getPickerAssets() {
        return viewModel.getImageAndGifAssets();
    }
}
