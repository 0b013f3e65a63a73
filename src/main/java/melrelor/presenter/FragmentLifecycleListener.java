package melrelor.presenter;

/**
 * A part of a shop page fragment that follows the fragment's lifecycle.
 */
public interface FragmentLifecycleListener {

    void onCreate();

    void onViewCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * After the fragment is detached, which follows onDestroy.
     */
    void destroyed();

    void onSaveState();
}
