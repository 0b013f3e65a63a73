package com.jalnelix.android.wdb.talk.notify;

import android.content.Intent;
import android.net.Uri;

/**
 * What an in-app message bar shows: title, text, picture and time (0 hides the time), whether it
 * is a chat message, the sound and vibration that come with it, and the page a tap opens.
 */
public class MessageBean {

    public String title;
    public String content;
    public String image;
    public long time;
    public boolean imMessage;
    public boolean showNotify;
    public boolean vibrator;
    public Uri sound;
    public Intent clickIntent;

    public static class Builder {
        private final MessageBean bean = new MessageBean();

        public Builder setTitle(String title) {
            bean.title = title;
            return this;
        }

        public Builder setContent(String content) {
            bean.content = content;
            return this;
        }

        public Builder setImage(String image) {
            bean.image = image;
            return this;
        }

        public Builder setTime(long time) {
            bean.time = time;
            return this;
        }

        public Builder isIMMessage(boolean imMessage) {
            bean.imMessage = imMessage;
            return this;
        }

        public Builder showNotify(boolean showNotify) {
            bean.showNotify = showNotify;
            return this;
        }

        public Builder vibrator(boolean vibrator) {
            bean.vibrator = vibrator;
            return this;
        }

        public Builder setSound(Uri sound) {
            bean.sound = sound;
            return this;
        }

        public Builder setClickBroad(Intent intent) {
            bean.clickIntent = intent;
            return this;
        }

        public MessageBean build() {
            return bean;
        }
    }
}
