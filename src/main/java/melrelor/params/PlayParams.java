/*
 * Static helpers that read a launch parameter map, whose "play" entry holds a JSON string, to
 * decide how a play request should open. isPlayGroundWithoutEdit and isSegmentPlayWithoutEdit both
 * need a "play" entry, a matching JSON field and a withEdit value that does not read as true.
 * isSegmentPlay checks only the JSON type. The nested classes hold the key strings shared with
 * callers.
 */
package melrelor.params;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class PlayParams {

  private static final String TAG = "Params";

  public static class PlayKeys {

    public static final String PLAY = "play";
    public static final String ID = "id";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String ACTIVITY_NAME = "activity_name";
    public static final String INNER_PLAY = "innter_play";
    public static final String TYPE = "type";
    public static final String SEGMENT = "segment";
  }

  public static class ImageShowKeys {

    public static final String IMAGE_PATH = "ImageShowFragment_image_path";
  }

  public static class ResultDataKeys {

    public static final String RESULT_DATA = "result_data";
  }

  public static class ResultReceiverKeys {

    public static final String RESULT_RECEIVER = "result_receiver";
  }

  public static class EditKeys {

    public static final String WITH_EDIT = "withEdit";
    public static final String EDIT_VALUE_TRUE = "1";
  }

  public static class CreateSameKeys {

    public static final String CREATE_SAME = "createSame";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String SCENE_TYPE = "sceneType";
  }

  /**
   * A null map or unreadable JSON throws inside the first try, is caught and logged, and leaves
   * type at -1, so the method returns false.
   */
  public static boolean isPlayGroundWithoutEdit(Map params) {
    Log.i(TAG, " add params: " + params);
    boolean isPlayGround = false;
    boolean hasPlay = false;
    boolean withEdit = false;
    String activityType = null;
    int type = -1;
    try {
      JSONObject object = new JSONObject((String) params.get(PlayKeys.PLAY));
      activityType = object.getString(PlayKeys.ACTIVITY_TYPE);
      // activity_type must be a numeric string; for example "2" makes the request a playground
      // one, while "0" or a non-number fails the type > 0 test below.
      type = Integer.parseInt(activityType);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (params != null && params.containsKey(PlayKeys.PLAY)) {
      hasPlay = true;
      isPlayGround = type > 0;
      // A Boolean value is used as is. A String counts as true when it is "true" in any letter
      // case or "1". Any other value type fails the cast and counts as false.
      if (params.containsKey(EditKeys.WITH_EDIT) && params.get(EditKeys.WITH_EDIT) != null) {
        if (params.get(EditKeys.WITH_EDIT) instanceof Boolean) {
          withEdit = (boolean) params.get(EditKeys.WITH_EDIT);
        } else {
          try {
            withEdit = Boolean.valueOf((String) params.get(EditKeys.WITH_EDIT))
                || TextUtils.equals((String) params.get(EditKeys.WITH_EDIT), "1");
          } catch (Exception e) {
            withEdit = false;
          }
        }
      }
    }
    Log.i(TAG, " play: " + hasPlay + " has edit: " + withEdit + "play ground: " + isPlayGround);
    return hasPlay && !withEdit && isPlayGround;
  }

  /**
   * Returns true only when the "play" JSON has type equal to "segment"; withEdit is not consulted,
   * and a null map or bad JSON yields false.
   */
  public static boolean isSegmentPlay(Map params) {
    boolean isSegment = false;
    String type = null;
    try {
      if (params.containsKey(PlayKeys.PLAY)) {
        JSONObject object = new JSONObject((String) params.get(PlayKeys.PLAY));
        type = object.getString(PlayKeys.TYPE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (params != null && params.containsKey(PlayKeys.PLAY)) {
      isSegment = PlayKeys.SEGMENT.equals(type);
    }

    return isSegment;
  }

  /**
   * Same steps as isPlayGroundWithoutEdit, but the JSON type field must equal "segment" instead of
   * activity_type being positive.
   */
  public static boolean isSegmentPlayWithoutEdit(Map params) {
    Log.i("segmentPlayWithNoEdit", " add params: " + params);
    boolean isSegment = false;
    boolean hasPlay = false;
    boolean withEdit = false;
    String type = null;
    try {
      JSONObject object = new JSONObject((String) params.get(PlayKeys.PLAY));
      type = object.getString(PlayKeys.TYPE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (params != null && params.containsKey(PlayKeys.PLAY)) {
      hasPlay = true;
      isSegment = PlayKeys.SEGMENT.equals(type);
      if (params.containsKey(EditKeys.WITH_EDIT) && params.get(EditKeys.WITH_EDIT) != null) {
        if (params.get(EditKeys.WITH_EDIT) instanceof Boolean) {
          withEdit = (boolean) params.get(EditKeys.WITH_EDIT);
        } else {
          try {
            withEdit = Boolean.valueOf((String) params.get(EditKeys.WITH_EDIT))
                || TextUtils.equals((String) params.get(EditKeys.WITH_EDIT), "1");
          } catch (Exception e) {
            withEdit = false;
          }
        }
      }
    }
    Log.i(TAG, " play: " + hasPlay + " has edit: " + withEdit + " segment play: " + isSegment);
    return hasPlay && !withEdit && isSegment;
  }
}
