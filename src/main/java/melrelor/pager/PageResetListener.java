package melrelor.pager;

/**
 * A pager page that goes back to its initial state (scale, position) when it is left.
 */
public interface PageResetListener {
    void resetPage();
}
