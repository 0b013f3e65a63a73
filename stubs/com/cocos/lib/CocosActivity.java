// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Host activity of a game: with no native engine to load, the engine counts as initialized once
 * the activity is created, and the page is torn down before the activity is destroyed.
 */
public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosRuntimeEnvironment.init(this);
        onEngineInitialized();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CocosRuntimeEnvironment.onResume(this);
    }

    @Override
    protected void onPause() {
        CocosRuntimeEnvironment.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onBeforeCocosPageDestroy();
        CocosRuntimeEnvironment.destroy(this);
        super.onDestroy();
    }

    /**
     * The engine is ready and game scripts are about to run.
     */
    protected void onEngineInitialized() {
    }

    /**
     * The game page is about to be torn down.
     */
    protected void onBeforeCocosPageDestroy() {
    }
}
