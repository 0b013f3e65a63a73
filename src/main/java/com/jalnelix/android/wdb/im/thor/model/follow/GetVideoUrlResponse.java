package com.jalnelix.android.wdb.im.thor.model.follow;

import com.jalnelix.android.wdb.business.common.video.QueryVideoResultBean;

/**
 * 视频消息的公开播放地址，与 QueryVideoResultBean 相同：videos 下按转码档位 f0 ... f40 给出地址
 */
public class GetVideoUrlResponse extends QueryVideoResultBean {
}
