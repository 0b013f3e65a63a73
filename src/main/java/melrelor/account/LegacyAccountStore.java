package melrelor.account;

import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;

/**
 * 历史账号存储
 */
public interface LegacyAccountStore {

    /**
     * 是否存在历史数据
     * @return true 存在
     */
    boolean isLegacyDataPresent();

    /**
     * 获取登录信息
     */
    ACLoginInfo getLegacyLoginInfo();

    /**
     * 获取用户信息
     */
    ACUserInfoResponse getLegacyUserInfo();

    /**
     * 清除历史数据
     */
    void clearLegacyData();
}
