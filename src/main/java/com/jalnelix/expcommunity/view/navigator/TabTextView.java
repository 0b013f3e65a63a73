package com.jalnelix.expcommunity.view.navigator;

import android.content.Context;
import android.widget.TextView;

/**
 * One channel tab of {@link TabLinearLayout}: a text view that keeps the channel it stands for.
 */
public class TabTextView extends TextView {
    private int channelId;
    private String channelName;

    public TabTextView(Context context) {
        super(context);
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
