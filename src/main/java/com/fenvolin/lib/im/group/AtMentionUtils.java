/*
 * Builds and reads @-mention text in which each mention is '@', a name, then the U+2005 space as
 * terminator, and encodes mentioned ids as JSON. wrapMention writes that form, and extractMentions
 * and replaceMention find it again. getMentionLengthBefore tells how many characters one backspace
 * should remove so that a whole mention goes at once. buildAtMessageJson writes ids as strings
 * under "atMessage", the shape AtState.parseAtType reads back.
 */
package com.fenvolin.lib.im.group;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMentionUtils {

    private static final char AT_PREFIX = '@';
    /**
     * Marks where a mention ends; a name containing this character would cut the mention short
     * when matched.
     */
    private static final char MENTION_END = '\u2005';

    private static final StringBuilder PATTERN_BUILDER = new StringBuilder();
    private static Pattern MENTION_PATTERN;

    public static final long AT_ALL_ID = 6000000000000000000L;

    static {
        PATTERN_BUILDER.append(AT_PREFIX);
        PATTERN_BUILDER.append("[^\\").append(MENTION_END).append("]+");
        PATTERN_BUILDER.append(MENTION_END);
        // Matches '@', one or more characters other than the terminator, then the terminator;
        // "@a@b" plus terminator matches as one mention named "a@b".
        MENTION_PATTERN = Pattern.compile(PATTERN_BUILDER.toString(), Pattern.CASE_INSENSITIVE);
    }

    public static String wrapMention(String name) {
        return AT_PREFIX + (name == null ? "" : name) + MENTION_END;
    }

    public static int getMentionLengthBefore(int cursorPosition, String text) {
        int length = 0;
        if (cursorPosition == 0 || TextUtils.isEmpty(text) || cursorPosition > text.length()) {
            return length;
        }

        String lastString = text.substring(0, cursorPosition);
        if (lastString.charAt(cursorPosition - 1) != MENTION_END) {
            length = 1;
        } else {
            int start = lastString.lastIndexOf(AT_PREFIX);
            if (start < 0) {
                // A terminator with no '@' before it is removed on its own.
                return 1;
            }

            return cursorPosition - start;
        }

        return length;
    }

    public static List<String> extractMentions(String text) {

        List<String> nameList = new ArrayList<>();
        Matcher m = MENTION_PATTERN.matcher(text);
        while (m.find()) {
            String mention = m.group();
            // Drops the leading '@' and the trailing terminator, keeping only the name.
            nameList.add(mention.substring(1, mention.length() - 1));
        }

        return nameList;
    }

    public static String replaceMention(String text, String oldName, String newName) {

        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) {
            return text;
        }

        if (oldName.equals(newName)) {
            return text;
        }

        // Replaces every wrapped occurrence, so the bare old name without '@' and terminator stays
        // as it is.
        return text.replace(AtMentionUtils.wrapMention(oldName), AtMentionUtils.wrapMention(newName));

    }

    public static String buildAtMessageJson(List<Long> userGroupIdList) {

        String jsonStr = "";
        if (userGroupIdList == null || userGroupIdList.isEmpty()) {
            return jsonStr;
        }

        try {
            JSONArray shopArray = new JSONArray();
            for (long id : userGroupIdList) {
                // Ids are stored as strings, so [12, 34] gives {"atMessage":["12","34"]};
                // parseAtType casts each element back to String.
                shopArray.put(id+ "");
            }
            JSONObject bizData = new JSONObject();
            bizData.put("atMessage", shopArray);

            jsonStr = bizData.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonStr;
    }

}
