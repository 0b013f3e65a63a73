/*
 * Extends the image-preview data with a list of tags and a list of item ids. hasMultipleItem
 * reports whether more than one item id is present. Each Tag carries a tool code, a description
 * and a TagProperty holding two strings.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtendImagePreInfo extends ImagePreviewInfo {
	public List<Tag> tags;
	public ArrayList<String> itemIds;

	/**
	 * A null or empty list counts as not multiple. Otherwise any size other than one returns true,
	 * so two ids give true and one id gives false.
	 */
	public boolean hasMultipleItem(){
		if (itemIds!=null&&!itemIds.isEmpty()){
			return itemIds.size() != 1;
		}else {
			return false;
		}
	}

	public class Tag implements Serializable{
		private String toolCode;
		private String desc;
		private TagProperty properties;

		public String getToolCode() {
			return toolCode;
		}

		public void setToolCode(String toolCode) {
			this.toolCode = toolCode;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public TagProperty getProperties() {
			return properties;
		}

		public void setProperties(TagProperty properties) {
			this.properties = properties;
		}
	}

	public class TagProperty implements Serializable{
		public String earnest;
		public String voucher;
	}
}
