/*
 * Hosts a NewFilterPanel, configures it from a Bundle of selection arguments, and forwards the
 * panel's filter, effect and apply-to-all callbacks to listeners set on this fragment. Arguments
 * given before the view exists are cloned into pendingBundle. onViewCreated applies them only when
 * the fragment has no getArguments(). The tap and forwarding listeners are handed to the panel in
 * onViewCreated, so they must be set before then.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.filter.frag.FilterMainPanelFragment;

public class FilterEffectFragment extends Fragment implements FilterMainPanelFragment.ApplyAllListener,FilterMainPanelFragment.EffectListener{
    /**
     * Bundle keys. applyArgumentsToPanel reads the id, level, scene type, material type, from-same
     * and apply-to-all keys.
     */
    public static final String  KEY_EFFECT_ID             = "effect_id";
    public static final String  KEY_FILTER_ID             = "filter_id";
    public static final String  KEY_FILTER_SCENE_TYPE     = "filter_scene_type";
    public static final String  KEY_FILTER_LEVEL          = "filter_level";
    public static final String  KEY_EFFECT_LEVEL          = "effect_level";
    public static final String  KEY_MATERIAL_TYPE         = "material_type";
    public static final String  KEY_FILTER_POSITION       = "filter_position";
    public static final String  KEY_EFFECT_POSITION       = "effect_position";
    public static final String  KEY_FILTER_FROM_SAME      = "filter_from_same";
    public static final String  KEY_FILTER_APPLY_TO_ALL   = "filter_applyToAll";
    private FilterMainPanelFragment.EffectListener effectListener;
    private NewFilterPanel filterPanel;
    private View rootView;
    private FilterMainPanelFragment.TapListener tapUpListener;
    private FilterMainPanelFragment.ApplyAllListener applyToAllListener;
    /**
     * Arguments received before the panel existed; they are used only when getArguments() is null.
     */
    private Bundle pendingBundle;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.wdv_fragment_filter_pannel,container,false);
        filterPanel = rootView.findViewById(R.id.image_filter_panel_layout);
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragment arguments take precedence over a pending bundle; either way the scene is
        // applied too. The listeners are wired after the arguments, and the tap listener must
        // already be set.
        Bundle args = getArguments();
        if (args != null) {
            applyArgumentsToPanel(args, true);
        } else {
            applyArgumentsToPanel(pendingBundle, true);
        }
        filterPanel.setTapUpClick(tapUpListener);
        filterPanel.setDecodeTable(false);
        filterPanel.setApplyFilterCallback(this);
        filterPanel.setApplyToAllCheckedListener(this);
    }
    @Override
    public void applyFilter(FilterApplyParams params) {
        // Reads the field once into a local, so the null check and the call use the same listener.
        FilterMainPanelFragment.EffectListener l=effectListener;
        if(l!=null){
            l.applyFilter(params);
        }
    }
    @Override
    public void applyEffect(FilterApplyParams params) {
        FilterMainPanelFragment.EffectListener l=effectListener;
        if(l!=null){
            l.applyEffect(params);
        }

    }
    @Override
    public void onApplyToAll(String materialType, boolean applyToAll) {
        FilterMainPanelFragment.ApplyAllListener l = applyToAllListener;
        if (l != null) {
            l.onApplyToAll(materialType, applyToAll);
        }
    }

    public void setApplyToAllListener(FilterMainPanelFragment.ApplyAllListener listener) {
        this.applyToAllListener = listener;
    }

    public void setTapUpListener(FilterMainPanelFragment.TapListener listener) {
        this.tapUpListener = listener;
    }

    /**
     * Before the view exists this does nothing; the listener is not stored for later.
     */
    public void setBeautyParamsListener(BeautyParamsListener listener) {
        if (filterPanel != null) {
            filterPanel.setBeautyParamsChangeListener(listener);
        }
    }

    public void setApplyListener(FilterMainPanelFragment.EffectListener listener) {
        this.effectListener = listener;
    }

    /**
     * Applies the selection without reloading the scene.
     */
    public void applyArguments(Bundle args) {
        applyArgumentsToPanel(args, false);
    }

    /**
     * Defaults: apply-to-all row visible, ids and filter level -1, scene 1, material type "1".
     * Type "4" selects an effect and type "1" selects a filter. Any other type only hides the seek
     * bar and sets the row visibility. When applyScene is true, the scene is applied after the
     * selection.
     */
    public void applyArgumentsToPanel(Bundle args, boolean applyScene) {
        if (args == null) {
            return;
        }
        if (filterPanel != null) {
            Bundle extras = args;
            if (extras != null) {
                filterPanel.setApplyAllVisible(extras.getBoolean(FilterEffectFragment.KEY_FILTER_APPLY_TO_ALL, true));
                long effectId = extras.getLong(FilterEffectFragment.KEY_EFFECT_ID, -1);
                long filterId = extras.getLong(FilterEffectFragment.KEY_FILTER_ID, -1);
                int filterLevel = extras.getInt(FilterEffectFragment.KEY_FILTER_LEVEL, -1);
                String effectLevel = extras.getString(FilterEffectFragment.KEY_EFFECT_LEVEL, "");
                int sceneType = extras.getInt(FilterEffectFragment.KEY_FILTER_SCENE_TYPE, 1);
                String materialType = extras.getString(FilterEffectFragment.KEY_MATERIAL_TYPE, "1");
                boolean fromSameMaterial = extras.getBoolean(FilterEffectFragment.KEY_FILTER_FROM_SAME, false);
                this.filterPanel.hideSeekBar();
                if ("4".equals(materialType)) {
                    this.filterPanel.setEffectSelection(effectId, effectLevel, materialType, fromSameMaterial);

                } else if ("1".equals(materialType)) {
                    this.filterPanel.setFilterSelection(filterId, filterLevel, materialType);
                }
                if (applyScene) {
                    this.filterPanel.applyScene(sceneType, materialType);
                }
            }
        } else {
            // Stored as a copy, so later puts or removes on the caller's bundle do not change what
            // onViewCreated applies.
            pendingBundle = (Bundle) args.clone();
        }
    }


}
