/*
 * System message telling the user that a group admin removed them. The group id and kicked user id
 * live as gid and kickedUid in the extra map. They are set directly by the id-based constructor,
 * or for old-format messages they are parsed out of the body text by IMUtils.parseAttributes and
 * merged into extra.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.util.IMUtils;

import java.util.Map;

/**
 * 系统消息中的 被群管理员踢出群消息
 */
public class KickOutGroupMsgBody extends BusMsgBody {

	private static final String GID = "gid";
	private static final String KICKED_UID = "kickedUid";
	
	public KickOutGroupMsgBody(Map<String, Object> data, int id, long gid, long kickedUid) {
		super(data, id);
		setGid(gid);
		setKickedUid(kickedUid);
	}

	public KickOutGroupMsgBody(Map<String, Object> data, String body, Map<String, Object> detail, Map<String, Object> extra) {
		super(data, body, detail, extra);
		if (!TextUtils.isEmpty(body)) {
			// 把旧的协议数据转换成新的结构
			parseAttributeFromOldVersionData(body);
		}
	}
	
	@Override
	public int getShowType() {
		return 102;
	}
	
	public void setGid(long gid) {
		addAttributeToExtra(GID, gid);
	}
	
	public long getGid() {
		// Returns 0 when the attribute is absent; getKickedUid does the same.
		return getLongAttributeFromExtra(GID, 0);
	}
	
	public void setKickedUid(long uid) {
		addAttributeToExtra(KICKED_UID, uid);
	}

	public long getKickedUid() {
		return getLongAttributeFromExtra(KICKED_UID, 0);
	}

	@Override
	public String getSummary() {
		// The group name is appended only when a contact is found for the gid; otherwise the bare
		// text is returned.
		IMContact group = IMContactManager.getContact(getGid(), 1);
		if (group != null) {
			return "你已被管理员移出群" + group.getName();
		}
		return "你已被管理员移出群";
	}

	private void parseAttributeFromOldVersionData(String body) {
		if(!TextUtils.isEmpty(body)){
			Map<String, Object> dataFromBody = IMUtils.parseAttributes(body);
			if (null != dataFromBody && dataFromBody.size() != 0) {
				addAllExtraAttributes(dataFromBody);
			}
		}
	}

}
