/*
 * Audio track base that fixes its type to audio and adds volume and media format access.
 */
package melrelor.render3;

import android.media.MediaFormat;

import melrelor.media4.Frame;

public abstract class AudioRender extends BaseTrack<AudioSource, Frame, TrackTransform> {
    public AudioRender() {
        super(MediaTrack.TYPE_AUDIO);
    }

    public abstract void setVolume(float volume);// 提供设置音量的方法

    public abstract MediaFormat getMediaFormat();// 获取音轨的媒体格式
}
