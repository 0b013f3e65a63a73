/*
 * Checks whether a block id appears in a JSON string list read synchronously from the config key
 * adValidModule. Missing or empty config, or a null or empty parsed list, all give false.
 */
package melrelor.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;

public class AdValidator {

    /**
     * blockId 是否是一个有效得权益推广位
     *
     * @param blockId blockId
     */
    public static boolean isValidAd(String blockId, Context ctx) {

        String filterConfig = ConfigCenter.getInstance().getConfigSync(ctx, "adValidModule", String.class);

        if (TextUtils.isEmpty(filterConfig)) {
            return false;
        }

        ArrayList<String> filters = FastJsonUtil.fromJson(filterConfig, new TypeReference<ArrayList<String>>() {
        });

        if (filters == null || filters.isEmpty()) return false;

        // This is an exact equals match: config ["a","b"] accepts "b" but not "B".
        return filters.contains(blockId);
    }
}
