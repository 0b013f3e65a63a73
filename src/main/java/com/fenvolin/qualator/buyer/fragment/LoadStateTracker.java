package com.fenvolin.qualator.buyer.fragment;

/** The load states of ShoppingAreaFragment's two requests, the shop preview and the item list. */
public class LoadStateTracker {
    private LoadState areaState = LoadState.NONE;
    private LoadState itemState = LoadState.NONE;

    public LoadState getAreaState() {
        return areaState;
    }

    public void setAreaState(LoadState areaState) {
        this.areaState = areaState;
    }

    public LoadState getItemState() {
        return itemState;
    }

    public void setItemState(LoadState itemState) {
        this.itemState = itemState;
    }
}
