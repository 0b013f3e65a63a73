/*
 * Every upload request in this package is created here. It gets a new request from WDUpload and
 * sets errorDowngrade from the "uploadErrorDowngrade" setting, which defaults to true.
 */
package melrelor.upload2;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;

class RequestFactory {
    public static WDUploadRequest newRequest() {
        WDUploadRequest request = WDUpload.getInstance().createRequest();
        request.errorDowngrade(CloudConfig2.getBoolean("uploadErrorDowngrade", true));
        return request;
    }
}
