/*
 * Share payload with text, link, scene and mini fields. miniWithShareTicket starts false and
 * momentsMode starts at 0. toString lists every field.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class WebShareSellerNoteBean {

	public Integer type;
	public String content;
	public String content_ext;
	public String src;
	public String title;
	public String cmd;
	public String url;
	public List<Integer> scene;
	public String miniId;
	public String miniPath;
	//是否返回ticket
	public boolean miniWithShareTicket = false;
	public int momentsMode = 0;

	/**
	 * String fields are wrapped in single quotes and a null one prints as 'null'. type, scene and
	 * the two flags print bare.
	 */
	@Override
	public String toString() {
		return "WebShareSellerNoteBean{" +
				"type=" + type +
				", content='" + content + '\'' +
				", content_ext='" + content_ext + '\'' +
				", src='" + src + '\'' +
				", title='" + title + '\'' +
				", cmd='" + cmd + '\'' +
				", url='" + url + '\'' +
				", scene=" + scene +
				", miniId='" + miniId + '\'' +
				", miniPath='" + miniPath + '\'' +
				", miniWithShareTicket=" + miniWithShareTicket +
				", momentsMode=" + momentsMode +
				'}';
	}
}
