/*
 * Flow item that turns a ChooseConfig and a caller map into the album picker step. createStep
 * starts a tracking session and packs the done text, the business source and the asset type into a
 * Bundle. shouldUseNewChooseView then decides between two cases: the fragment is told to show only
 * the all-items view, or it takes its starting state from the map. When the flow ends, shutdown
 * clears the process-wide selection collection.
 */
package com.jalnelix.android.lib.media.choose;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.CloudConfig;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.FlowItem;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConstants;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.ChooseTabFragment;
import melrelor.mediapick.MediaUtTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PickerCaptureImp implements FlowItem<ChooseConfig> {

    private static final String TAG = "PickerCaptureImp";

    String doneText;
    String businessFrom;

    public PickerCaptureImp(String doneText, String businessFrom) {
        this.doneText = "下一步";
        this.businessFrom = "";
        this.doneText = doneText;
        this.businessFrom = businessFrom;
    }

    public PickerCaptureImp() {
        this.doneText = "下一步";
        this.businessFrom = "";
    }

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.AlbumPicker;
    }

    @Override
    public CaptureFragmentStep<ChooseConfig, AssetSelectCallback<PickerAsset>> createStep(ChooseConfig config, Map map) {
        MediaUtTracker.initSession();
        Bundle bundle = new Bundle();
        bundle.putString("extra_done_text", this.doneText);
        bundle.putString("extra_business_from", this.businessFrom);
        // The asset type is sent as its enum ordinal, so the receiving fragment must decode it
        // using the same enum order. Reordering the WDMediaAssetType constants changes what is
        // sent.
        bundle.putInt("extra_asset_type", config.getMediaAssetType().ordinal());
        if (!shouldUseNewChooseView(config, map)) {
            bundle.putBoolean("extra_only_show_all", true);
        } else {
            // Map values must be a Boolean and an Integer. A present key mapped to another type
            // fails the cast, and a key mapped to null fails when it is unboxed.
            if (map != null && map.containsKey("has_select_assets")) {
                bundle.putBoolean("extra_only_show_all", (Boolean) map.get("has_select_assets"));
            }
            if (map != null && map.containsKey("album_position")) {
                bundle.putInt("position", (Integer) map.get("album_position"));
            }
        }
        return ChooseTabFragment.newInstance(bundle);
    }

    /**
     * A null map gives false. Scope "circle" always gives true. Scope "follow" gives true only
     * when the map's "from" value is in PickerConstants.NEW_CHOOSE_FROM or in the remote
     * "new_choose_from" list; a missing "from" gives false. Any other scope gives false.
     */
    private boolean shouldUseNewChooseView(ChooseConfig config, Map map) {
        DebugLogger.logWithTag(TAG, "matchNewChooseCaptureView");
        boolean shouldUseNewChooseView = false;
        if (map != null) {
            String scope = config.getScope();
            String from = (String) map.get("from");
            DebugLogger.logWithTag(TAG, "scope = " + scope);
            DebugLogger.logWithTag(TAG, "from = " + from);
            if (TextUtils.equals("follow", scope)) {
                if (from == null) {
                    return false;
                }
                List<String> list = CloudConfig.getList("new_choose_from", new ArrayList());
                List<String> asList = Arrays.asList(PickerConstants.NEW_CHOOSE_FROM);
                if (asList.contains(from) || list.contains(from)) {
                    shouldUseNewChooseView = true;
                }
            } else if (TextUtils.equals("circle", scope)) {
                return true;
            }
        }
        return shouldUseNewChooseView;
    }

    @Override
    public void shutdown() {
        DebugLogger.logMessage("<> PickerCaptureImpl SelectionItemCollection.getInstance().reset() ");
        // Resets the shared selection collection so that picks do not carry over into the next
        // flow.
        SelectionItemCollection.getInstance().reset2();
    }

    @Override
    public int getPriority() {
        return 200;
    }

    @Override
    public String getServiceName() {
        return "com.jalnelix.android.lib.media.choose.PickerCaptureImp";
    }
}
