package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A live room bottom dialog without a title: the subclass gives its content view.
 */
public abstract class LiveBaseBottomDialog extends BaseBottomDialog {

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return createContentView(inflater, container);
    }
}
