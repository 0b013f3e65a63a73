package channel;

import channel.api.IConnectListener;
import channel.api.ILogCallback;
import channel.api.IReportCallback;
import channel.api.IUserStatusCallback;

/**
 * Settings and callbacks of a live room session, handed to every channel.
 */
public class ChannelConfig {

    /** Tell the backend of each room entry, so it can kick the user's other sessions. */
    public boolean needKickOut;
    /** Send over the long link; when off, messages are sent over http. */
    public boolean mLinkChannelSwitch;

    private IReportCallback reportCallback;
    private ILogCallback logCallback;
    private IConnectListener connectListener;
    private IUserStatusCallback userStatusCallback;

    public ChannelConfig setReportCallback(IReportCallback reportCallback) {
        this.reportCallback = reportCallback;
        return this;
    }

    public ChannelConfig setLogCallback(ILogCallback logCallback) {
        this.logCallback = logCallback;
        return this;
    }

    public ChannelConfig setConnectListener(IConnectListener connectListener) {
        this.connectListener = connectListener;
        return this;
    }

    public ChannelConfig setUserStatusCallback(IUserStatusCallback userStatusCallback) {
        this.userStatusCallback = userStatusCallback;
        return this;
    }

    public IReportCallback getReportCallback() {
        return reportCallback;
    }

    public ILogCallback getLogCallback() {
        return logCallback;
    }

    public IConnectListener getConnectListener() {
        return connectListener;
    }

    public IUserStatusCallback getUserStatusCallback() {
        return userStatusCallback;
    }
}
