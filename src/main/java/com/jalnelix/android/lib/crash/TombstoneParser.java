package com.jalnelix.android.lib.crash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a tombstone back into its fields: header lines ("Crash type: 'java'"), the thread line
 * ("pid: 1, tid: 2, name: main  >>> app <<<"), and sections ("java stacktrace:" up to a blank
 * line), keyed by their names.
 */
public final class TombstoneParser {
    private static final Pattern HEADER = Pattern.compile("^([A-Za-z][A-Za-z ]*): '(.*)'$");
    private static final Pattern THREAD = Pattern.compile("^pid: (\\d+), tid: (\\d+), name: (.*)  >>> (.*) <<<$");
    private static final Pattern SIGNAL = Pattern.compile("^signal (\\d+) \\((\\w+)\\), code (-?\\d+) \\((\\w+)\\), fault addr (\\w+)$");
    private static final Pattern SECTION = Pattern.compile("^([A-Za-z][A-Za-z ]*):$");

    private TombstoneParser() {
    }

    /**
     * Fields of the tombstone, then of the emergency file; unreadable files give what was read.
     */
    public static Map<String, String> parse(String logPath, String emergencyPath) {
        Map<String, String> map = new HashMap<>();
        parseFile(logPath, map);
        parseFile(emergencyPath, map);
        return map;
    }

    private static void parseFile(String path, Map<String, String> map) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String section = null;
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (section != null) {
                    if (line.isEmpty()) {
                        map.put(section, content.toString());
                        section = null;
                        content.setLength(0);
                    } else {
                        content.append(line).append('\n');
                    }
                    continue;
                }
                Matcher matcher = HEADER.matcher(line);
                if (matcher.matches()) {
                    map.put(matcher.group(1), matcher.group(2));
                    continue;
                }
                matcher = THREAD.matcher(line);
                if (matcher.matches()) {
                    map.put("pid", matcher.group(1));
                    map.put("tid", matcher.group(2));
                    map.put("tname", matcher.group(3));
                    map.put("pname", matcher.group(4));
                    continue;
                }
                matcher = SIGNAL.matcher(line);
                if (matcher.matches()) {
                    map.put("signal", matcher.group(2));
                    map.put("code", matcher.group(4));
                    map.put("fault addr", matcher.group(5));
                    continue;
                }
                matcher = SECTION.matcher(line);
                if (matcher.matches()) {
                    section = matcher.group(1);
                }
            }
            if (section != null) {
                map.put(section, content.toString());
            }
        } catch (IOException e) {
            WDCrash.getLogger().w("WDCrash", "parse tombstone failed: " + path, e);
        }
    }
}
