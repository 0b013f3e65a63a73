/*
 * Serializable record of one blacklist entry: failure type, SDK level, device model and user id.
 * Its public no-argument constructor and public fields suit JSON.parseArray.
 */
package wdb.android.jalnelix.com.basewx.blacklist;

import java.io.Serializable;

class WeexBlackListInfo implements Serializable {
    public WeexBlackListInfo() {

    }

    public WeexBlackListInfo(String type, int version, String deviceModel, String userId) {
        this.type = type;
        this.version = version;
        this.deviceModel = deviceModel;
        this.userId = userId;
    }

    public int version;
    public String deviceModel;
    public String type;
    public String userId;
}
