package melrelor.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Collects settings in P and applies them to a dialog that the subclass makes in createDialog. T
 * is the concrete builder type returned by each setter for chaining.
 */
public abstract class BottomSheetBuilder<T extends BottomSheetBuilder, D extends BottomSheetAlertDialog> {
    protected T mThis;
    protected final BottomSheetAlertDialog.Params P;
    protected final int mTheme;

    public BottomSheetBuilder(Context context, int theme) {
        // Unchecked cast. It is only correct if the subclass passes its own type as T.
        this.mThis = (T) this;
        // Params holds the context. getContext() and resource lookups in the setters read it from
        // there.
        this.P = new BottomSheetAlertDialog.Params(context);
        this.mTheme = theme;
    }

    public BottomSheetBuilder(Context context) {
        this(context, 0);
    }

    public Context getContext() {
        return P.context;
    }

    /**
     * 设置标题
     *
     * @param titleId 标题文本的资源id
     */
    public T setTitle(int titleId) {
        P.title = P.context.getText(titleId);
        return mThis;
    }

    /**
     * 设置标题
     *
     * @param title 标题文本
     */
    public T setTitle(CharSequence title) {
        P.title = title;
        return mThis;
    }

    /**
     * 设置Title的Gravity
     *
     * @param gravity 标题的Gravity
     */
    public T setTitleGravity(int gravity) {
        P.gravity = gravity;
        return mThis;
    }

    /**
     * 通过布局id指定BottomSheet中的内容布局。
     * 如果需要在使用时，对内容View本身的属性做修改，可以事先将View创建，
     * 通过{@link #setContentView(View)}设置该View到BottomSheet中
     *
     * @param layoutId 内容布局的id
     */
    public T setContentView(int layoutId) {
        P.contentLayoutResId = layoutId;
        // The two setContentView overloads cancel each other: setting a layout id clears any view,
        // and setting a view resets the id to 0.
        P.contentView = null;
        return mThis;
    }

    /**
     * 直接将一个已经创建的View添加到BottomSheet中。
     * 如果直接通过内容视图的id设置，可以使用{@link #setContentView(int)}。
     *
     * @param view 内容视图
     */
    public T setContentView(View view) {
        P.contentLayoutResId = 0;
        P.contentView = view;
        return mThis;
    }

    /**
     * 设置系统提供的一个确定按钮
     *
     * @param textId   显示的文本
     * @param listener 点击的监听事件
     */
    public T setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener, true);
    }

    /**
     * 设置系统提供的一个确定按钮
     *
     * @param textId      显示的文本
     * @param listener    点击的监听事件
     * @param autoDismiss 点击事件发生时，是否自动关闭BottomSheet
     */
    public T setPositiveButton(int textId, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        return setPositiveButton(P.context.getText(textId), listener, autoDismiss);
    }

    /**
     * 设置系统提供的一个确定按钮
     *
     * @param text     显示的文本
     * @param listener 点击的监听事件
     */
    public T setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    /**
     * 设置系统提供的一个确定按钮
     *
     * @param text        显示的文本
     * @param listener    点击的监听事件
     * @param autoDismiss 点击事件发生时，是否自动关闭BottomSheet
     */
    public T setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        P.positiveButtonText = text;
        P.positiveButtonListener = listener;
        P.positiveButtonAutoDismiss = autoDismiss;
        return mThis;
    }

    /**
     * 设置系统提供的一个取消按钮
     *
     * @param textId   显示的文本
     * @param listener 点击的监听事件
     */
    public T setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener, true);
    }

    /**
     * 设置系统提供的一个取消按钮
     *
     * @param textId      显示的文本
     * @param listener    点击的监听事件
     * @param autoDismiss 点击事件发生时，是否自动关闭BottomSheet
     */
    public T setNegativeButton(int textId, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        return setNegativeButton(P.context.getText(textId), listener, autoDismiss);
    }

    /**
     * 设置系统提供的一个取消按钮
     *
     * @param text     显示的文本
     * @param listener 点击的监听事件
     */
    public T setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener, true);
    }

    /**
     * 设置系统提供的一个取消按钮
     *
     * @param text        显示的文本
     * @param listener    点击的监听事件
     * @param autoDismiss 点击事件发生时，是否自动关闭BottomSheet
     */
    public T setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener, boolean autoDismiss) {
        P.negativeButtonText = text;
        P.negativeButtonListener = listener;
        P.negativeButtonAutoDismiss = autoDismiss;
        return mThis;
    }

    /**
     * 设置BottomSheet的Behavior是否始终保持收起状态
     *
     * @param isAlwaysCollapsed 是否始终收起
     */
    @Deprecated
    public T setBehaviorAlwaysCollapsed(boolean isAlwaysCollapsed) {
        P.behaviorAlwaysCollapsed = isAlwaysCollapsed;
        return mThis;
    }

    /**
     * 设置BottomSheetCallback事件监听
     *
     * @param callback Behavior的回调
     */
    public T setBehaviorCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        P.bottomSheetCallback = callback;
        return mThis;
    }

    /**
     * 设置用户是否可以关闭BottomSheet，为true时点击外部区域也会关闭
     *
     * @param cancelable 是否可取消
     */
    public T setCancelable(boolean cancelable) {
        P.cancelable = cancelable;
        return mThis;
    }

    /**
     * 设置BottomSheet是否可以隐藏
     *
     * @param hideable 是否可隐藏
     */
    public T setHideable(boolean hideable) {
        // The hideable flag is stored in P.canceledOnTouchOutside. create() passes it to
        // dialog.setHideable.
        P.canceledOnTouchOutside = hideable;
        return mThis;
    }

    /**
     * 设置BottomSheet被取消时的监听事件
     *
     * @param listener 取消监听
     */
    public T setOnCancelListener(DialogInterface.OnCancelListener listener) {
        P.onCancelListener = listener;
        return mThis;
    }

    /**
     * 设置BottomSheet关闭时的监听事件
     *
     * @param listener 关闭监听
     */
    public T setOnDismissListener(DialogInterface.OnDismissListener listener) {
        P.onDismissListener = listener;
        return mThis;
    }

    /**
     * 设置监听键盘按下事件
     *
     * @param listener 按键监听
     */
    public T setOnKeyListener(DialogInterface.OnKeyListener listener) {
        P.onKeyListener = listener;
        return mThis;
    }

    /**
     * 设置是否显示"关闭"按钮
     *
     * @param closeEnable 是否显示
     */
    public T setCloseEnable(boolean closeEnable) {
        P.closeEnable = closeEnable;
        return mThis;
    }

    /**
     * 设置是否显示标题栏下面的分割线
     *
     * @param show 是否显示
     */
    public T setTitleDivider(boolean show) {
        P.titleDivider = show;
        return mThis;
    }

    /**
     * 根据参数配置{@link #P}，创建出一个BottomSheet。
     * 创建的BottomSheet并没有显示到屏幕上，需要调用者手动调用{@link Dialog#show()}方法，将其展示在屏幕中。
     */
    public D create() {
        // Order matters: P is applied first, and the cancel, hide and listener settings below are
        // applied on top of it.
        final D dialog = createDialog();
        P.apply(dialog);
        dialog.setCancelable(P.cancelable);
        // When cancelable is true, touching outside always cancels. When false, the dialog's own
        // outside-touch setting is left unchanged.
        if (P.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setHideable(P.canceledOnTouchOutside);
        dialog.setOnCancelListener(P.onCancelListener);
        dialog.setOnDismissListener(P.onDismissListener);
        // A key listener is only set when one was given, so a null never replaces one already on
        // the dialog.
        if (P.onKeyListener != null) {
            dialog.setOnKeyListener(P.onKeyListener);
        }
        return dialog;
    }

    /**
     * 该方法等价于下面两行代码。
     *
     * <pre>
     * {@code
     *  BottomSheetAlertDialog dialog = bsb.create();
     *  dialog.show();
     * }
     * </pre>
     */
    public D show() {
        D dialog = create();
        // Returns null without showing if create produced no dialog.
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Must return a new dialog on each call. create() configures whatever is returned.
     */
    protected abstract D createDialog();
}
