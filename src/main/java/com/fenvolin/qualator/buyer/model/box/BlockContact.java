/*
 * Serializable contact identified by imId alone: equals and hashCode both use only imId, so
 * contacts differing just in name or headImg are equal in sets and maps.
 */
package com.fenvolin.qualator.buyer.model.box;

import com.facebook.common.util.HashCodeUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BlockContact implements Serializable{

	public String headImg;
	public String name;
	public long imId;

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof BlockContact) {
			BlockContact bc = (BlockContact) o;
			return bc.imId == this.imId;
		}
		return false;
	}

	@Override
	public int hashCode(){
		return HashCodeUtil.hashCode(Long.valueOf(imId));
	}
}
