package melrelor.linkdispatch;

import com.fenvolin.lib.link.message.LinkMessage;

/**
 * Takes a link message for sending.
 */
public interface MessageSink {

    void send(LinkMessage message);
}
