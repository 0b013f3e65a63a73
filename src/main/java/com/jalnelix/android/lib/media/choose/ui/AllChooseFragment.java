/*
 * A ChooseFragment tab whose assets depend on the "extra_asset_type" argument: images with GIFs,
 * videos, or all assets of the album the view model holds as current. newInstance attaches the
 * Bundle that the type is read from.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.os.Bundle;

import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;

import java.util.List;

import melrelor.album.Album;

public class AllChooseFragment extends ChooseFragment {

    private static final String TAG = "AllChooseFragment";

    public static AllChooseFragment newInstance(Bundle args) {
        AllChooseFragment fragment = new AllChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getEmptyTip() {
        return getString(R.string.all_choose_tab_empty);
    }

    @Override
    protected List<PickerAsset> getPickerAssets() {

        int type;
        try {
            // A missing argument Bundle, a missing key (null unboxing) or a non-Integer value
            // throws here and the type falls back to 3.
            type = (int) getArguments().get("extra_asset_type");
        } catch (Exception e) {
            e.printStackTrace();
            type = 3;
        }

        // The type is compared with enum ordinals, so reordering WDMediaAssetType changes which
        // list a stored number selects; any other value shows the current album's assets.
        if (type == WDMediaAssetType.IMAGE.ordinal())
            return viewModel.getImageAndGifAssets();
        else if (type == WDMediaAssetType.VIDEO.ordinal())
            return viewModel.getVideoAssets();
        else
            return ((Album) viewModel.getCurrentAlbumLiveData().getValue()).getAssets();
    }


}
