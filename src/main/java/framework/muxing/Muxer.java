/*
 * Contract for a recorder that merges encoder outputs into one file at getPath(), reporting its
 * lifecycle through MuxerListener callbacks.
 */
package framework.muxing;

import framework.media.MediaEncoder;
import framework.media.Recorder;

public interface Muxer extends Recorder {
    interface MuxerListener{
        void onStart(Muxer muxer);
        void onProgress(Muxer muxer , long timeMs);
        void onError(Muxer muxer ,Exception e);
        void onComplete(Muxer muxer , String path , long timeMs);
        void onStop(Muxer muxer);
        void onCancel(Muxer muxer);
    }
    String getPath();
    void setListener(MuxerListener listener);
    void addSource(MediaEncoder mediaEncoder);
}
