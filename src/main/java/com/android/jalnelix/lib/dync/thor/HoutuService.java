/*
 * Remote API contract: the annotation binds getDeployInfo to a named endpoint and version, and the
 * result arrives through the callback.
 */
package com.android.jalnelix.lib.dync.thor;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface HoutuService {
	@ThorApi(name = "grey.getDeployInfo", version = "1.0", scope = "houtu")
	void getDeployInfo(DeployInfoRequest request, ThorCallback<DeployInfoResponse> callback);
}
