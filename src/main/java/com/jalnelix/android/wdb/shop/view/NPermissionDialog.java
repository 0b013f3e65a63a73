/*
 * A title-less dialog fragment that shows the notify-permission layout with an image, an enter
 * button and a close button, and reports what the user does through PermissionDialogListener.
 * onViewCreated wires the buttons, and onStart configures the window from the fields below: width,
 * gravity, offsets, optional padding, animation, dimming and optional system UI flags. Each button
 * dismisses the dialog before calling its own listener method. Every dismissal also passes through
 * onDismiss, which notifies the listener and then asks the fragment manager to remove the
 * fragment.
 */
package com.jalnelix.android.wdb.shop.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.shop.R;

public class NPermissionDialog extends DialogFragment {

    PermissionDialogListener listener;
    WDImageView permissionImage;
    Button enterButton;
    ImageView closeButton;
    /**
     * A value in (0, 1] is a fraction of the screen width; any other value is cast and used
     * directly as the window width in pixels, see applyWindowParams.
     */
    private float widthRatio = 1.0f;
    /**
     * The fraction of screen height the content view may reach. The height clamp in onStart is
     * only installed when this is above 0, and it starts at 0.
     */
    private float maxHeightRatio;
    private boolean canceledOnTouchOutside = false;
    private boolean cancelable = true;
    private int gravity = Gravity.CENTER;
    private float alpha = 1.0f;
    private int offsetX;
    private int offsetY;
    /**
     * When non-null, this must hold four values in left, top, right, bottom order. It forces the
     * window to full width and pads the decor view instead.
     */
    private int[] padding;
    /**
     * Non-zero flags are applied to the dialog's decor view after it is shown; 0 leaves the system
     * UI alone.
     */
    private int systemUiFlags;
    int animationStyle = R.style.wdb_shop_dialog;
    private boolean dimBehind = true;

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public PermissionDialogListener getListener() {
        return listener;
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除系统的标题栏
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Button clicks reach this method too, because they call dismiss(). The listener is told
     * before the fragment removal is requested.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            listener.onDismissed();
        }
        dismissDialog();
    }

    /**
     * Asks the fragment manager to remove this fragment. When the fragment is no longer attached,
     * there is no manager and nothing happens.
     */
    public void dismissDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(NPermissionDialog.this);
        transaction.addToBackStack(null);
    }

    @Override
    public void onStart() {
        // This only runs when a view exists and a height limit is set. After each layout pass, the
        // content height is compared with the limit, and the listener keeps running until the view
        // first exceeds it.
        if (getView() != null && maxHeightRatio > 0.0f) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int viewHeight = getView().getHeight();
                            int maxHeight = (int) (AppUtil.getScreenHeight(getContext()) * maxHeightRatio);
                            // For example, a 2000 px screen with maxHeightRatio 0.6 gives a 1200
                            // px limit, so a 1500 px view gets a fixed 1200 px height and the
                            // listener removes itself. A view that is never taller than the limit
                            // keeps its own height, and the listener stays.
                            if (viewHeight > maxHeight) {
                                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ViewGroup.LayoutParams ps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                                getView().setLayoutParams(ps);
                            }
                        }
                    }
            );
        }

        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            applyWindowParams(dialog);
            // The window is made unfocusable while super.onStart shows it. The flag is cleared
            // only after systemUiFlags are set on the decor view, so those flags are in place
            // before the window takes focus.
            if (systemUiFlags != 0) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        super.onStart();
        if (dialog != null && systemUiFlags != 0) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_shop_dialog_notify_permission, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setAlpha(alpha);
        permissionImage = view.findViewById(R.id.iv_permission);
        enterButton = view.findViewById(R.id.btn_enter);
        closeButton = view.findViewById(R.id.iv_close);

        permissionImage.load("https://cdn.example/img-notify-permission.gif");
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() also leads to onDismiss, so besides onEnterClicked the listener
                // receives onDismissed.
                dismiss();
                if (listener != null) {
                    listener.onEnterClicked();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }

        });
    }

    private void applyWindowParams(Dialog dialog) {

        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background define the visible
        // shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // window params
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = AppUtil.getScreenWidth(getContext());
        // For example, 0.8 on a 1080 px screen gives 864 px, while 320f gives 320 px; -1f casts to
        // -1, which is MATCH_PARENT.
        if (widthRatio > 0f && widthRatio <= 1f) {
            params.width = (int) (screenWidth * widthRatio);
        } else {
            params.width = (int) widthRatio;
        }
        params.gravity = gravity;
        params.x = offsetX;
        params.y = offsetY;
        // Padding takes precedence over the computed width: the window spans the full width, and
        // the insets come from the decor view padding.
        if (padding != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
        window.setAttributes(params);

        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        // The dim flag is set explicitly either way, so the window matches dimBehind.
        if (dimBehind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Callbacks for the enter button, the close button and dismissal. A button click produces both
     * its own callback and onDismissed.
     */
    public interface PermissionDialogListener {
        void onEnterClicked();

        void onCloseClicked();

        void onDismissed();
    }

}
