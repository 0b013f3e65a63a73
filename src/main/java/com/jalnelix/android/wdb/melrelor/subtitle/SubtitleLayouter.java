/*
 * Wraps streamed subtitle text into lines by measured width. appendFragment splits each fragment
 * into units, a code point plus any code points glued to it, and processUnit adds each unit to the
 * current line. A line is committed at a newline or carriage return, when a significant unit would
 * exceed maxWidth, or before the next significant unit once the line holds 12 significant units
 * and ends in sentence punctuation. A short window of recent characters tracks URL prefixes so
 * punctuation inside links does not force a break. Callers trim with truncateToLast, read
 * visibleLines and use snapshot and restore to redo text.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import java.util.ArrayList;
import java.util.List;

/** 字幕换行器，根据可测量宽度切分文字行。 */
final class SubtitleLayouter {
    /**
     * Counts only significant units (letters, digits and the listed emoji ranges), not punctuation
     * or spaces.
     */
    static final int MAX_UNITS_PER_LINE = 12;

    interface TextMeasurer {
        float measure(String text);
    }

    interface LogSink {
        void log(String tag, String message);
    }

    private static LogSink logger = new LogSink() {
        @Override
        public void log(String tag, String message) {}
    };

    static void setLogger(LogSink sink) {
        logger = sink;
    }

    private static void log(String message) {
        logger.log("SubtitleLayouter", message);
    }

    /**
     * Holds every mutable field, so restore returns the layouter exactly to the snapshot point.
     * snapshot copies the committed line list.
     */
    static final class LayouterState {
        final List<String> lines;
        final String text;
        final int count;
        final boolean pending;
        final boolean inUrl;
        final String tail;
        final String lastUnit;
        final boolean truncated;

        LayouterState(List<String> lines, String text, int count, boolean pending, boolean inUrl,
                String tail, String lastUnit, boolean truncated) {
            this.lines = lines;
            this.text = text;
            this.count = count;
            this.pending = pending;
            this.inUrl = inUrl;
            this.tail = tail;
            this.lastUnit = lastUnit;
            this.truncated = truncated;
        }
    }

    private final TextMeasurer measurer;
    private final float maxWidth;
    private final StringBuilder currentLine = new StringBuilder();
    private int currentCount;
    /**
     * Set when a line is full and ends in punctuation. The next significant unit then commits the
     * line first, so the punctuation stays at the end of the old line.
     */
    private boolean pending;
    /**
     * True from a URL prefix until a whitespace unit. While it is set, the window is not fed and
     * every punctuation break is allowed.
     */
    private boolean inUrl;
    /**
     * Holds the last 16 characters of units seen outside a URL, used to spot scheme prefixes.
     */
    private final StringBuilder window = new StringBuilder();
    private String lastUnit = "";
    private final List<String> committedLines = new ArrayList<>();
    /**
     * Set when truncateToLast drops lines and stays set until clearTruncated.
     */
    private boolean truncated;

    SubtitleLayouter(TextMeasurer measurer, float maxWidth) {
        this.measurer = measurer;
        this.maxWidth = maxWidth;
    }

    LayouterState snapshot() {
        return new LayouterState(new ArrayList<>(committedLines), currentLine.toString(),
                currentCount, pending, inUrl, window.toString(), lastUnit, truncated);
    }

    void restore(LayouterState s) {
        committedLines.clear();
        committedLines.addAll(s.lines);
        currentLine.setLength(0);
        currentLine.append(s.text);
        currentCount = s.count;
        pending = s.pending;
        inUrl = s.inUrl;
        window.setLength(0);
        window.append(s.tail);
        lastUnit = s.lastUnit;
        truncated = s.truncated;
    }

    /**
     * Returns only the number of lines committed during this call. A fragment that fits on the
     * current line returns 0.
     */
    int appendFragment(String fragment) {
        log("append: fragment=[" + fragment + "] maxWidth=" + maxWidth);
        int i = 0;
        List<String> lines = new ArrayList<>();
        while (i < fragment.length()) {
            int end = advanceUnit(fragment, i);
            String unit = fragment.substring(i, end);
            processUnit(unit, lines);
            i = end;
        }
        log("append done: newLines=" + lines + " committed=" + committedLines + " current=[" + currentLine + "] currentCount=" + currentCount);
        return lines.size();
    }

    boolean isTruncated() { return truncated; }
    void clearTruncated() { truncated = false; }

    /**
     * Grows the unit past any following code point in isSkinToneModifier or equal to 0x200D, and
     * past any code point directly after 0x200D. A joined sequence therefore stays one unit and is
     * never split across lines.
     */
    private static int advanceUnit(String s, int i) {
        int cp = s.codePointAt(i);
        int len = Character.charCount(cp);
        int next = i + len;
        while (true) {
            if (next >= s.length()) return next;
            int cp2 = s.codePointAt(next);
            if (isSkinToneModifier(cp2) || cp2 == 0x200D) {
                next += Character.charCount(cp2);
                continue;
            }
            if (s.codePointBefore(next) == 0x200D) {
                next += Character.charCount(cp2);
                continue;
            }
            return next;
        }
    }

    private void processUnit(String unit, List<String> newLines) {
        log("processUnit: unit=[" + unit + "] significant=" + isSignificant(unit) + " currentLine=[" + currentLine + "] count=" + currentCount + " pending=" + pending);

        // The newline itself is not stored. Two newlines in a row commit an empty line, which
        // visibleLines later trims from the end.
        if ("\n".equals(unit) || "\r".equals(unit)) {
            commitLine(newLines);
            trackUrl(unit);
            lastUnit = unit;
            return;
        }

        boolean sig = isSignificant(unit);

        // The pending break is applied before the width test, so the new unit starts the next
        // line.
        if (pending && sig) {
            log("commitLine: pending punctuation break, line=" + currentLine);
            commitLine(newLines);
        }

        float w = measurer.measure(currentLine.toString() + unit);
        // An empty line accepts any unit, so a unit wider than maxWidth still lands somewhere. A
        // non-significant unit overflows instead of wrapping, which keeps punctuation and spaces
        // off line starts.
        if (currentLine.length() > 0 && w > maxWidth) {
            if (!sig) {
                log("width overflow but punctuation stays: unit=[" + unit + "] line=[" + currentLine + "]");
                currentLine.append(unit);
                trackUrl(unit);
                lastUnit = unit;
                return;
            }
            log("commitLine: width overflow, measured=" + w + " maxWidth=" + maxWidth + " line=[" + currentLine + "] next=" + unit);
            commitLine(newLines);
        }

        currentLine.append(unit);
        trackUrl(unit);
        if (sig) currentCount++;

        // With 12 significant units followed by "，", pending is set; a following "好" commits the
        // line first. Punctuation whose break is allowed leaves pending unchanged, and any
        // significant unit clears it.
        if (currentCount >= MAX_UNITS_PER_LINE && isPunctuation(unit) && !isBreakAllowed(unit)) {
            pending = true;
            log("pendingPunctuationBreak set, line=[" + currentLine + "] count=" + currentCount);
        } else if (sig) {
            pending = false;
        }

        lastUnit = unit;
    }

    /**
     * Records the line both in the persistent list and in the per-call list whose size
     * appendFragment returns.
     */
    private void commitLine(List<String> newLines) {
        committedLines.add(currentLine.toString());
        newLines.add(currentLine.toString());
        currentLine.setLength(0);
        currentCount = 0;
        pending = false;
    }

    /**
     * Committed lines plus a non-empty current line, trailing empty lines removed (keeping one),
     * then only the last two. Committed ["A", ""] with an empty current line gives ["A"].
     */
    List<String> visibleLines() {
        List<String> display = new ArrayList<>(committedLines);
        if (currentLine.length() > 0) {
            display.add(currentLine.toString());
        }
        // 移除末尾空行，至少保留一行
        while (display.size() > 1 && display.get(display.size() - 1).isEmpty()) {
            display.remove(display.size() - 1);
        }
        if (display.size() > 2) {
            while (display.size() > 2) display.remove(0);
        }
        log("visibleLines: committed=" + committedLines + " current=[" + currentLine + "] result=" + display);
        return display;
    }

    /**
     * Keeps only the newest committed line, so with the current line at most two lines remain.
     */
    void truncateToLast() {
        if (committedLines.size() > 1) {
            truncated = true;
        }
        while (committedLines.size() > 1) {
            committedLines.remove(0);
        }
    }

    void reset() {
        committedLines.clear();
        currentLine.setLength(0);
        currentCount = 0;
        pending = false;
        inUrl = false;
        window.setLength(0);
        lastUnit = "";
    }

    static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F300 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || cp == 0x203C || cp == 0x2049
                || (cp >= 0x2B50 && cp <= 0x2B55);
    }

    private static boolean isSkinToneModifier(int cp) {
        return (cp >= 0x1F3FB && cp <= 0x1F3FF) || cp == 0xFE0F;
    }

    /**
     * Looks only at the unit's first code point. Letters, digits, other number categories and the
     * emoji ranges count; punctuation, symbols and spaces do not.
     */
    static boolean isSignificant(String s) {
        int cp = s.codePointAt(0);
        if (isEmojiCodePoint(cp)) return true;
        int t = Character.getType(cp);
        return t == Character.UPPERCASE_LETTER
                || t == Character.LOWERCASE_LETTER
                || t == Character.TITLECASE_LETTER
                || t == Character.OTHER_LETTER
                || t == Character.DECIMAL_DIGIT_NUMBER
                || t == Character.LETTER_NUMBER
                || t == Character.OTHER_NUMBER;
    }

    /**
     * Only single-char units from the fixed Chinese and ASCII list qualify.
     */
    static boolean isPunctuation(String s) {
        if (s.length() != 1) return false;
        switch (s.charAt(0)) {
            case '。': case '，': case '！': case '？': case '；': case '：':
            case ',': case '.': case '!': case '?': case ';': case ':': case '…':
                return true;
            default:
                return false;
        }
    }

    /**
     * Returning true stops punctuation from setting pending. That happens inside a URL, right
     * after a scheme such as "http:" (the window already holds the current unit), or for '.' after
     * a digit, as in "3.5".
     */
    private boolean isBreakAllowed(String unit) {
        if (inUrl) return true;
        if (unit.length() != 1) return false;
        char c = unit.charAt(0);
        String w = window.toString().toLowerCase();
        if (w.endsWith("http:") || w.endsWith("https:") || w.endsWith("ftp:")
                || w.endsWith("http:/") || w.endsWith("https:/") || w.endsWith("ftp:/")
                || w.endsWith("http://") || w.endsWith("https://") || w.endsWith("ftp://")) {
            return true;
        }
        if (c == '.') {
            // 点号前一单元以数字结尾时（如小数点）不视为句末标点
            return !lastUnit.isEmpty() && Character.isDigit(lastUnit.codePointAt(lastUnit.length() - 1));
        }
        return false;
    }

    private void trackUrl(String unit) {
        if (inUrl) {
            if (unit.length() == 1 && Character.isWhitespace(unit.charAt(0))) {
                inUrl = false;
            }
            return;
        }
        window.append(unit);
        if (window.length() > 16) {
            window.delete(0, window.length() - 16);
        }
        String w = window.toString().toLowerCase();
        if (w.endsWith("http://") || w.endsWith("https://")
                || w.endsWith("www.")) {
            inUrl = true;
            window.setLength(0);
        }
    }
}
