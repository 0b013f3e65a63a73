/*
 * Subclass of PriceUtil with no members of its own.
 */
package com.jalnelix.android.wdb.follow.util;

import com.jalnelix.android.wdb.business.common.util.PriceUtil;

public class FollowPriceUtil extends PriceUtil {

}
