package com.jalnelix.android.wdb.homepage.view.vote;

import android.view.View;

/**
 * Told when an option of a VoteView is tapped; selected is false when the tap takes back the
 * user's vote. Listeners answer under either name; true means the tap was handled.
 */
public abstract class VoteItemListener {

    public boolean onVoteClick(View view, int position, boolean selected) {
        return onItemClick(view, position, selected);
    }

    public boolean onItemClick(View view, int position, boolean selected) {
        return false;
    }
}
