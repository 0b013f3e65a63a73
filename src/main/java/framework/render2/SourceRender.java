/*
 * Names RenderTransform specialised to VideoTrackRender and Quad, adding no members.
 */
package framework.render2;

import framework.frame.Quad;

public interface SourceRender extends RenderTransform<VideoTrackRender, Quad> {
}
