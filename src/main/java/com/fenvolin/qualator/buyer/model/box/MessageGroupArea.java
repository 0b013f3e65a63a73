/*
 * Serializable summary of one message group: the nested Group with its descriptive fields, plus a
 * message count and the newest state text with its date.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MessageGroupArea implements Serializable{

	public Group group;
	public int messageCount;
	public String newStateContent;
	public long newStateDate;
	
	public static class Group  implements Serializable{
		public String background;
		public int circleId;
		public long createAt;
		public String creator;
		public String description;
		public int id;
		public String logo;
		public String name;
		public int privacy;
		public int status;
		public long updateAt;
	}
}
