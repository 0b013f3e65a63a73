package com.fenvolin.qualator.buyer.view.commodity;

import com.fenvolin.qualator.buyer.widget.PercentVisibleLayout;

/**
 * Fills a recommended-item cell the first time it comes on screen, so that its image is fetched
 * only when seen.
 */
class RecommendCellListener implements PercentVisibleLayout.VisibleListener {
    private final RecommendCellView cell;

    RecommendCellListener(RecommendCellView cell) {
        this.cell = cell;
    }

    @Override
    public void onVisiblePercentChanged(PercentVisibleLayout layout, float percent) {
        if (percent > 0f && !cell.loaded) {
            cell.loaded = true;
            cell.refresh();
        }
    }
}
