/*
 * Binds Transform to VideoTrackRender tracks and Surface2 frames.
 */
package melrelor.render3;

import melrelor.media4.Surface2;

public interface VideoTransform extends melrelor.render3.Transform<VideoTrackRender, Surface2> { }
