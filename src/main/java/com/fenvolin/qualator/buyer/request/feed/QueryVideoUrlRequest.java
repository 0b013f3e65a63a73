/*
 * Asks for a video's address by its id.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.videolib.VHelper;

import java.io.Serializable;

public class QueryVideoUrlRequest implements Serializable {

	// 视频ID
	public String id;
	// 有效期
	public String scope = VHelper.VIDEO_SCOPE;
}
