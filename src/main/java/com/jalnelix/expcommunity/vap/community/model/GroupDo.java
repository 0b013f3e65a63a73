package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;

/**
 * A group as the find-groups lists carry it: the same group as GroupDO.
 */
public class GroupDo extends GroupDO {
}
