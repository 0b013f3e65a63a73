package com.fenvolin.qualator.buyer.fragment.base;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.request.RequestHandler;

/**
 * Base of the fragments that send requests: a request built with a message of {@link #handler}
 * reports back to handleResult or handleLoginError, by the message's what, while the fragment is
 * resumed; results that come while it is paused wait for the next resume.
 */
public abstract class BaseFragment extends Fragment {

    protected final Handler handler = new FragmentRequestHandler();

    @Override
    public void onResume() {
        super.onResume();
        ((FragmentRequestHandler) handler).bindTarget(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FragmentRequestHandler) handler).unbindTarget();
    }

    protected void handleResult(int requestCode, Object result) {
    }

    protected void handleLoginError(int requestCode, NetError error) {
    }

    private static final class FragmentRequestHandler extends RequestHandler<BaseFragment> {
        @Override
        protected void onSuccess(int what, Object result) {
            super.onSuccess(what, result);
            BaseFragment target = getTarget();
            if (target != null && target.getActivity() != null && !target.isDetached()) {
                target.handleResult(what, result);
            }
        }

        @Override
        protected void onFail(int what, NetError error) {
            super.onFail(what, error);
            BaseFragment target = getTarget();
            if (target != null && target.getActivity() != null && !target.isDetached()) {
                target.handleLoginError(what, error);
            }
        }
    }
}
