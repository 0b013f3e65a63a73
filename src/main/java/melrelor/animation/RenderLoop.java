package melrelor.animation;

/**
 * The listener an AnimatorSetPlayer builder takes (withListener).
 */
public abstract class RenderLoop extends AnimatorCallback {
}
