/*
 * Sets which front type numbers apply: replacing the whole list, adding one, or adding blacklisted
 * ones.
 */
package com.jalnelix.android.lib.vdynamic.card;

import java.util.List;

public interface IDynamicFrontTypeFetcher {

    void overrideDynamicFrontType(List<Integer> frontTypes);

    void registerDynamicFrontType(Integer frontType);

    void registerBlacklistDynamicFrontType(List<Integer> frontTypes);
}
