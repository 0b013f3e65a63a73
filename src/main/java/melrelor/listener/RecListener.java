package melrelor.listener;

/**
 * Listener the "more recommendations" module of the feed keeps for its owner.
 */
public interface RecListener {
}
