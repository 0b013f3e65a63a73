package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The Getui channel: pass-through payloads reach GeTuiIntentService, its client id is the token.
 * Getui keeps one tag set per install, so deleting tags sets the remaining ones again.
 */
public class GetuiPushChannel implements IPushChannel {

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_PAYLOAD;
    }

    @Override
    public void open(Context context) {
        PushManager.getInstance().initialize(context);
        PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);
        PushHelper.setPushChannelSupport(context, getPushType(), true);
    }

    @Override
    public void close(Context context) {
        PushManager.getInstance().turnOffPush(context);
        PushHelper.setPushChannelSupport(context, getPushType(), false);
    }

    @Override
    public void setTags(Context context, List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        Tag[] array = new Tag[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = new Tag();
            tag.setName(tags.get(i));
            array[i] = tag;
        }
        PushManager.getInstance().setTag(context, array, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void deleteTags(Context context, List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        List<String> remaining = new ArrayList<>(PushManager.getInstance().getTags(context));
        if (remaining.removeAll(tags) && !remaining.isEmpty()) {
            setTags(context, remaining);
        }
    }
}
