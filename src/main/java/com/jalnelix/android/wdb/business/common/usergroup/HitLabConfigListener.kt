/*
 * Passes each non-null change of the UserGroupConfig config-center entry, as a string, to
 * UserGroupManager's GlobalSwitch sync for the bound HitLabCacheAction.
 */
package com.jalnelix.android.wdb.business.common.usergroup

import com.jalnelix.android.wdb.business.common.usergroup.action.HitLabCacheAction
import com.qualator.configcenter.ConfigCenter

class HitLabConfigListener(private var hitLabCacheAction: HitLabCacheAction) : ConfigCenter.OnConfigChangedListener{
    override fun configChanged(key: String?, value: Any?) {
        if(value == null) return
        UserGroupManager.Manager.syncGlobalConfig(value.toString(),hitLabCacheAction)
    }
}
