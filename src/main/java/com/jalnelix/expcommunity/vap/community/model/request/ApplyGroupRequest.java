/*
 * Request carrying a target id, an applicant's description text and a check flag, each read and
 * written through its own getter and setter; everything else comes from BaseRequest.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ApplyGroupRequest extends BaseRequest {
	String targetId;
	String applyDesc;
	/**
	 * Defaults to false until setCheckIsValid is called.
	 */
	boolean checkIsValid;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getApplyDesc() {
		return applyDesc;
	}

	public void setApplyDesc(String applyDesc) {
		this.applyDesc = applyDesc;
	}

	public boolean isCheckIsValid() {
		return checkIsValid;
	}

	public void setCheckIsValid(boolean checkIsValid) {
		this.checkIsValid = checkIsValid;
	}
}
