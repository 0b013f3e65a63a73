/*
 * Registers a capture asset of type PlayStation whose flow is a PlayStationFragment built from a
 * Bundle that carries a fixed page URL under the key "key_URL". The asset also reports a fixed
 * order value and the class name of a web service implementation, and release does nothing because
 * the class holds no state.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import android.os.Bundle;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureAsset;
import com.jalnelix.android.lib.media.base.flow.CaptureFlow;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;

import java.util.Map;

public class PlayStationWebFlow implements CaptureAsset<FlowConfig> {

	@Override
	public WDCaptureAssetType getAssetType() {
		return WDCaptureAssetType.PlayStation;
	}

	@Override
	public CaptureFlow createFlow(FlowConfig config, Map additions) {
		Bundle bundle = new Bundle();
		bundle.putString("key_URL","https://h5.shop.example/m/wawa-design-contest/vote-share.html?share_relation=SHARE_RELATION_PLACEHOLDER&wfr=BuyercopyURL&poseidonMaterialId=81109#/?type=list&auth=AUTH_TOKEN_PLACEHOLDER");
		return PlayStationFragment.newInstance(bundle);
	}

	@Override
	public int getOrder() {
		return 150;
	}

	@Override
	public String getServiceImplName() {
		return "com.jalnelix.android.lib.media.base.ui.webview.PlayStationWebServiceImpl";
	}

	@Override
	public void release() {

	}
}
