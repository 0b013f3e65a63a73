package wdb.android.jalnelix.com.basewx.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares dotted versions, alone ("1.2.3") or inside a file name ("vdweex_base_1.2.3.js").
 */
public class VersionUtils {
    private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)*)");

    static List<Integer> parts(String text) {
        List<Integer> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        Matcher matcher = VERSION.matcher(text);
        if (matcher.find()) {
            for (String part : matcher.group(1).split("\\.")) {
                try {
                    parts.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    parts.add(0);
                }
            }
        }
        return parts;
    }

    /**
     * True when candidate is a later version than current; a missing current counts as oldest.
     */
    public static boolean isNewerVersion(String current, String candidate) {
        List<Integer> a = parts(current);
        List<Integer> b = parts(candidate);
        int n = Math.max(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            int x = i < a.size() ? a.get(i) : 0;
            int y = i < b.size() ? b.get(i) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }
}
