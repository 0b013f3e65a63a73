/*
 * Base for full-screen preview pages. onCreate reads the PickerAsset from the "data" argument into
 * asset, and onCreateView inflates the subclass's getLayoutId. Alpha and loading calls go only to
 * a BigViewPreviewActivity host, while back, finish and the postponed transition go to any
 * FragmentActivity. newInstance builds a subclass by reflection, falls back to Empty, and attaches
 * the asset Bundle that onCreate needs.
 */
package com.jalnelix.android.lib.media.choose.ui;

import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.choose.data.PickerAsset;

import melrelor.preview.AlphaChangeable;
import melrelor.preview.PreviewPageActions;

public abstract class BigPreViewFragment extends Fragment implements PreviewPageActions, AlphaChangeable {

    /**
     * Set in onCreate from the "data" argument; subclasses read its URI when loading.
     */
    protected PickerAsset asset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments; without them getArguments() is null and this throws, while fragments
        // built by newInstance always have them.
        asset = getArguments().getParcelable("data");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        try {
            // With a null root the layout's own root layout_* attributes are not applied.
            view = inflater.inflate(getLayoutId(), null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any inflate failure, including an invalid id, becomes an AndroidRuntimeException;
            // the cause is only printed, not chained.
            throw new AndroidRuntimeException("layout id 不合法~");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract int getLayoutId();

    @Override
    public void startPostponedTransition() {
        // A detached fragment has nothing to start the transition on, so the call is a no-op.
        if (getActivity() == null) {
            return;
        }
        getActivity().supportStartPostponedEnterTransition();
    }

    @Override
    public void goBack() {
        FragmentActivity activity = getActivity();
        // Skipped when detached or when the activity is already destroyed.
        if (activity != null && !activity.isDestroyed()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void finishPage() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Override
    public void setPreviewAlpha(float alpha) {
        // Hosts other than BigViewPreviewActivity ignore alpha, showLoading2 and dismissLoading2.
        if (getActivity() instanceof BigViewPreviewActivity) {
            ((BigViewPreviewActivity) getActivity()).setAlpha(alpha);
        }
    }

    protected void showLoading2() {
        if (getActivity() instanceof BigViewPreviewActivity) {
            ((BigViewPreviewActivity) getActivity()).showLoading();
        }
    }

    protected void dismissLoading2() {
        if (getActivity() instanceof BigViewPreviewActivity) {
            ((BigViewPreviewActivity) getActivity()).dismissLoading();
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; when reflection fails the
     * page becomes Empty, and either way it gets the asset under "data".
     */
    public static <F extends BigPreViewFragment> BigPreViewFragment newInstance(Class<F> fragmentClass, PickerAsset asset) {
        BigPreViewFragment fragment = null;

        try {
            fragment = fragmentClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        if (fragment == null) {
            fragment = new Empty();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", asset);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Fallback page with a platform layout, so a failed construction still gives a usable fragment
     * that shows nothing of the asset.
     */
    public static class Empty extends BigPreViewFragment {

        @Override
        protected int getLayoutId() {
            return android.R.layout.test_list_item;
        }
    }
}
