package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The space a group belongs to: its name, group count and entry cards; isShow when the user owns
 * it.
 */
public class RelationInfoRes implements Serializable {
    public String spaceId;
    public String spaceName;
    public int groupCount;
    public boolean isShow;
    public List<SpaceExtendBean> spaceExtendVo;
}
