package melrelor.ps;

/**
 * Told when an on/off state of the SKU dialog changes.
 */
public interface StateListener {
    void onStateChanged(boolean state);
}
