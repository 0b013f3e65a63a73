/*
 * Transform type for audio: RenderTransform specialized to AudioSource renders and Frame frames.
 */
package framework.render2;

import framework.frame.Frame;

public interface AudioTransform extends RenderTransform<AudioSource, Frame> {

}
