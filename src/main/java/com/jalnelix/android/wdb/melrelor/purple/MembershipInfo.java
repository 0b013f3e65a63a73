package com.jalnelix.android.wdb.melrelor.purple;

/**
 * The viewer's purple-V membership in the room's shop, as the membership query answers it: whether
 * the viewer is a member, the membership's id, owner and name, and the page that opens it.
 * empty() stands for "not known yet" and counts as not a member.
 */
public final class MembershipInfo {
    private static final MembershipInfo EMPTY = new MembershipInfo(false, "", "", "", "");

    private final boolean member;
    private final String pvId;
    private final String pvUserId;
    private final String pvName;
    private final String openUrl;

    private MembershipInfo(boolean member, String pvId, String pvUserId, String pvName, String openUrl) {
        this.member = member;
        this.pvId = pvId == null ? "" : pvId;
        this.pvUserId = pvUserId == null ? "" : pvUserId;
        this.pvName = pvName == null ? "" : pvName;
        this.openUrl = openUrl == null ? "" : openUrl;
    }

    public static MembershipInfo empty() {
        return EMPTY;
    }

    public static MembershipInfo create(boolean member, String pvId, String pvUserId, String pvName, String openUrl) {
        return new MembershipInfo(member, pvId, pvUserId, pvName, openUrl);
    }

    public static MembershipInfo of(boolean member, String pvId, String pvUserId, String pvName, String openUrl) {
        return create(member, pvId, pvUserId, pvName, openUrl);
    }

    public boolean isMember() {
        return member;
    }

    public String getPvId() {
        return pvId;
    }

    public String getPvUserId() {
        return pvUserId;
    }

    public String getPvName() {
        return pvName;
    }

    public String getOpenUrl() {
        return openUrl;
    }
}
