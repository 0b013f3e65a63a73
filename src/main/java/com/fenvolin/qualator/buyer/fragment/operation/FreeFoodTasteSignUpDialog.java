/*
 * Dialog fragment that collects a name and a phone number for a free tasting sign-up.
 * addPresenters creates the FreeTasteSignUpPresenter, and onCreate hands it the fragment arguments
 * right after super.onCreate, so addPresenters must have run by then. onCreateDialog inflates the
 * layout, wires the two buttons to listener classes and sizes the dialog to the screen width less
 * a margin on each side. The presenter reads the input through getName and getPhone, drives
 * showLoading, hideLoading and submitSignUp, and finds its host through the activity. Dismissing
 * the dialog cancels the pending request, and stopping hides the loading dialog.
 */
package com.fenvolin.qualator.buyer.fragment.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseDialogFragment;
import com.fenvolin.qualator.buyer.presenter.operation.FreeTasteSignUpHost;
import com.fenvolin.qualator.buyer.presenter.operation.FreeTasteSignUpPresenter;
import com.fenvolin.qualator.buyer.presenter.operation.FreeTasteSignUpView;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.List;

public class FreeFoodTasteSignUpDialog extends AbstractBaseDialogFragment implements FreeTasteSignUpView {

    private Button nameButton;
    private Button submitButton;
    private EditText nameEditText;
    private EditText phoneEditText;
    /**
     * Package-private and created in addPresenters; onCreate dereferences it.
     */
    FreeTasteSignUpPresenter signUpPresenter;

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signUpPresenter.readArguments(getArguments());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a loading dialog from staying on screen after this fragment has stopped.
        hideLoading();
    }

    @Override
    protected void addPresenters(List presenters) {
        signUpPresenter = new FreeTasteSignUpPresenter();
        signUpPresenter.attachView(this);
        presenters.add(signUpPresenter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the layout params come from setContentView below.
        View dialogView = inflater.inflate(2130903200, null, false);
        bindViews(dialogView);
        bindClickListeners();
        Dialog dialog = new Dialog(getActivity(), 2131427381);
        // Screen width minus twice the margin dimension; for example, a 1080 px screen with a 40
        // px margin gives a 1000 px wide dialog.
        int width = AppUtil.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(2131099714) * 2;
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams
                (width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers a dismiss that happens before addPresenters has set the presenter.
        if (signUpPresenter != null) {
            signUpPresenter.cancelRequest();
        }
    }

    private void bindViews(View view) {
        nameButton = view.findViewById(R.id.free_taste_sign_up_name_btn);
        submitButton = view.findViewById(R.id.free_taste_sign_up_submit);
        nameEditText = view.findViewById(R.id.free_taste_sign_up_name);
        phoneEditText = view.findViewById(R.id.free_taste_sign_up_phone);
    }

    private void bindClickListeners() {
        nameButton.setOnClickListener(new NameButtonClickListener(this));
        submitButton.setOnClickListener(new SubmitButtonClickListener(this));
    }

    @Override
    public String getName() {
        // Returns the text exactly as typed, without trimming, and an empty string when the field
        // is blank.
        return nameEditText.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneEditText.getText().toString();
    }

    @Override
    public void showLoading() {
        if (getActivity() != null) {
            // Each call makes a new LoadingDialog and replaces the reference, so hideLoading only
            // dismisses the latest one; nothing is shown while detached.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.showMessage(getString(2131361914));
            loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void submitSignUp() {
        if (getActivity() != null) {
            if (isAdded()) {
                // Only runs while attached and added. dismissAllowingStateLoss does not throw if
                // state was already saved, and executePendingTransactions applies the removal
                // immediately.
                dismissAllowingStateLoss();
                getFragmentManager().executePendingTransactions();
            }
        }
    }

    @Override
    public FreeTasteSignUpHost getSignUpHost() {
        FragmentActivity fragmentActivity = getActivity();
        // Yields null when the activity does not implement FreeTasteSignUpHost, including when
        // detached, since getActivity() is then null.
        if (fragmentActivity instanceof FreeTasteSignUpHost) {
            return (FreeTasteSignUpHost) fragmentActivity;
        }
        return null;
    }

}
