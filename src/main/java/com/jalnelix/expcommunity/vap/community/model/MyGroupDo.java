package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;

/**
 * A group the viewer is in, as the my-groups list carries it: the same group as GroupDO.
 */
public class MyGroupDo extends GroupDO {
}
