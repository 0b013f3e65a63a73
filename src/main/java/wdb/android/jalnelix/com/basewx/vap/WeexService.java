/*
 * Declares the shop template lookup as a Thor API call that delivers a TemplateInfo to its
 * callback.
 */
package wdb.android.jalnelix.com.basewx.vap;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

public interface WeexService {

    @ThorApi(scope = "ares", name = "shop.getShopTemplateInfo", version = "1.0")
    void getShopTemplateInfoThor(GetShopTemplateInfoRequest param, ThorCallback<TemplateInfo> callback);
}
