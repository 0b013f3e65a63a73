/*
 * Turns group chat messages that carry numbered comment text into subtitle display commands.
 * onMessage filters by viewing state, message type and group, parses the content into an id and a
 * text, then compares the id with the last one seen. Lower ids are counted as stale and dropped.
 * An equal id is a duplicate, a prefix extension or a replacement. A higher id starts a new
 * comment and counts skipped ids as missed. Accepted text goes to a SubtitleLayouter, which is cut
 * back to one committed line after each append, and updateCommand or emitCommand then builds a
 * SubtitleScrollCommand from its visible lines. Viewing state, the enabled flag and a stall timer
 * polled through checkStall decide whether that command shows text or hides it.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.math.BigInteger;
import java.util.List;

/** 字幕协调器：处理 WDMsg 消息并输出展示命令。 */
public final class SubtitleCoordinator {
    public interface LogSink {
        void log(String tag, String message);
    }

    /**
     * The default sink discards messages. The field is static, so setLogger changes logging for
     * every instance.
     */
    private static LogSink logger = new LogSink() {
        @Override
        public void log(String tag, String message) {}
    };

    public static void setLogger(LogSink sink) {
        logger = sink;
    }

    private static void log(String message) {
        logger.log("SubtitleCoordinator", message);
    }

    /**
     * Walks by code point so a surrogate pair is tested as one character. Returns true for an
     * empty string and for one made only of whitespace or space characters.
     */
    static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }

    public static final class CommentItem {
        public final BigInteger id;
        public final String text;

        public CommentItem(BigInteger id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Equality and hash use only the sequence number, so two getVersion calls with no update in
     * between compare equal.
     */
    public static final class SequenceVersion {
        private final long sequence;

        private SequenceVersion(long sequence) {
            this.sequence = sequence;
        }

        public long getSequence() {
            return sequence;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SequenceVersion && ((SequenceVersion) o).sequence == sequence;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(sequence);
        }

        @Override
        public String toString() {
            return "v" + sequence;
        }
    }

    public interface TextMeasurer { float measure(String text); }

    public interface CommentParser {
        CommentItem parse(String rawContent);
    }

    /**
     * Expects a JSON object with "commentsId" and a string "commentsIdText". Any parse error,
     * wrong type, non-digit id or blank text yields null instead of throwing.
     * {"commentsId":42,"commentsIdText":"hi"} gives id 42.
     */
    public static final class JsonCommentParser implements CommentParser {
        @Override
        public CommentItem parse(String rawContent) {
            if (rawContent == null) return null;
            try {
                JSONObject json = JSON.parseObject(rawContent);
                if (json == null) return null;
                Object idRaw = json.get("commentsId");
                Object textRaw = json.get("commentsIdText");
                if (idRaw == null || !(textRaw instanceof String)) return null;
                String idText = idRaw.toString();
                // matches() tests the whole string, so ids such as -1 or 1.5 are rejected, and new
                // BigInteger below cannot fail.
                if (!idText.matches("[0-9]+")) return null;
                String text = (String) textRaw;
                if (isBlank(text)) return null;
                return new CommentItem(new BigInteger(idText), text);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
    }

    public static final long STALL_TIMEOUT_MS = 5_000;

    private final String groupId;
    private final CommentParser parser;
    private final SubtitleLayouter layouter;
    private final SubtitleClock clock;

    /**
     * Id of the comment currently shown. It is null until the first accepted message.
     */
    private BigInteger lastSequenceId;
    private String lastText;
    /**
     * Bumped on each accepted new, prefix or replace update, and stamped into each command and
     * version.
     */
    private long sequence;
    /**
     * Clock time of the last accepted update. null keeps shouldDisplay false and checkStall
     * inactive.
     */
    private Long lastArrivalMillis;
    private boolean stalled;
    private SubtitleViewingState.StateSet viewingState = SubtitleViewingState.StateSet.empty();
    /**
     * Layouter state taken just before the current comment's first text was appended. replaceText
     * restores it to redraw the comment. It is null while cleared or disabled, and then prefix and
     * replace updates skip layout.
     */
    private SubtitleLayouter.LayouterState snapshot;
    /**
     * Visible line count of the last command built; updateCommand uses it to detect a no-op.
     */
    private int lastLineCount;
    private boolean enabled = true;
    /**
     * Set to null when updateCommand finds nothing changed, while pendingCommand keeps the last
     * command actually built.
     */
    private SubtitleScrollCommand currentCommand;
    private SubtitleScrollCommand pendingCommand;

    private int receivedCount;
    private int missedCount;
    private int prefixUpdates;
    private int replaceUpdates;
    private int duplicateCount;
    private int staleCount;
    private StatsListener statsListener;

    public interface StatsListener {
        void onSequenceStats(int received, int missed, int prefix, int replace, int duplicate, int stale);
    }

    /**
     * Pushes the current counters at once, so a new listener starts in sync.
     */
    public void setStatsListener(StatsListener listener) {
        this.statsListener = listener;
        notifyStats();
    }

    private void notifyStats() {
        if (statsListener != null) {
            statsListener.onSequenceStats(receivedCount, missedCount,
                    prefixUpdates, replaceUpdates, duplicateCount, staleCount);
        }
    }

    public SubtitleCoordinator(String groupId, CommentParser parser,
                               TextMeasurer measurer, float maxWidth,
                               SubtitleClock clock) {
        this.groupId = groupId;
        this.parser = parser;
        this.layouter = new SubtitleLayouter(measurer::measure, maxWidth);
        this.clock = clock;
    }

    public SubtitleCoordinator(String groupId, TextMeasurer measurer,
                               float maxWidth, SubtitleClock clock) {
        this(groupId, new JsonCommentParser(), measurer, maxWidth, clock);
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Disabling wipes layout, snapshot, stall flag and arrival time, so after re-enabling nothing
     * shows until the next message. Both directions refresh, which yields HIDE while disabled.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (!enabled) {
            layouter.reset();
            snapshot = null;
            stalled = false;
            lastArrivalMillis = null;
        }
        refresh();
    }

    /**
     * Adds the state to the set. TERMINATED and CLEARED also drop the layout and snapshot.
     */
    public void onViewingStateChanged(SubtitleViewingState state) {
        this.viewingState = viewingState.with(state);
        if (state == SubtitleViewingState.TERMINATED) {
            layouter.reset();
            snapshot = null;
            stalled = false;
        } else if (state == SubtitleViewingState.CLEARED) {
            layouter.reset();
            snapshot = null;
            stalled = false;
        }
        refresh();
    }

    public void updateViewingState(SubtitleViewingState state) {
        viewingState = viewingState.without(state);
        // Passing 1 instead of 0 skips the no-op branch, so a command is always built after a
        // state is removed.
        updateCommand(1);
    }

    public SubtitleViewingState.StateSet getViewingState() {
        return viewingState;
    }

    public void onMessage(WDMsg message) {
        if (viewingState.isTerminated()) return;
        if (message == null || message.getType() != 208) return;
        if (groupId == null || !groupId.equals(message.getGroupid())) return;

        CommentItem item;
        try {
            // Parsers supplied by callers may throw. The message is then dropped without touching
            // any counters.
            item = parser.parse(message.getContent());
        } catch (RuntimeException ignored) {
            return;
        }
        if (item == null) return;

        // With last id 5 and last text "hello": id 4 is stale; id 5 "hello" is a duplicate; id 5
        // "hello wo" is a prefix update that appends " wo"; id 5 "hi" is a replacement. Stale
        // messages are not counted as received.
        if (lastSequenceId != null) {
            int cmp = item.id.compareTo(lastSequenceId);
            if (cmp < 0) {
                staleCount++;
                notifyStats();
                return;
            }
            if (cmp == 0) {
                receivedCount++;
                if (item.text.equals(lastText)) {
                    duplicateCount++;
                    notifyStats();
                    return;
                } else if (item.text.startsWith(lastText)) {
                    prefixUpdates++;
                    notifyStats();
                    appendDelta(item.text);
                    return;
                } else {
                    replaceUpdates++;
                    notifyStats();
                    replaceText(item.text);
                    return;
                }
            }
            // Ids skipped between the two comments: id 8 after 5 gives 8 - 5 - 1 = 2 missed. Here
            // cmp > 0, so the gap is never negative.
            BigInteger gap = item.id.subtract(lastSequenceId).subtract(BigInteger.ONE);
            if (gap.signum() > 0) {
                missedCount += gap.intValue();
            }
        }
        receivedCount++;
        notifyStats();
        lastSequenceId = item.id;
        lastText = item.text;
        sequence += 1;
        lastArrivalMillis = clock.nowMillis();

        // Id, text and counters still advance while cleared or disabled. The snapshot is dropped,
        // so later updates to this id leave the layouter alone.
        if (viewingState.isCleared() || !enabled) {
            snapshot = null;
            return;
        }

        // The snapshot is taken before appending so a replacement can rebuild from here. After a
        // stall, emitCommand forces a fresh DIRECT command rather than letting updateCommand skip
        // it as a no-op.
        boolean wasStalled = stalled;
        snapshot = layouter.snapshot();
        int newLines = layouter.appendFragment(item.text);
        layouter.truncateToLast();
        stalled = false;
        if (wasStalled) {
            emitCommand();
        } else {
            updateCommand(newLines);
        }
    }

    private void appendDelta(String text) {
        // Only the new tail goes to the layouter: "hello" to "hello wo" appends " wo". The
        // startsWith check in onMessage guarantees the old text is a prefix.
        String delta = text.substring(lastText.length());
        lastText = text;
        sequence += 1;
        lastArrivalMillis = clock.nowMillis();

        if (viewingState.isCleared() || !enabled) return;
        // A null snapshot means the first text of this id was never laid out, so neither a delta
        // nor a rebuild has a base.
        if (snapshot == null) return;

        boolean wasStalled = stalled;
        int newLines = layouter.appendFragment(delta);
        layouter.truncateToLast();
        stalled = false;
        if (wasStalled) {
            emitCommand();
        } else {
            updateCommand(newLines);
        }
    }

    private void replaceText(String text) {
        lastText = text;
        sequence += 1;
        lastArrivalMillis = clock.nowMillis();

        if (viewingState.isCleared() || !enabled) return;
        if (snapshot == null) return;

        // Rewinds to the state before this comment and lays out the whole new text. emitCommand
        // then gives DIRECT or HIDE, never SCROLL_UP.
        layouter.restore(snapshot);
        layouter.appendFragment(text);
        layouter.truncateToLast();
        stalled = false;
        emitCommand();
    }

    /**
     * Always builds a command, unlike updateCommand, and clears the truncated flag so the lines
     * already dropped don't trigger a later SCROLL_UP.
     */
    private void emitCommand() {
        List<String> lines = layouter.visibleLines();
        String text = getText();
        SubtitleScrollCommand.Type type = shouldDisplay()
                ? SubtitleScrollCommand.Type.DIRECT
                : SubtitleScrollCommand.Type.HIDE;
        currentCommand = new SubtitleScrollCommand(type, text, sequence);
        pendingCommand = currentCommand;
        lastLineCount = lines.size();
        layouter.clearTruncated();
    }

    public SubtitleScrollCommand getCommand() { return currentCommand; }

    public SubtitleScrollCommand getPendingCommand() { return pendingCommand; }

    public long getSequence() { return sequence; }

    private void refresh() {
        updateCommand(0);
    }

    /**
     * Picks HIDE when nothing may show; returns no command when no line was committed, something
     * was already shown and nothing was dropped; SCROLL_UP when truncateToLast dropped lines;
     * otherwise DIRECT. For a first message that fits one line, newLines 0 and lastLineCount 0
     * give DIRECT.
     */
    private void updateCommand(int newLines) {
        List<String> lines = layouter.visibleLines();
        String text = getText();
        SubtitleScrollCommand.Type type;

        if (!shouldDisplay()) {
            type = SubtitleScrollCommand.Type.HIDE;
        } else if (newLines == 0 && lastLineCount > 0 && !layouter.isTruncated()) {
            currentCommand = null;
            return;
        } else if (layouter.isTruncated()) {
            type = SubtitleScrollCommand.Type.SCROLL_UP;
        } else {
            type = SubtitleScrollCommand.Type.DIRECT;
        }
        currentCommand = new SubtitleScrollCommand(type, text, sequence);
        pendingCommand = currentCommand;
        lastLineCount = lines.size();
        layouter.clearTruncated();
    }

    /**
     * Joins at most two visible lines with '\n', or returns "" when nothing may show.
     */
    public String getText() {
        if (!shouldDisplay()) return "";
        List<String> lines = layouter.visibleLines();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(lines.get(i));
        }
        String result = sb.toString();
        log("getText: lines=" + lines + " result=[" + result.replace("\n", "\\n") + "]");
        return result;
    }

    /**
     * Terminated, cleared, disabled, suppressed, stalled or never having received text each hide
     * the subtitle.
     */
    public boolean shouldDisplay() {
        if (viewingState.isTerminated() || viewingState.isCleared() || !enabled) return false;
        if (viewingState.isSuppressed()) return false;
        if (stalled) return false;
        if (lastArrivalMillis == null) return false;
        return true;
    }

    /**
     * Meant to be polled. It returns true only on the transition into stall, at 5000 ms or more
     * since the last arrival: arrival 10000 and now 15000 stalls. The next accepted update clears
     * the flag.
     */
    public boolean checkStall() {
        if (stalled || lastArrivalMillis == null) return false;
        if (viewingState.isTerminated() || viewingState.isCleared() || !enabled) return false;
        if (clock.nowMillis() - lastArrivalMillis >= STALL_TIMEOUT_MS) {
            stalled = true;
            refresh();
            return true;
        }
        return false;
    }

    public SequenceVersion getVersion() {
        return new SequenceVersion(sequence);
    }

    public boolean isStalled() { return stalled; }

    public BigInteger getLastSequenceId() { return lastSequenceId; }
}
