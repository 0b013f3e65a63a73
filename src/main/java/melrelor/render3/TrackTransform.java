/*
 * Transform type fixed to audio sources and media frames, used by audio tracks.
 */
package melrelor.render3;

import melrelor.media4.Frame;

public interface TrackTransform extends Transform<AudioSource, Frame> {
}
