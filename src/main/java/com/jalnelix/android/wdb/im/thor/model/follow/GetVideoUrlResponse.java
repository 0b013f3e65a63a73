package com.jalnelix.android.wdb.im.thor.model.follow;

/**
 * Play addresses of an uploaded video, as the app's contact service answers them: the chat
 * library's GetVideoUrlResponse.
 */
public class GetVideoUrlResponse extends com.fenvolin.lib.im.request.http.bean.GetVideoUrlResponse {
}
