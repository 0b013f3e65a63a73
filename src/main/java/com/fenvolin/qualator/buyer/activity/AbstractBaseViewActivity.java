package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.jalnelix.android.wdb.shop.activity.FullTitleBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each activity lifecycle callback to the presenters that a subclass adds in
 * showMenuPopup. Calls go in list order, null entries are skipped, and super always runs before
 * the presenters.
 */
public abstract class AbstractBaseViewActivity extends FullTitleBarActivity {

    private List<BasePresenter> lifecycleListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass must fill the list here. Presenters added later miss init and onCreate but
        // still get every later callback.
        showMenuPopup(lifecycleListeners);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    // init always runs right before onCreate, once per activity creation.
                    listener.init();
                    listener.onCreate();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onRestart();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Presenters get onDestroy after the activity's own teardown has already run.
        super.onDestroy();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDetachedFromWindow();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    // Presenters are only told that a save happened. They get no Bundle, so they
                    // cannot write into outState.
                    listener.onSaveInstanceState();
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (lifecycleListeners != null) {
            for (BasePresenter listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onRestoreInstanceState();
                }
            }
        }
    }


    /**
     * Called once from onCreate with the empty list. Add presenters in the order they should
     * receive callbacks.
     */
    protected abstract void showMenuPopup(List<BasePresenter> lifecycleListeners);

    public View getRelateView() {
        return getContentView();
    }
}
