package melrelor.animation;

/**
 * A listener of AnimatorSetPlayer runs; override the events needed.
 */
public abstract class AnimatorSetListener extends RenderLoop {
}
