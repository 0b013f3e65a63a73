/*
 * Reads an arguments map whose "play" entry holds a JSON string, and answers whether that JSON
 * describes a segment play or a playground activity, in two of the checks only when no edit flag
 * is set. The nested classes only hold key and value strings. hasSegmentPlayWithoutEdit and
 * hasPlayGroundWithoutEdit parse the edit flag in the same way. Every method catches parse and
 * cast failures, so a malformed map gives false instead of an exception.
 */
package framework.play;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * @功能 等待传递过来的模块信息参数
 */
public class PlaySegmentParams {
    private static final String TAG = "Params";

    /**
     * Keys of the arguments map (PLAY) and of the JSON object stored under it (TYPE,
     * ACTIVITY_TYPE); SEGMENT is the TYPE value that marks a segment play.
     */
    public static class PlayKeys{
        public final static String PLAY = "play";
        public final static String ID = "id";
        public final static String ACTIVITY_TYPE = "activity_type";
        public final static String ACTIVITY_NAME = "activity_name";
        public static final String INNER_PLAY = "innter_play";

        public final static String TYPE = "type";
        public final static String SEGMENT = "segment";
    }

    /**
     * WITH_EDIT may map to a Boolean or a String; a String counts as true when it is "true" in any
     * letter case or exactly VALUE_ONE.
     */
    public static class EditParams{
        public static final String WITH_EDIT = "withEdit";
        public static final String VALUE_ONE = "1";
    }
    public static class ResultReceiver2{
        public static final String RECEIVER = "result_receiver";
    }
    public static class ResultData{
        public static final String DATA = "result_data";
    }

    public static class ImagePath{
        public static final String IMAGE_PATH = "ImageShowFragment_image_path";
    }

    public static class CreateSameKeys{
        public static final String CREATE_SAME = "createSame";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String SCENE_TYPE = "sceneType";
    }

    /**
     * Returns true only when the map has a "play" key, the JSON type equals "segment" and withEdit
     * is not true. Example: play = {"type":"segment"} with withEdit = "1" gives false, and with
     * withEdit absent gives true. A null map or a non-String play value throws inside the first
     * try, is caught, and the result is false.
     */
    public static boolean hasSegmentPlayWithoutEdit(Map argsMap) {
        Log.i("segmentPlayWithNoEdit"," add params: " + argsMap);
        JSONObject jo;
        String playType = null;
        boolean play = false;
        boolean segmentPlay = false;
        boolean hasEdit = false;
        try {
            jo = new JSONObject((String) argsMap.get(PlayKeys.PLAY));
            playType = jo.getString(PlayKeys.TYPE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (argsMap != null && argsMap.containsKey(PlayKeys.PLAY)) {
            play = true;
            segmentPlay = PlayKeys.SEGMENT.equals(playType);
            if (!argsMap.containsKey(EditParams.WITH_EDIT) || argsMap.get(EditParams.WITH_EDIT) == null){
                //do nothing
            } else if (argsMap.get(EditParams.WITH_EDIT) instanceof Boolean){
                hasEdit = (boolean) argsMap.get(EditParams.WITH_EDIT);
            } else {
                try{
                    // A withEdit value of any type other than Boolean or String throws
                    // ClassCastException here, which is swallowed, so hasEdit stays false.
                    hasEdit = Boolean.valueOf((String) argsMap.get(EditParams.WITH_EDIT)) || TextUtils.equals((String) argsMap.get(EditParams.WITH_EDIT),EditParams.VALUE_ONE);
                }catch (Exception e){

                }
            }
        }
        Log.i(TAG," play: " + play + " has edit: " + hasEdit + " segment play: " + segmentPlay);
        return play && !hasEdit && segmentPlay;
    }

    /**
     * Same rules as hasSegmentPlayWithoutEdit, except the play JSON must carry an activity_type
     * that parses to an integer above zero. Example: activity_type "3" with no withEdit gives
     * true; "0", a missing key or a non-numeric value leaves activityType at or below zero
     * (default -1) and gives false.
     */
    public static boolean hasPlayGroundWithoutEdit(Map argsMap) {
        Log.i(TAG," add params: " + argsMap);
        JSONObject jo;
        int activityType = -1;
        boolean play = false;
        boolean hasEdit = false;
        boolean playGround = false;
        try {
            jo = new JSONObject((String) argsMap.get(PlayKeys.PLAY));
            activityType = Integer.parseInt(jo.getString(PlayKeys.ACTIVITY_TYPE));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (argsMap != null && argsMap.containsKey(PlayKeys.PLAY)) {
            play = true;
            playGround = activityType > 0;
            if (!argsMap.containsKey(EditParams.WITH_EDIT) || argsMap.get(EditParams.WITH_EDIT) == null){
                //do nothing
            } else if (argsMap.get(EditParams.WITH_EDIT) instanceof Boolean){
                hasEdit = (boolean) argsMap.get(EditParams.WITH_EDIT);
            } else {
                try {
                    hasEdit = Boolean.valueOf((String) argsMap.get(EditParams.WITH_EDIT)) || TextUtils.equals((String) argsMap.get(EditParams.WITH_EDIT), EditParams.VALUE_ONE);
                }catch (Exception e){

                }
            }
        }
        Log.i(TAG," play: " + play + " has edit: " + hasEdit + "play ground: " + playGround);
        return play && !hasEdit && playGround;
    }

    /**
     * Ignores withEdit and reports only whether the play JSON's type is "segment"; a missing,
     * non-String or unparsable play value yields false.
     */
    public static boolean isSegmentPlay(Map argsMap) {
        JSONObject jo;
        String playType = null;
        boolean segmentPlay = false;
        try {
            jo = new JSONObject((String) argsMap.get(PlayKeys.PLAY));
            playType = jo.getString(PlayKeys.TYPE);
            if (argsMap != null && argsMap.containsKey(PlayKeys.PLAY)) {
                segmentPlay = PlayKeys.SEGMENT.equals(playType);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return segmentPlay;
    }
}
