package com.jalnelix.android.lib.media.video.ui.edit.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;

/**
 * The filter entry of the video edit page. The filter panel itself belongs to the page, which shows
 * it with this fragment and applies each picked filter at once; the fragment holds the page's
 * filter state in its list of panels, with nothing of its own to apply or undo.
 */
public class FilterFragment extends BaseEffectFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public String getEffectName() {
        return "filter";
    }

    @Override
    public void applyEffect() {
    }

    @Override
    public void clearEffect() {
    }
}
