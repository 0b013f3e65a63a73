package melrelor.api;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.spine.model.ResourcePackageRequest;
import com.jalnelix.android.spine.model.SpineResourceInfo;

/**
 * Spine 资源 API 接口
 */
public interface ResourceApi {

    /**
     * 获取 Spine 主资源包信息
     */
    @ThorApi(name = "avatar.resource.package", scope = "facesculpt", version = "1.0")
    void fetchResourcePackage(ResourcePackageRequest request, ThorCallback<SpineResourceInfo> callback);
}
