/*
 * Pairs incoming gift messages with locally recorded echo entries. match ignores non-gift messages
 * and treats messages from other senders as remote appends. For the owner's own messages it
 * removes and returns the first entry with the same gift id and sender that is still inside the
 * time window, and that entry is merged with the message. Own messages with no match are appended
 * with the flag set to true. Entries stay in the list until they are matched, and
 * getExpiredEntries only reports old entries without removing them.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** 操作者礼物回声合并逻辑。 */
public class EchoTracker {

    private final String ownerId;
    private final long windowMs;
    private final List<EchoEntry> entries = new ArrayList<>();

    public EchoTracker(String ownerId, long windowMs) {
        // A null owner is stored as an empty string, so it never equals a null sender id.
        this.ownerId = ownerId != null ? ownerId : "";
        this.windowMs = windowMs;
    }

    public void addEntry(EchoEntry entry) {
        if (entry != null) {
            entries.add(entry);
        }
    }

    public PurpleVGiftEchoResult match(PurpleVGiftMessage msg, long now) {
        if (msg == null || !PurpleVGiftMessage.isVGiftMessageType(msg.getType())) {
            return PurpleVGiftEchoResult.ignored();
        }
        if (!equalsNullSafe(ownerId, msg.getFromUserId())) {
            return PurpleVGiftEchoResult.appendRemote(msg, false);
        }
        EchoEntry matched = takeMatch(msg, now);
        if (matched != null) {
            return PurpleVGiftEchoResult.mergedLocal(msg, matched);
        }
        return PurpleVGiftEchoResult.appendRemote(msg, true);
    }

    public List<EchoEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public List<EchoEntry> getExpiredEntries(long now) {
        List<EchoEntry> expired = new ArrayList<>();
        for (EchoEntry entry : entries) {
            // This test is strictly greater than the window, the exact complement of the inclusive
            // test in takeMatch.
            if ((now - entry.getTimestamp()) > windowMs) {
                expired.add(entry);
            }
        }
        return expired;
    }

    private EchoEntry takeMatch(PurpleVGiftMessage msg, long now) {
        Iterator<EchoEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            EchoEntry entry = iterator.next();
            // The window is inclusive: with windowMs 3000, an entry stamped at 1000 still matches
            // at now 4000 but not at 4001. Only the first match is removed, so duplicate entries
            // are used up one per message.
            if (matches(entry, msg) && (now - entry.getTimestamp()) <= windowMs) {
                iterator.remove();
                return entry;
            }
        }
        return null;
    }

    private boolean matches(EchoEntry entry, PurpleVGiftMessage msg) {
        return equalsNullSafe(entry.getGiftId(), msg.getGiftId())
                && equalsNullSafe(entry.getFromUserId(), msg.getFromUserId());
    }

    private boolean equalsNullSafe(String left, String right) {
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }
}
