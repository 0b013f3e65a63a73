/*
 * Lets an object hand out the AssetSelectCallback used for capture.
 */
package melrelor.capture;

import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;

public interface CaptureCallbackProvider {

  AssetSelectCallback getCaptureCallback();
}
