/*
 * Lets the user pick a static filter for the video being edited and previews it at once on the
 * shared video editor. On view creation it records the current filter index from FilterManager and
 * shows it in the beauty panel. Panel callbacks then update the chosen index and push the filter
 * bitmap and intensity to the editor. The caller later commits the chosen index or restores the
 * recorded one through FilterManager. Both indices stay 0 until onViewCreated runs.
 */
package com.jalnelix.android.lib.video.tx.edit.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParams;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParamsListener;
import com.jalnelix.android.lib.video.tx.common.view.BeautySettingPanel;
import com.jalnelix.android.lib.video.tx.edit.BaseEffectFragment;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;

public class TxStaticFilterFragment extends BaseEffectFragment {
    /**
     * Holds the filter active on entry until the panel reports a filter pick in case 5.
     */
    private int selectedFilterIndex;
    /**
     * The FilterManager index when the view was created; applyInitialFilter writes it back to undo
     * the preview.
     */
    private int initialFilterIndex;
    /**
     * Keeps the last filter bitmap and mix level the panel reported.
     */
    private BeautyParams beautyParams = new BeautyParams();

    private BeautySettingPanel beautyPanel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_static_filter,
                container,
                false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialFilterIndex = FilterManager.getInstance().getFilterIndex();
        selectedFilterIndex = initialFilterIndex;
        beautyPanel = view.findViewById(R.id.beauty_panel_layout);
        beautyPanel.init();
        // Marks the entry filter as the current pick in the panel.
        beautyPanel.setCurrentFilterIndex(initialFilterIndex);
        beautyPanel.setBeautyParamsChangeListener(new BeautyParamsListener() {
            @Override
            public void onBeautyParamsChange(BeautyParams beauty, int beautyStyle) {
                // Style codes other than 5 and 6 are ignored.
                switch (beautyStyle) {
                    // filter selected
                    case 5:
                        selectedFilterIndex = beauty.filterIndex;
                        beautyParams.mFilterBmp = beauty.mFilterBmp;
                        VideoEditManager.getInstance().getVideoEditer().setFilter(beauty.mFilterBmp);
                        // The intensity is the panel's stored level for that filter divided by 10;
                        // for example, level 5 gives 0.5.
                        VideoEditManager.getInstance().getVideoEditer().setSpecialRatio(
                                beautyPanel.getFilterLevel(selectedFilterIndex) / 10.f);
                        break;
                    // filter mix level changed
                    case 6:
                        beautyParams.mFilterMixLevel = beauty.mFilterMixLevel;
                        // Only the intensity changes here and selectedFilterIndex is left as it
                        // is, so a level change alone does not make hasFilterChanged true.
                        VideoEditManager.getInstance().getVideoEditer().setSpecialRatio(beauty.mFilterMixLevel / 10.f);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void applyInitialFilter() {
        FilterManager.getInstance().setFilterIndex(initialFilterIndex);
    }

    @Override
    public void applySelectedFilter() {
        FilterManager.getInstance().setFilterIndex(selectedFilterIndex);
    }

    @Override
    public boolean hasFilterChanged() {
        // Only the indices are compared, so changes to the mix level are not counted.
        return initialFilterIndex != selectedFilterIndex;
    }
}
