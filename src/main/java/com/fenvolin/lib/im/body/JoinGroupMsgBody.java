/*
 * Text message shown as a group-join notice (show type 101) that also holds the group id and
 * joining user id in plain fields.
 */
package com.fenvolin.lib.im.body;

import java.util.Map;

public class JoinGroupMsgBody extends TextMsgBody {

    private long mGid;
    private long mJoinUid;
	
	public JoinGroupMsgBody(Map<String, Object> data, String body, long gid, long joinUid) {
		super(data, body);
		mGid = gid;
		mJoinUid = joinUid;
	}
	
	@Override
	public int getShowType() {
		return 101;
	}

	public long getGid() {
		return mGid;
	}

	public long getJoinUid() {
		return mJoinUid;
	}
}
