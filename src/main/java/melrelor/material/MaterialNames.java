/*
 * Turns an int scene-type code into one of the SceneType string constants. There are three
 * lookups, and any code not matched by a case falls back to TYPE_1. getMaterialDisplayName and
 * getMaterialShortName map 1 through 7 in the same way. getMaterialName has no cases for 5 and 6,
 * so getMaterialName(5) returns TYPE_1 while getMaterialDisplayName(5) returns TYPE_5.
 */
package melrelor.material;

import com.jalnelix.android.lib.media.materialbox.model.SceneType;

public class MaterialNames {

    /**
     * Matches only 1, 2, 3, 4 and 7. Codes 5, 6, 0, negatives and anything above 7 return TYPE_1.
     */
    public static String getMaterialName(int type) {
        // Preset to the fallback, so the default branch only has to break.
        String text = SceneType.TYPE_1;
        switch (type) {
            case 1:
                text = SceneType.TYPE_1;
                break;
            case 2:
                text = SceneType.TYPE_2;
                break;
            case 3:
                text = SceneType.TYPE_3;
                break;
            case 4:
                text = SceneType.TYPE_4;
                break;
            case 7:
                text = SceneType.TYPE_7;
                break;
            default:
                break;
        }
        return text;
    }


    /**
     * Covers codes 1 to 7. Any other value, such as 0 or 8, returns TYPE_1.
     */
    public static String getMaterialDisplayName(int type) {
        String text = SceneType.TYPE_1;
        switch (type) {
            case 1:
                text = SceneType.TYPE_1;
                break;
            case 2:
                text = SceneType.TYPE_2;
                break;
            case 3:
                text = SceneType.TYPE_3;
                break;
            case 4:
                text = SceneType.TYPE_4;
                break;
            case 5:
                text = SceneType.TYPE_5;
                break;
            case 6:
                text = SceneType.TYPE_6;
                break;
            case 7:
                text = SceneType.TYPE_7;
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Gives the same result as getMaterialDisplayName for every input.
     */
    public static String getMaterialShortName(int type) {
        String text = SceneType.TYPE_1;
        switch (type) {
            case 1:
                text = SceneType.TYPE_1;
                break;
            case 2:
                text = SceneType.TYPE_2;
                break;
            case 3:
                text = SceneType.TYPE_3;
                break;
            case 4:
                text = SceneType.TYPE_4;
                break;
            case 5:
                text = SceneType.TYPE_5;
                break;
            case 6:
                text = SceneType.TYPE_6;
                break;
            case 7:
                text = SceneType.TYPE_7;
                break;
            default:
                break;
        }
        return text;
    }
}
