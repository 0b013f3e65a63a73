/*
 * Callbacks from EglSurfaceBase: prepare before the first draw, draw on each frame, release at
 * teardown.
 */
package melrelor.render2;

public interface RenderLifecycle {

    void prepare();

    void draw();

    void release();

}
