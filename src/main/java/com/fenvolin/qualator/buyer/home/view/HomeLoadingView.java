/*
 * Shows the pull-to-refresh loading image in the app bar and animates it through the refresh
 * states of RefreshAppBarLayout. onRefreshStateChanged maps each layout state to show,
 * startLoading, finishLoading or hide. Those methods slide and fade the image and keep
 * loadingState, a local copy of the state that uses the layout's constants. The guards on
 * loadingState make repeated callbacks harmless. Animator end callbacks then move that state on:
 * the end of the slide-in promotes TO_START to START, and the end of the slide-out in FINISH calls
 * reset, which returns to NONE. Every constructor runs init, so the views and the loading
 * animation exist before any callback.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.LoadingAnimListener;

public class HomeLoadingView extends FrameLayout implements RefreshAppBarLayout.RefreshStateListener {
    /**
     * Created in init and bound to loadingImage.
     */
    private ILoadingAnimation loadingAnim;

    private ImageView loadingImage;
    /**
     * Same view as loadingImage; it is the view that is moved, faded and shown or hidden.
     */
    private View loadingView;
    /**
     * Starts at 0, which equals RefreshAppBarLayout.LOADING_STATE_NONE.
     */
    private int loadingState;

    public HomeLoadingView(Context context) {
        super(context);
        init(null, 0);
    }

    public HomeLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public HomeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    /**
     * While idle, reset runs again after every measure so the hidden offset always equals the
     * latest measured height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (loadingState == 0) {
            reset();
        }
    }

    protected void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_loading_header, this);
        loadingImage = (ImageView) findViewById(R.id.loading_view);
        loadingView = loadingImage;
        loadingAnim = new DefaultLoadingAnimation(getContext());
        loadingAnim.addListener(new LoadingListener());
        loadingAnim.bind(loadingImage);
    }

    /**
     * Puts the image one measured height above its resting place, fully transparent and invisible,
     * resets the loading animation and records NONE. Before the first measure that height is 0.
     */
    public void reset() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.setTranslationY(-loadingView.getMeasuredHeight());
        loadingView.setAlpha(0f);
        loadingAnim.reset();
        setState(RefreshAppBarLayout.LOADING_STATE_NONE);
    }

    //先加载到loading_start的状态
    private void show() {
        if (loadingState != RefreshAppBarLayout.LOADING_STATE_START && loadingState != RefreshAppBarLayout.LOADING_STATE_TO_START) {
            loadingView.setVisibility(VISIBLE);
            // Clears the listener left by an earlier slide-out before showListener is attached for
            // this slide-in.
            loadingView.animate().setListener(null);
            loadingView.animate().translationY(0f).alpha(1f).setListener(showListener).start();
            // START from the layout can arrive without a prior TO_START (for example via
            // setRefreshing), so this path starts from NONE or FINISH as well.
            setState(RefreshAppBarLayout.LOADING_STATE_TO_START);
        }
    }

    //执行开始动画
    private void startLoading() {
        loadingAnim.start();
    }

    //加载完成，执行loading_finish动画
    private void finishLoading() {
        loadingAnim.end();

        if (loadingState != RefreshAppBarLayout.LOADING_STATE_FINISH && loadingState != RefreshAppBarLayout.LOADING_STATE_NONE) {
            setState(RefreshAppBarLayout.LOADING_STATE_FINISH);
            loadingView.animate().setListener(null);
            loadingView.animate().translationY(-loadingView.getHeight()).alpha(0f).setListener(hideListener).start();
        }
    }

    /**
     * Same slide-out as finishLoading without stopping the loading animation. It is used when the
     * layout returns to NONE or moves to TO_FINISH, and the local state becomes FINISH in both
     * cases.
     */
    private void hide() {
        if (loadingState != RefreshAppBarLayout.LOADING_STATE_NONE && loadingState != RefreshAppBarLayout.LOADING_STATE_FINISH) {
            setState(RefreshAppBarLayout.LOADING_STATE_FINISH);
            loadingView.animate().setListener(null);
            loadingView.animate().translationY(-loadingView.getHeight()).alpha(0f).setListener(hideListener).start();
        }
    }

    @Override
    public void onRefreshStateChanged(RefreshAppBarLayout refreshAppBarLayout, int oldState, int newState) {
        switch (newState) {
            case RefreshAppBarLayout.LOADING_STATE_TO_START://即将开始加载，执行显示动画
                show();
                break;
            case RefreshAppBarLayout.LOADING_STATE_START://开始执行loading动画
                show();
                startLoading();
                break;
            case RefreshAppBarLayout.LOADING_STATE_FINISH://执行整体的消失动画
                finishLoading();
                break;
            case RefreshAppBarLayout.LOADING_STATE_NONE://重置
                hide();
                break;
            case RefreshAppBarLayout.LOADING_STATE_TO_FINISH://即将消失，执行隐藏动画
                hide();
                break;
        }
    }

    /**
     * Visibility follows the state: NONE hides the image and every other state shows it. Setting
     * the same state again changes nothing.
     */
    private void setState(int state) {
        if (loadingState != state) {
            loadingState = state;
            if (state == RefreshAppBarLayout.LOADING_STATE_NONE) {
                loadingView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Promotes only if no hide or finish changed the state during the slide-in.
            if (loadingState == RefreshAppBarLayout.LOADING_STATE_TO_START) {
                setState(RefreshAppBarLayout.LOADING_STATE_START);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Resets only if the state is still FINISH when the slide-out ends; a show started
            // meanwhile has set TO_START, so the view is left showing.
            if (loadingState == RefreshAppBarLayout.LOADING_STATE_FINISH) {
                reset();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private class LoadingListener implements LoadingAnimListener {
        @Override
        public void onAnimStart(ILoadingAnimation iLoadingAnimation) {

        }

        @Override
        public void onAnimEnd(ILoadingAnimation iLoadingAnimation) {
            if (loadingState == RefreshAppBarLayout.LOADING_STATE_FINISH) {
                loadingView.animate().setListener(null);
                loadingView.animate().translationY(-loadingView.getHeight()).alpha(0f).setListener(hideListener).start();
            }
        }
    }
}
