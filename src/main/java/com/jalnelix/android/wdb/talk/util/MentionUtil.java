package com.jalnelix.android.wdb.talk.util;

import android.text.TextUtils;

import com.jalnelix.android.wdb.talk.model.GroupAtBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for managing @ behaviors.
 */
public class MentionUtil {

    private static final char MENTION_PREFIX = '@';
    /**
     * A mention is "@" + name + U+2005 (four-per-em space). The suffix marks where the name ends,
     * so names may contain ordinary spaces.
     */
    private static final char MENTION_SUFFIX = '\u2005';


    private static final StringBuilder patternBuilder = new StringBuilder();

    static {
        patternBuilder.append(MENTION_PREFIX);
        patternBuilder.append("[^\\");
        patternBuilder.append(MENTION_SUFFIX);
        patternBuilder.append("]+");
        patternBuilder.append(MENTION_SUFFIX);
    }

    /**
     * Matches "@", then one or more characters other than the suffix, then the suffix. An "@" with
     * no closing suffix is not a mention.
     */
    private static Pattern mentionPattern = Pattern.compile(patternBuilder.toString(), Pattern.CASE_INSENSITIVE);

    public static String wrapMention(String name) {
        if (name == null) {
            name = "";
        }
        return MENTION_PREFIX + name + MENTION_SUFFIX;
    }

    /**
     * Get the length of a mention pattern text.
     *
     * @param cursorPostion The length till the cursor
     * @param content       The complete string, more specifically: a string that contains a complete mention pattern.
     * @return The mention length. Can be zero if the mention pattern is incomplete or does not exist.
     */
    public static int getMentionLength(int cursorPostion, String content) {
        int result = 0;
        if (cursorPostion != 0 && !TextUtils.isEmpty(content) && cursorPostion <= content.length()) {
            String str = content.substring(0, cursorPostion);
            if (str.charAt(cursorPostion - 1) != MENTION_SUFFIX) {
                result++;
            } else {
                int firstMentionIndex = str.lastIndexOf(MENTION_PREFIX);
                if (firstMentionIndex >= 0) {
                    result = cursorPostion - firstMentionIndex;
                } else {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Extract all mentions from content that contains mention patterns.
     *
     * @param content The source string.
     * @return A list of all mentions in order of appearance.
     */
    public static List<String> extractMentions(String content) {
        List<String> result = new ArrayList<>();
        Matcher matcher = mentionPattern.matcher(content);
        while (matcher.find()) {
            String temp = matcher.group();
            // Drops the leading "@" and the trailing suffix, leaving only the name.
            result.add(temp.substring(1, temp.length() - 1));
        }
        return result;
    }

    /**
     * Replace a existing mention text with a new mention text.
     *
     * @param content     The source string
     * @param oldMention  Text that needs to be replaced
     * @param newMention  Replacement text
     * @return The result string
     */
    public static String replaceMention(String content, String oldMention, String newMention) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(oldMention) && !TextUtils.isEmpty(newMention)
                && !oldMention.equals(newMention)) {
            // Both names are wrapped, so only complete mentions are replaced, not the same text
            // inside other words.
            oldMention = wrapMention(oldMention);
            newMention = wrapMention(newMention);
            content = content.replace(oldMention, newMention);
        }
        return content;
    }

    /**
     * 构建群@业务参数
     */
    public static Map buildGroupAtParams(List<GroupAtBean> groupAts) {
        // Null or empty input gives null rather than an empty map.
        if (groupAts == null || groupAts.isEmpty()) {
            return null;
        }
        // The two lists stay index-aligned: each kept item adds exactly one id and one name.
        List<String> idList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (GroupAtBean item : groupAts) {
            if (idList.contains(item.id)) {
                continue;
            }
            idList.add(item.id + "");
            nameList.add(item.name + "");
        }

        Map<String, Object> groupAtBizMsg = new HashMap<>();
        groupAtBizMsg.put("idList", idList);
        groupAtBizMsg.put("nameList", nameList);
        return groupAtBizMsg;
    }
}
