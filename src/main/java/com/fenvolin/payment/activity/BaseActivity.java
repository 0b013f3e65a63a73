/*
 * Base for the payment screens, built on AppCompatActivity. It manages three separate loading
 * dialogs, plus prompt, selection and button-list dialogs, each skipped when the activity is
 * destroyed or finishing. Back presses from the back view or the hardware key first go to every
 * attached BaseFragment and finish the activity only if none intercepts. On API 26 with a
 * translucent or floating window, onCreate clears the manifest orientation through reflection and
 * setRequestedOrientation drops requests. This avoids the platform's "only fullscreen opaque
 * activities can request orientation" failure. module() and spm() report "pay" and a page alias.
 */
package com.fenvolin.payment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.BaseFragment;
import com.fenvolin.payment.model.FastPayInfo;
import com.fenvolin.payment.model.PopupInfo;
import com.fenvolin.payment.util.BundleClassLoaderFixer;
import com.fenvolin.payment.util.ImageHunterInitializer;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.ut.IModuleName;
import com.jalnelix.android.lib.ut.IPageAlias;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import melrelor.dialog.BezierPointEvaluator;
import melrelor.dialog.ButtonListDialog;
import melrelor.dialog.CachedMaterial;
import melrelor.dialog.CardViewHolder;
import melrelor.dialog.LoadingDialog2;
import com.fenvolin.payment.dialog.PromptDialog;

public class BaseActivity extends AppCompatActivity implements IModuleName, IPageAlias{
    /**
     * Spinner used by showLoading and hideLoading. It is created lazily once and then reused, so
     * every show call resets its cancel behaviour.
     */
    protected BezierPointEvaluator loadingDialog;
    /**
     * Card-style loading dialog from showNewLoading. It is replaced by a fresh instance on each
     * call.
     */
    protected CardViewHolder newLoadingDialog;
    /**
     * Status popup from showStatusLoading. It is updated in place while it is showing, and
     * recreated otherwise.
     */
    private LoadingDialog2 loadingNewDialog;

    /**
     * Traces to showLoading(null, null, true): the dialog can be cancelled by the user, but no
     * cancel listener is attached.
     */
    public void showLoading() {
        showLoading((Cancellable) null);
    }

    public void showLoading(boolean show) {
        showLoading(null, null, show);
    }

    public void showLoading(Cancellable cancellable) {
        showLoading(cancellable, (ProgressCallback) null);
    }

    public void showLoading(Cancellable task, ProgressCallback progressCallback) {
        showLoading(task, progressCallback, true);
    }

    /**
     * isDestroyed exists from API 17, so the guard only runs on newer devices. It keeps a dialog
     * from being attached to a destroyed window.
     */
    public void showLoading(final Cancellable cancellableTask, final ProgressCallback progressCallback, boolean cancelable) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = BezierPointEvaluator.create(this);
        }

        // When a task or a callback is given, the dialog is made cancelable whatever the
        // cancelable argument says. On cancel, the task is cancelled first and then the callback
        // runs.
        if (cancellableTask != null || progressCallback != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    LoggerFactory.getDefaultLogger().d("BaseActivity: onCancel");
                    if (cancellableTask != null) {
                        cancellableTask.cancel();
                    }
                    if (progressCallback != null) {
                        progressCallback.onAfterCancel();
                    }
                }
            });
        } else {
            loadingDialog.setCancelable(cancelable);
            // The dialog is reused, so a listener left from an earlier call with a task must be
            // cleared, or that old task would be cancelled again.
            loadingDialog.setOnCancelListener(null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
            return;
        }
        if (loadingDialog != null) {
            // The listener is dropped so that, once hidden, the reused dialog no longer holds or
            // cancels the earlier task.
            loadingDialog.setOnCancelListener(null);
            loadingDialog.dismiss();
        }
    }

    public interface ProgressCallback {
        void onAfterCancel();
    }

    /** The loading cancel callback under the name the payment fragments use. */
    public interface CancelAction extends ProgressCallback {
        void onCancelled();

        /**
         * Routes the base callback to onCancelled, so implementers only write onCancelled.
         */
        @Override
        default void onAfterCancel() {
            onCancelled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate, which restores fragments from savedInstanceState. Any
            // failure is only printed.
            BundleClassLoaderFixer.fixBundleClassLoader(this, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before super.onCreate, which is where API 26 rejects a fixed orientation for
        // translucent or floating windows.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()){
            fixOrientation();
        }

        super.onCreate(savedInstanceState);
        ImageHunterInitializer.initImageHunter();
    }

    /**
     * Does nothing when the view is absent. A click finishes the activity unless some fragment
     * intercepts back.
     */
    protected void setOnBackListener(int id) {
        View back = findViewById(id);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!handleBack()) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * A missing view or a view that is not a TextView throws inside the try, and the error is only
     * logged.
     */
    public void setTitle(int id, String title) {
        try {
            TextView titleText = findViewById(id);
            titleText.setText(title);
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("设置标题失败");
            e.printStackTrace();
        }
    }

    public void setTitle(int id, int title) {
        try {
            TextView titleText = findViewById(id);
            titleText.setText(title);
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("设置标题失败");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Uses |= inside a full loop, so every BaseFragment is asked even after one has returned true.
     * For example, fragments answering false then true give true. Any exception yields false.
     */
    private boolean handleBack() {
        boolean handled = false;
        try {
            List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                for (Fragment f : fragmentList) {
                    if (f instanceof BaseFragment) {
                        handled |= ((BaseFragment) f).isInterceptingBack();
                    }
                }
            }
        }catch (Exception e){

        }
        return handled;
    }

    @Override
    public String module() {
        return "pay";
    }

    public void showPromptMessage(String message, int requestCode,
                                  PromptDialog.ClickListener listener) {
        showPromptMessage(message, R.string.pay_ensure, requestCode, listener);
    }

    /**
     * Cannot be cancelled by the user, so the positive button is the only way out. An empty
     * message becomes the generic error text. The dismiss code is set only when it is above zero.
     */
    public void showPromptMessage(String message, int positiveButtonRes,
                                  int dismissCode, PromptDialog.ClickListener listener) {

        if (this.isFinishing()){
            return;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_common_error_tips);
        }
        PromptDialog dialog = PromptDialog.create(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveButtonRes, listener);
        if (dismissCode > 0) {
            dialog.setDismissCode(dismissCode);
        }
        dialog.show();
    }

    public void showPromptMessage(String message, String positiveButtonRes,
                                  int dismissCode, PromptDialog.ClickListener listener) {

        if (this.isFinishing()){
            return;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_common_error_tips);
        }
        PromptDialog dialog = PromptDialog.create(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveButtonRes, listener);
        if (dismissCode > 0) {
            dialog.setDismissCode(dismissCode);
        }
        dialog.show();
    }

    /**
     * Returns null while finishing, so callers must check for null before using the dialog.
     */
    public PromptDialog showSelectionDialog(String message, int negativeButtonText, PromptDialog.ClickListener negativeListener,
                                            int positiveButtonText, PromptDialog.ClickListener positiveListener) {

        if (this.isFinishing()){
            return null;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_common_error_tips);
        }
        PromptDialog dialog = PromptDialog.create(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveButtonText, positiveListener);
        dialog.setNegativeButton(negativeButtonText, negativeListener);
        dialog.show();
        return dialog;
    }

    public PromptDialog showSelectionDialog(String message, String negativeButtonText, PromptDialog.ClickListener negativeListener,
                                            String positiveButtonText, PromptDialog.ClickListener positiveListener) {

        if (this.isFinishing()){
            return null;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_common_error_tips);
        }
        PromptDialog dialog = PromptDialog.create(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveButtonText, positiveListener);
        dialog.setNegativeButton(negativeButtonText, negativeListener);
        dialog.show();
        return dialog;
    }

    public PromptDialog showSelectionDialog(int message, int negativeButtonText, PromptDialog.ClickListener negativeListener,
                                            int positiveButtonText, PromptDialog.ClickListener positiveListener) {
        // The string resource is resolved before the callee checks isFinishing.
        return showSelectionDialog(getString(message), negativeButtonText, negativeListener, positiveButtonText, positiveListener);

    }

    public void showSelectionDialog(String message, PromptDialog.ClickListener cancelListener, PromptDialog.ClickListener okListener) {
        // Uses the fixed Cancel and Continue labels. The cancel listener goes to the negative
        // button.
        showSelectionDialog(TextUtils.isEmpty(message) ? getString(R.string.pay_common_error_tips) : message,
                R.string.pay_cancel, cancelListener, R.string.pay_continue, okListener);
    }

    public CachedMaterial showNewSelectionDialog(String title, String message ,String positiveButton,
                                                 CachedMaterial.BannerPagerAdapter cancelListener,
                                                 CachedMaterial.BannerPagerAdapter okListener) {
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.pay_common_error_tips);
        }

        if (this.isFinishing()){
            return null;
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.pay_common_error_tips);
        }
        CachedMaterial mCachedMaterial = CachedMaterial.create(this);
        mCachedMaterial.setTitle(title);
        mCachedMaterial.setMessage(message);
        mCachedMaterial.setCancelable(false);
        // Has a single button. cancelListener is only attached as the dismiss listener, not to a
        // button.
        mCachedMaterial.setPositiveButton(positiveButton, okListener);
        mCachedMaterial.setDismissListener(cancelListener);
        mCachedMaterial.show();
        return mCachedMaterial;
    }

    /**
     * Reads the PAGE_ALIAS meta-data entry from this activity's manifest entry. If it is absent,
     * empty or fails to load, getLocalClassName is used. For example, with app package
     * com.fenvolin.payment this activity gives "activity.H5PaymentActivity".
     */
    @Override
    public String spm() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);

            if(info != null && info.metaData != null){
                String pageAlas = info.metaData.getString("PAGE_ALIAS");
                if(!TextUtils.isEmpty(pageAlas)){
                    return pageAlas;
                }
            }
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("no page alias", e);
        }

        return getLocalClassName();
    }

    public void showNewLoading(String title, String warning) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
            return;
        }
        // The previous card is dismissed first and the spinner is hidden, so only the new card is
        // visible.
        hideNewLoading();
        newLoadingDialog = CardViewHolder.create(this, title, warning);
        hideLoading();
        newLoadingDialog.show();
    }

    public void hideNewLoading() {
        if (newLoadingDialog != null) {
            newLoadingDialog.dismiss();
        }
    }

    /**
     * Returns null when the activity is destroyed. Otherwise it returns the dialog now showing.
     */
    public LoadingDialog2 showStatusLoading(PopupInfo popupInfo) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
            return null;
        }

        if (loadingNewDialog != null && loadingNewDialog.isShowing()) {
            loadingNewDialog.updatePopup(popupInfo);
        } else {
            loadingNewDialog = LoadingDialog2.create(this, popupInfo);
            loadingNewDialog.show();
        }

        return loadingNewDialog;
    }

    /**
     * Returns the field even when nothing was dismissed. That is null if no popup was ever
     * created.
     */
    public LoadingDialog2 hideStatusLoading() {
        try {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
                return loadingNewDialog;
            }
            if (loadingNewDialog != null) {
                if (loadingNewDialog.isShowing()) {
                    loadingNewDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingNewDialog;
    }

    /**
     * Does nothing unless the popup is currently showing. It never creates one.
     */
    public void refreshStatusLoading(PopupInfo popupInfo) {
        if (loadingNewDialog != null && loadingNewDialog.isShowing()) {
            loadingNewDialog.updatePopup(popupInfo);
        }
    }

    /**
     * The list dialog cannot be cancelled by the user, so a button choice is required. An empty
     * title becomes the generic error text.
     */
    public Dialog showNewItemsDialog(String title, String detail, ArrayList<FastPayInfo.ButtonInfo> buttons, FastPayInfo.ButtonInfo selectedItem, ButtonListDialog.ButtonListListener buttonListListener) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()){
            return null;
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.pay_common_error_tips);
        }
        ButtonListDialog dialog = ButtonListDialog.create(this, title, detail, buttons, selectedItem, buttonListListener);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the spinner is dismissed here. Its listener is cleared first so the task it
        // captured is released.
        if(loadingDialog != null){
            loadingDialog.setOnCancelListener(null);
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        // Same platform rule as in onCreate: on API 26 a translucent or floating activity ignores
        // orientation requests.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()){
            return;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the internal Window styleable through reflection and calls the hidden
     * ActivityInfo.isTranslucentOrFloating. Any reflection failure gives false, so no orientation
     * change is applied.
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;

        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);

            final TypedArray ta = obtainStyledAttributes(styleableRes);

            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);

            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTranslucentOrFloating;
    }

    /**
     * Sets the activity's own ActivityInfo orientation to UNSPECIFIED, so the API 26 check in
     * super.onCreate passes. Returns false if the field cannot be reached.
     */
    private boolean fixOrientation(){
        try{
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

}
