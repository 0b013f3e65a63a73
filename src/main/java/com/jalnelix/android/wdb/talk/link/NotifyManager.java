/*
 * Receives raw bytes from the link's "space" channel, decodes them on a cached thread pool and
 * hands each parsed message to DownStreamProtocol.consumMessage. Parsing first maps the JSON onto
 * DownStreamProtocol, then builds the typed content object. For group_batch_notify, each inner
 * item becomes an entry in a DLinkBatchNotifyContent list. For any other type, the content string
 * is parsed into the class named by that ProtoType constant's ToMessageContent annotation.
 */
package com.jalnelix.android.wdb.talk.link;

import com.fenvolin.lib.link.api.ILinkDataListener;
import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkBatchNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DownStreamLinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.DownStreamProtocol;
import com.jalnelix.android.wdb.talk.link.protocol.LinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.ToMessageContent;
import com.jalnelix.android.wdb.talk.util.UserSession;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class NotifyManager implements ILinkDataListener {
    private Logger logger = UserSession.instance.getLogger();
    private static NotifyManager instance = new NotifyManager();
    /**
     * A cached pool may run several frames at once, so messages can be consumed out of arrival
     * order.
     */
    private ExecutorService executor = ShadowExecutors.newCachedThreadPool("\u200bcom.jalnelix.android.wdb.talk.link.NotifyManager");

    private NotifyManager() {

    }

    public static NotifyManager getInstance() {
        return instance;
    }


    @Override
    public void onData(byte[] data) {
        // Null or empty frames are dropped before any task is queued.
        if (data == null || data.length == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String s = new String(data);
                DownStreamProtocol downStreamProtocol = parseProtocol(s);
                if (downStreamProtocol == null) {
                    return;
                }
                logger.i("link notify : " + downStreamProtocol.toString());
                downStreamProtocol.consumMessage();
            }
        });
    }


    private DownStreamProtocol parseProtocol(String s) {
        JSONConverter converter = new FastjsonConverter();
        DownStreamProtocol downStreamProtocol = (DownStreamProtocol) converter.parseToObject(DownStreamProtocol.class, s);

        // A frame that does not parse, or one without a type, yields null and is not consumed.
        if (downStreamProtocol == null || downStreamProtocol.type == null) {
            return null;
        }
        DownStreamLinkMessageContent linkMessageContent;
        if (ProtoType.group_batch_notify.equals(downStreamProtocol.type)) {
            DLinkBatchNotifyContent batchNotifyContent = new DLinkBatchNotifyContent();
            linkMessageContent = batchNotifyContent;
            // Batch items reuse the DownStreamProtocol shape, and items whose content fails to
            // parse are skipped: a batch of 3 with one bad item keeps 2. A null or empty list
            // leaves contentList null.
            if (downStreamProtocol.contentList != null && !downStreamProtocol.contentList.isEmpty()) {
                batchNotifyContent.contentList = new ArrayList<DownStreamLinkMessageContent>();
                for (DownStreamProtocol item : downStreamProtocol.contentList) {
                    DownStreamLinkMessageContent content = parseContent(item.type, item.content);
                    if (content == null) {
                        continue;
                    }
                    batchNotifyContent.contentList.add(content);
                }
            }
        } else {
            linkMessageContent = parseContent(downStreamProtocol.type, downStreamProtocol.content);
        }

        downStreamProtocol.linkMessageContent = linkMessageContent;
        return downStreamProtocol;
    }

    // The content class for each type comes from the @ToMessageContent annotation on the enum constant
    private DownStreamLinkMessageContent parseContent(ProtoType type, String content) {
        JSONConverter converter = new FastjsonConverter();
        DownStreamLinkMessageContent linkMessageContent = null;
        try {
            // Reads the annotation from the enum constant's field, so constants without one, such
            // as msg_send, give null content.
            ToMessageContent annotation = type.getClass().getField(type.name()).getAnnotation(ToMessageContent.class);
            // The named class must be a LinkMessageContent, and the cast also requires
            // DownStreamLinkMessageContent. A failed cast, or a null parse result reaching
            // setProtoType, ends in the catch block and null is returned.
            if (annotation != null && LinkMessageContent.class.isAssignableFrom(annotation.getMessageDetail())) {
                linkMessageContent = (DownStreamLinkMessageContent) converter.parseToObject(annotation.getMessageDetail(), content);
                linkMessageContent.setProtoType(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkMessageContent;
    }
}
