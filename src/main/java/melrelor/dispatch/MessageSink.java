package melrelor.dispatch;

import com.fenvolin.lib.link.message.LinkMessage;

/**
 * Takes a message that came in over the link, for the app process.
 */
public interface MessageSink {

    void dispatch(LinkMessage message);
}
