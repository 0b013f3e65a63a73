package melrelor.view;

import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;

/**
 * Both results return the caller's requestType unchanged, so the view can tell overlapping loads
 * apart.
 */
public interface ShopItemsView extends MvpView {
    /**
     * 加载成功
     * @param response 服务器返回数据
     * @param requestType 请求类型
     */
    void onItemsLoaded(ShopItemsResponseV1 response, int requestType);

    /**
     * 加载出错
     * @param e 异常
     * @param requestType 请求类型
     */
    void onLoadError(ThorException e, int requestType);

    void showLoading();
}
