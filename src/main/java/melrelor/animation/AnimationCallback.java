/*
 * Receives animation events, each tagged with an owner name, an event name and optional data.
 */
package melrelor.animation;

/**
 * 动画回调
 */
public interface AnimationCallback {
    void onEvent(String owner, String event, Object data);
}
