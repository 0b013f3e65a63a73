package com.jalnelix.android.wdb.homepage.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import com.jalnelix.android.wdb.homepage.model.BaseFollowUsers;

public class FollowUsersResponse extends BaseFollowUsers implements Serializable {
    public String userName;
    public String traceId;
    public int tabType;
    public List<BaseFollowUsers> feedDataList;
    public boolean lastPage;
}
