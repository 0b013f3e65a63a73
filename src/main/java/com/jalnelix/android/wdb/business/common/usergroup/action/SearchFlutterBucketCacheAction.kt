/*
 * Caches the config's searchFlutterBucket flag under the given key. The first sync loads the
 * stored boolean, defaulting to false, and a differing config value overwrites it. The flag is
 * reported as "searchFlutterBucket".
 */
package com.jalnelix.android.wdb.business.common.usergroup.action

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig
import org.json.JSONException
import org.json.JSONObject

class SearchFlutterBucketCacheAction(cacheKey: String) : UserGroupBaseAction<Boolean?>(cacheKey) {
    override fun getValueFromConfig(config: NewUserGroupConfig): Boolean? {
        return getSearchFlutterBucket(config)
    }

    @Throws(JSONException::class)
    override fun buildTrackParam(param: JSONObject) {
        param.put("searchFlutterBucket", this.value)
    }

    fun getSearchFlutterBucket(result: NewUserGroupConfig): Boolean? {
        return result.searchFlutterBucket
    }
}
