/*
 * Opens a preview of one asset within a list: it finds the index of the selected asset and passes
 * the list with that index to the media flow chosen for that asset.
 */
package com.jalnelix.android.lib.media.state;

import com.jalnelix.android.lib.media.CaptureFlowManager;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.state.params.AssetStateParams;
import com.jalnelix.android.lib.media.state.params.StateParams;

import java.util.List;
import java.util.Map;

public class PreviewState extends AbstractCreativeState {
    @Override
    public void handleAssets(List assets, StateParams params, Map map) {
        AssetStateParams listP = (AssetStateParams)params;
        showPreview(assets, listP, map);
    }

    public void showPreview(final List<AssetInterface> assets, final AssetStateParams params, final Map map) {
        if (assets == null || assets.size() == 0) {
            return;
        }

        int position = 0;
        // Matches by reference, not equals; if the asset appears more than once the last index
        // wins, and if it is absent the preview starts at 0.
        for(int i=0; i<assets.size(); i++){
            if(params.getAsset() == assets.get(i)){    //选中预览哪个素材，记录position
                position = i;
            }
        }

        CaptureFlowManager.findMediaFlow(params.getAsset()).pick(params.getContext(), assets, position, null);
    }

    @Override
    public int stateInt() {
        return 3;
    }

    @Override
    String currentStatus() {
        return "PreviewState";
    }
}
