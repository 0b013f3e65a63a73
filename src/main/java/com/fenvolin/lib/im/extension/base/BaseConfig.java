/*
 * Declares the built-in message types. Each annotated constant ties a media type number, equal to
 * the constant's own value, to a row view proxy, a content class and an event class. The
 * system-tip constant has no annotation. Only the text type gets a show-type key, and the config
 * supplies no bulk items and the default image loader instance.
 */
package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.AbsExtensionConfig;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.MessageHandle;
import com.fenvolin.lib.im.image.BaseImageLoader;
import com.fenvolin.lib.im.image.DefaultImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseConfig extends AbsExtensionConfig {
    @MessageHandle(mediaType = 1, show = TextMsgItemViewProxy.class, content = TextMsgContent.class, event = TextMsgEvent.class)
    public static final int MESSAGE_TYPE_TEXT = 1;

    @MessageHandle(mediaType = 2, show = ImageMsgItemViewProxy.class, content = ImageMsgContent.class, event = ImageMsgEvent.class)
    public static final int MESSAGE_TYPE_IMAGE = 2;

    @MessageHandle(mediaType = 3, show = AudioMsgItemViewProxy.class, content = AudioMsgContent.class, event = AudioMsgEvent.class)
    public static final int MESSAGE_TYPE_AUDIO = 3;

    public static final int MESSAGE_TYPE_SYSTEMTIP = 0;

    @MessageHandle(mediaType = 7, show = BigFaceMsgItemViewProxy.class, content = BigFaceMsgContent.class, event = BigFaceMsgEvent.class)
    public static final int MESSAGE_TYPE_BIGFACE = 7;

    @MessageHandle(mediaType = 13, show = FileMsgItemViewProxy.class, content = FileMsgContent.class, event = FileMsgEvent.class)
    public static final int MESSAGE_TYPE_FILE = 13;

    @MessageHandle(mediaType = 12, show = ShortVideoMsgItemViewProxy.class, content = ShortVideoMsgContent.class, event = ShortVideoMsgEvent.class)
    public static final int MESSAGE_TYPE_SHORTVIDEO = 12;

    /**
     * Key mapped to the text type in getMsgShowTypeKeyMap.
     */
    public static final String MESSAGE_TYPE_TEXT_KEY = "type";

    @Override
    public Map<Integer, String> getMsgShowTypeKeyMap() {
        Map<Integer, String> hashMap = new HashMap<>();
        hashMap.put(MESSAGE_TYPE_TEXT, MESSAGE_TYPE_TEXT_KEY);
        return hashMap;
    }

    @Override
    public ArrayList<IMBulkItem> getBulkItemList() {
        // Callers receive null here, not an empty list.
        return null;
    }

    @Override
    public BaseImageLoader createImageLoader() {
        return DefaultImageLoader.getInstance();
    }
}
