package com.jalnelix.android.lib.ut;

/**
 * Marks a page (activity or fragment) whose page views are tracked by the UT library like a
 * native page, e.g. container pages that render remote content.
 */
public interface PageTrackable {
    /** The page name the tracked page reports under. */
    String spm();
}
