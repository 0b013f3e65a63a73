/*
 * Result of the shop template lookup declared in WeexService.
 */
package wdb.android.jalnelix.com.basewx.vap;

import java.io.Serializable;

public class TemplateInfo implements Serializable {
    public Integer status;
    public boolean useTemplate;
    public String templateUrl;
}
