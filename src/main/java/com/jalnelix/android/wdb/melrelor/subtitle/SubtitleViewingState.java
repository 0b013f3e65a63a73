/*
 * Three independent subtitle viewing flags, combined through StateSet, an immutable EnumSet-backed
 * set whose with and without return changed copies.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

import java.util.EnumSet;
import java.util.Set;

/**
 * 字幕观看状态标记。
 */
public enum SubtitleViewingState {
    TERMINATED,
    CLEARED,
    SUPPRESSED;

    /** 不可变状态集合 — with/without 返回新实例。 */
    public static final class StateSet {
        /**
         * Only the private constructor sets this, and every factory passes it a fresh EnumSet, so
         * no other code holds the same set.
         */
        private final Set<SubtitleViewingState> states;

        private StateSet(Set<SubtitleViewingState> states) {
            this.states = states;
        }

        /**
         * Duplicates collapse, and calling with no arguments gives the same result as empty().
         */
        public static StateSet of(SubtitleViewingState... states) {
            Set<SubtitleViewingState> set = EnumSet.noneOf(SubtitleViewingState.class);
            for (SubtitleViewingState s : states) {
                set.add(s);
            }
            return new StateSet(set);
        }

        public static StateSet empty() {
            return new StateSet(EnumSet.noneOf(SubtitleViewingState.class));
        }

        /* 把 state 加入集合，返回新实例 */
        public StateSet with(SubtitleViewingState state) {
            // Because this copies, adding a state already present still returns a separate, equal
            // set.
            Set<SubtitleViewingState> copy = EnumSet.copyOf(states);
            copy.add(state);
            return new StateSet(copy);
        }

        public StateSet without(SubtitleViewingState state) {
            // An empty set is replaced by a fresh noneOf instead of being copied; removing an
            // absent state returns an equal new set.
            Set<SubtitleViewingState> copy = states.isEmpty() ?
                    EnumSet.noneOf(SubtitleViewingState.class) :
                    EnumSet.copyOf(states);
            copy.remove(state);
            return new StateSet(copy);
        }

        public boolean contains(SubtitleViewingState state) {
            return states.contains(state);
        }

        public boolean isTerminated() {
            return states.contains(TERMINATED);
        }

        public boolean isCleared() {
            return states.contains(CLEARED);
        }

        public boolean isSuppressed() {
            return states.contains(SUPPRESSED);
        }

        public boolean isEmpty() {
            return states.isEmpty();
        }
    }
}
