/*
 * String names used in tracking: event names, the keys of their parameters, and the values allowed
 * for the actionType parameter.
 */
package com.jalnelix.android.lib.media.choose.data;

public class PickerTrackEvents {

  // 埋点参数
  public static final String MEDIA_SESSION_ID = "mediaSessionId";

  /**
   * Event names, kept separate from the parameter keys and actionType values declared below.
   */
  public static final String PAGE_APPEAR = "pageAppear";
  public static final String PAGE_DISAPPEAR = "pageDisappear";
  public static final String REQUEST_PERMISSION = "requestPermission";
  public static final String LOAD_MEDIA_LIST = "loadMediaList";
  public static final String SELECT_MEDIA = "selectMedia";
  public static final String SELECT_START = "selectStart";
  public static final String SELECT_END = "selectEnd";

  public static final String DURATION = "duration";

  /**
   * ACTION_TYPE carries one of the values listed after the action type comment.
   */
  public static final String ACTION_TYPE = "actionType";
  public static final String MEDIA_COUNT = "mediaCount";
  public static final String RESULT_CODE = "resultCode";
  public static final String SELECT_TYPE = "selectType";

  // action type 的值
  public static final String CLICK_CANCEL = "clickCancel";
  public static final String CLICK_SELECT = "clickSelect";
  public static final String CLICK_NEXT = "clickNext";
  public static final String CLICK_DELETE = "clickDelete";
  public static final String EXCHANGE_ACTION = "exchangeAction";
  public static final String CLICK_PREVIEW = "clickPreview";
  public static final String VIDEO_4K = "video_4K";
  public static final String MEDIA_LOCATION_PERMISSION = "mediaLocationPermission";

}
