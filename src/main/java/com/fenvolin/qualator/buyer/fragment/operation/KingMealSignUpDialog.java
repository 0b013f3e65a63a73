/*
 * Sign-up dialog that collects a name and phone number and hands the work to a SignUpPresenter.
 * The dialog is sized from the screen width and shows a loading dialog while the presenter reports
 * progress. It tells the presenter when it is dismissed or when the sign-up should be cancelled.
 * The presenter reaches the hosting screen through getOperationCallback, which works only when the
 * activity implements KingMealView.
 */
package com.fenvolin.qualator.buyer.fragment.operation;

import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.operation.KingMealView;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.base.MvpDialogFragment;
import com.fenvolin.qualator.buyer.mvp.base.Presenter;
import com.fenvolin.qualator.buyer.mvp.presenter.SignUpPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class KingMealSignUpDialog extends MvpDialogFragment implements SignUpPresenter.SignUpView {
    private Button cancelButton;
    private Button confirmButton;
    private LoadingDialog progressDialog;

    private EditText nameEditText;
    private EditText phoneEditText;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * A subclass can override this to supply a different SignUpPresenter.
     */
    protected SignUpPresenter newPresenter() {
        return new SignUpPresenter("", "");
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's XML layout params are not applied;
        // createLayoutParams supplies the size instead.
        View view = inflater.inflate(R.layout.wdb_free_food_taste_sign_up_dialog, null, false);
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    protected int getThemeResId() {
        return R.style.FreeFoodTasteSignUpDialog;
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Screen width minus the padding on both sides: a 1080 px screen with 48 px padding gives
        // a 984 px wide dialog, and the height follows the content.
        int width = AppUtil.getScreenWidth(getActivity()) - 2 * getResources().getDimensionPixelSize(R.dimen.wdb_free_food_taste_sign_up_dialog_padding);
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps a loading dialog from staying on screen after the fragment stops.
        hideLoading();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The super call detaches the presenter's view before onDialogDismiss runs.
        super.onDismiss(dialog);
        if(getPresenter() != null) {
            ((SignUpPresenter)getPresenter()).onDialogDismiss();
        }
    }

    private void bindViews(View v) {
        cancelButton = v.findViewById(R.id.wdb_cancel_sign_up);
        confirmButton = v.findViewById(R.id.wdb_confirm_sign_up);
        nameEditText = v.findViewById(R.id.wdb_free_food_taste_sign_up_name);
        phoneEditText = v.findViewById(R.id.wdb_free_food_taste_sign_up_phone);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new CancelSignUpClickListener(this));
        confirmButton.setOnClickListener(new ConfirmSignUpClickListener(this));
    }

    @Override
    public String getName() {
        return nameEditText.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneEditText.getText().toString();
    }

    @Override
    public void showLoading() {
        if(getActivity() != null) {
            // Each call makes a new loading dialog and the field keeps only the latest, which is
            // the one hideLoading dismisses; nothing is shown once the fragment has lost its
            // activity.
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.showMessage(getString(R.string.wdb_free_food_sign_up_processing));
            progressDialog.setOnCancelListener(new LoadingCancelListener(this));
        }
    }

    @Override
    public void hideLoading() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void closeDialog() {
        if(getActivity() != null && isAdded()) {
            // Allowing state loss lets the dialog close even after state was saved, and executing
            // pending transactions makes the removal happen now rather than later.
            dismissAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /** The page's sign-up progress was cancelled: the running sign-up's answer no longer counts. */
    public void cancel() {
        if (getPresenter() != null) {
            ((SignUpPresenter) getPresenter()).cancelRequest();
        }
    }

    @Override
    public KingMealView getOperationCallback() {
        // Returns null when the host does not implement KingMealView, so callers must check.
        FragmentActivity activity = getActivity();
        if (activity instanceof KingMealView) {
            return (KingMealView)activity;
        } else {
            return null;
        }
    }
}
