/*
 * Capture component for the album picker. createFlow turns a PickerConfig and caller params into a
 * Bundle and returns a ChooseTabFragment as the flow. The bundle always carries the done-button
 * text, the business source and the asset type ordinal. Whether extra_only_show_all is set depends
 * on matchNewChooseView, which reads the config scope, the params "from" entry, a fixed source
 * list and a cloud-configured list. clear resets the selection collection between uses.
 */
package com.jalnelix.android.lib.media.choose;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.AssetListCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureAsset;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.util.Logger2;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerScopes;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.android.lib.media.choose.ui.ChooseTabFragment;

import framework.track.MediaTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PickerCaptureImpl implements CaptureAsset<PickerConfig> {

  private static final String TAG = "PickerCaptureImp";

  String doneText;
  String businessFrom;

  public PickerCaptureImpl(String doneText, String businessFrom) {
    this.doneText = doneText;
    this.businessFrom = businessFrom;
  }

  /**
   * No-argument form uses the built-in done text and an empty business source.
   */
  public PickerCaptureImpl() {
    this.doneText = "下一步";
    this.businessFrom = "";
  }

  @Override
  public WDCaptureAssetType getAssetType() {
    return WDCaptureAssetType.AlbumPicker;
  }

  @Override
  public CaptureFlow<PickerConfig, AssetListCallback<PickerAsset>> createFlow(PickerConfig config, Map params) {
    // A tracking session starts on each createFlow call, before the bundle and flow are built.
    MediaTracker.startSession();
    Bundle bundle = new Bundle();
    bundle.putString("extra_done_text", doneText);
    bundle.putString("extra_business_from", businessFrom);
    // The enum travels as its ordinal, so the reader must map it back with the same declaration
    // order; reordering WDMediaAssetType changes the value sent.
    bundle.putInt("extra_asset_type", config.getMediaAssetType().ordinal());
    boolean isNewChooseView = matchNewChooseView(config, params);
    // For the old view, extra_only_show_all is forced true. For the new view, it is set only when
    // params hold has_select_assets; otherwise the extra is absent.
    if (!isNewChooseView) {
      bundle.putBoolean("extra_only_show_all", true);
    } else if(params != null && params.containsKey("has_select_assets")) {
      // The value must be a non-null Boolean: another type throws ClassCastException, and null
      // throws NullPointerException when unboxed for putBoolean.
      Boolean hasSelectAssets = (Boolean) params.get("has_select_assets");
      bundle.putBoolean("extra_only_show_all", hasSelectAssets);
    }
    return ChooseTabFragment.newInstance(bundle);
  }

  /**
   * 判断capture是否走新的选择器页面
   */
  private boolean matchNewChooseView(PickerConfig config, Map params) {
    Logger2.logWithTag(TAG, "matchNewChooseCaptureView");
    // Without params there is no "from" entry, so the old view is chosen even for the circle
    // scope.
    if (params == null) {
      return false;
    }
    String scope = config.getScope();
    String from = (String) params.get("from");
    Logger2.logWithTag(TAG, "scope = " + scope);
    Logger2.logWithTag(TAG, "from = " + from);
    // 跟随关系
    if (TextUtils.equals(PickerScopes.SCOPE_FOLLOW, scope)) {
      // The follow scope without a "from" value always stays on the old view.
      if (from == null) {
        return false;
      } else {
        // The cloud list lets sources beyond the four built-ins opt in; the empty list passed as
        // fallback leaves only the built-ins.
        List<String> containKeys = CloudConfig2.getList("new_choose_from", new ArrayList());
        String[] fromSources = PickerScopes.DEFAULT_FROM_SOURCES;
        List<String> fromSourceList = Arrays.asList(fromSources);
        // Example: scope "follow" with from "topic" matches the built-in list and returns true;
        // from "search" returns true only if the cloud list contains it.
        if (fromSourceList.contains(from) || containKeys.contains(from)) {
          return true;
        }
      }
    } else if (TextUtils.equals("circle", scope)) {
      // 圈子
      return true;
    }
    return false;
  }

  @Override
  public void clear() {
    Logger2.log("<> PickerCaptureImpl SelectionItemCollection.getInstance().reset() ");
    // Resets the collection returned by the no-argument getInstance, not a keyed one.
    SelectionItemCollection.getInstance().reset();
  }

  @Override
  public int getOrder() {
    return 200;
  }

  @Override
  public String getKey() {
    return "com.jalnelix.android.lib.media.choose.PickerCaptureImp";
  }
}
