/*
 * Request parameters for the shop template lookup declared in WeexService.
 */
package wdb.android.jalnelix.com.basewx.vap;

import java.io.Serializable;

public class GetShopTemplateInfoRequest implements Serializable {
    public String shopId;
    public String env;
}
