/*
 * Receives the market reminder badge each time UserGroupManager recomputes it; null means no
 * badge.
 */
package com.jalnelix.android.wdb.business.common.usergroup

import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig

interface MarketBadgeListener {
    fun onUpdate(badge: NewUserGroupConfig.MarketRemindBadge?)
}
