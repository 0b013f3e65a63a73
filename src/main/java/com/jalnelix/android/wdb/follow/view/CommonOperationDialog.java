package com.jalnelix.android.wdb.follow.view;

import android.app.Activity;
import android.view.View;

/**
 * The comment lists' action sheet (copy, share, delete, report): the home's CommonOperationDialog
 * with actions written as perform(View) and opened on an activity.
 */
public class CommonOperationDialog extends com.jalnelix.android.wdb.homepage.view.CommonOperationDialog {

    public CommonOperationDialog() {
    }

    public CommonOperationDialog(String title) {
        super(title, null);
    }

    /**
     * An action of the sheet, named by its BottomSheetActionDef.
     */
    public interface OperationAction extends OnActionClickListener {

        void perform(View view);

        @Override
        default void onActionClick(View view) {
            perform(view);
        }
    }

    /** An action of the sheet written as onActionClick(View), as the feed's comment lists write it. */
    public interface ActionClickListener extends OnActionClickListener {
    }

    public void show(Activity activity) {
        if (activity != null) {
            showSafely(activity);
        }
    }
}
