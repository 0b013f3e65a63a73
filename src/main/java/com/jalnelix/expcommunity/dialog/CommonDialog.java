/*
 * Two-button prompt dialog with an optional title, a body, a confirm button on the right and an
 * optional cancel button on the left. The setters write into pendingArguments. showDialog installs
 * that bundle as the fragment arguments and, in a FragmentActivity, shows the DialogFragment;
 * there onCreate copies the arguments into fields and bindViews applies them. For any other
 * context it builds an AlertDialog straight from pendingArguments. Click listeners live in fields
 * rather than the bundle, and Builder is a fluent front end that fills one dialog and shows it.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

/**
 * 通用提示框,左右按钮
 */
public class CommonDialog extends DialogFragment {

    /**
     * The bundle read in onCreate. When no arguments were set it is null, and every field below
     * keeps its Java default.
     */
    private Bundle arguments;
    /**
     * Collects setter values until showDialog hands them over with setArguments.
     */
    private Bundle pendingArguments = new Bundle();
    private TextView rightButton;
    private TextView leftButton;
    private View middleLine;
    private TextView titleView;
    private TextView bodyView;
    /**
     * Mirrors the canquit argument: whether a touch outside the dialog cancels it.
     */
    private boolean canQuit;
    private boolean showTitle;
    private boolean showLeftButton;
    private String title;
    private CharSequence body;
    private String rightButtonText;
    private String leftButtonText;
    /**
     * Listeners are held only in fields, so a dialog the system recreates from its arguments comes
     * back without them.
     */
    private View.OnClickListener rightClickListener;

    private View.OnClickListener leftClickListener;
    /**
     * Only assigned here, so a left click always dismisses after its listener runs.
     */
    private boolean dismissOnLeftClick = true;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The dialog told as a message with a confirm button and an optional cancel button.
     */
    public static class Builder {
        /**
         * Each Builder wraps exactly one dialog, created along with the builder; show returns that
         * same instance.
         */
        private final CommonDialog dialog = newInstance();

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setBody(message);
            return this;
        }

        public Builder setConfirmText(String text) {
            dialog.setRightButtonText(text);
            return this;
        }

        public Builder setCancelText(String text) {
            dialog.setLeftButtonText(text);
            return this;
        }

        public Builder setCancelTextRes(Context context, int textRes) {
            dialog.setLeftButtonRes(context, textRes);
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            dialog.setShowLeftButton(showCancel);
            return this;
        }

        /** Whether touching outside the dialog cancels it. */
        public Builder setCancelable(boolean cancelable) {
            // Sets the canquit argument through the boolean overload of setRightClickListener and
            // leaves the confirm listener alone.
            dialog.setRightClickListener(cancelable);
            return this;
        }

        public Builder setContentRes(Context context, int textRes) {
            dialog.setBodyRes(context, textRes);
            return this;
        }

        public Builder setOnConfirmClickListener(View.OnClickListener listener) {
            dialog.setRightClickListener(listener);
            return this;
        }

        public Builder setOnCancelClickListener(View.OnClickListener listener) {
            dialog.setLeftClickListener(listener);
            return this;
        }

        public CommonDialog show(Context context) {
            dialog.showDialog(context);
            return dialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // Without arguments the method returns early. showTitle and showLeftButton then stay
        // false, so bindViews hides both the title and the left button.
        if (arguments == null) {
            return;
        }
        // These defaults match those in showAlertDialog: no cancel on outside touch, title and
        // left button shown, and empty texts.
        canQuit = arguments.getBoolean("canquit", false);
        showTitle = arguments.getBoolean("isShowTitle", true);
        showLeftButton = arguments.getBoolean("isShowLeftButton", true);
        title = arguments.getString("title", "");
        body = arguments.getCharSequence("body", "");
        rightButtonText = arguments.getString("rightbutton", "");
        leftButtonText = arguments.getString("leftbutton", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature must run before the dialog's content is set, which is why it is
            // called here in onCreateView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(canQuit);
        }

        View root = inflater.inflate(R.layout.view_common_dialog, container);
        titleView = root.findViewById(R.id.title);
        leftButton = root.findViewById(R.id.left_button);
        rightButton = root.findViewById(R.id.common_button);
        bodyView = root.findViewById(R.id.body);
        middleLine = root.findViewById(R.id.middie_line);
        bindViews();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            final DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double widthPercent = 0.76;
            // Width is 76% of the screen width, truncated, and the height wraps the content. For
            // example, a 1080-pixel-wide display gives (int) 820.8 = 820 pixels.
            dialog.getWindow().setLayout((int) (dm.widthPixels * widthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews() {
        // The title is hidden when it is empty or showTitle is false. The left button and its
        // divider line hide together under the same rule for leftButtonText and showLeftButton.
        if ("".equals(title) || !showTitle) {
            titleView.setVisibility(View.GONE);
        }

        if ("".equals(leftButtonText) || !showLeftButton) {
            leftButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }

        // An empty-string body or right-button text fails here, when the view is built rather than
        // when the dialog is configured. A null value, as happens with no arguments, passes this
        // check.
        if ("".equals(rightButtonText) || "".equals(body)) {
            throw new RuntimeException("body or common can not empty");
        }

        titleView.setText(title);
        setBodyText(body);
        rightButton.setText(rightButtonText);
        leftButton.setText(leftButtonText);

        // The left button runs its listener first and then dismisses while dismissOnLeftClick is
        // true. The right button always dismisses after its listener.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(view);
                }
                if (dismissOnLeftClick) {
                    dismiss();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(view);
                }
                dismissDialog();
            }
        });
    }

    private void setBodyText(CharSequence body) {
        bodyView.setText(body);
        // The line count is only known after layout, so the check is posted. A body that fits on
        // one line is centered, and longer bodies keep the layout's gravity.
        bodyView.post(new Runnable() {
            @Override
            public void run() {
                if (bodyView.getLineCount() <= 1) {
                    bodyView.setGravity(Gravity.CENTER);
                }
            }
        });
    }

    /**
     * The setters return this for chaining and write only into pendingArguments, never into the
     * fields or views, so a dialog that is already showing is not updated.
     */
    public CommonDialog setShowTitle(boolean showTitle) {
        pendingArguments.putBoolean("isShowTitle", showTitle);
        return this;
    }

    public CommonDialog setShowLeftButton(boolean showLeftButton) {
        pendingArguments.putBoolean("isShowLeftButton", showLeftButton);
        return this;
    }

    public CommonDialog setTitle(String title) {
        pendingArguments.putString("title", title);
        return this;
    }

    public CommonDialog setBody(String body) {
        pendingArguments.putCharSequence("body", body);
        return this;
    }

    /**
     * Reads the text with getText, so styled resource text keeps its spans.
     */
    public CommonDialog setBodyRes(Context context, int bodyResId) {
        pendingArguments.putCharSequence("body", context.getText(bodyResId));
        return this;
    }

    public CommonDialog setLeftButtonText(String leftButtonText) {
        pendingArguments.putString("leftbutton", leftButtonText);
        return this;
    }

    /**
     * Uses getString, so, unlike setBodyRes, any styling in the resource is dropped.
     */
    public CommonDialog setLeftButtonRes(Context context, int leftTxtRes) {
        pendingArguments.putString("leftbutton", context.getString(leftTxtRes));
        return this;
    }

    public CommonDialog setRightButtonText(String rightButtonText) {
        pendingArguments.putString("rightbutton", rightButtonText);
        return this;
    }

    public CommonDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    /**
     * Whether touching outside the dialog cancels it (the "canquit" argument).
     */
    public CommonDialog setRightClickListener(boolean canQuit) {
        pendingArguments.putBoolean("canquit", canQuit);
        return this;
    }

    public CommonDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public void dismissDialog() {
        dismiss();
    }


    /**
     * A null context shows nothing. In a FragmentActivity, any fragment still registered under the
     * tag commonDialog is removed in its own transaction, and this one is then shown under the
     * same tag, so a new dialog replaces an earlier one with that tag.
     */
    public void showDialog(Context context) {
        if (context != null) {
            setArguments(pendingArguments);
            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment dismissDialogFragment = fm.findFragmentByTag("commonDialog");
                if (dismissDialogFragment != null) {
                    transaction.remove(dismissDialogFragment).commitAllowingStateLoss();
                }
                show(fm, "commonDialog");
            } else {
                showAlertDialog(context);
            }
        }
    }

    /**
     * Reads pendingArguments directly. Here the right button runs its listener and then
     * dismisses. There is no empty-body check.
     */
    public void showAlertDialog(Context context) {
        // Uses the same layout and the same hide rules as bindViews, applied to views found in
        // this freshly inflated tree rather than to the fragment's fields.
        View commomDialog = LayoutInflater.from(context).inflate(R.layout.view_common_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(commomDialog)
                .create();
        dialog.setCanceledOnTouchOutside(pendingArguments.getBoolean("canquit", false));

        TextView title = commomDialog.findViewById(R.id.title);
        TextView body = commomDialog.findViewById(R.id.body);
        TextView leftButton = commomDialog.findViewById(R.id.left_button);
        TextView rightButton = commomDialog.findViewById(R.id.common_button);
        title.setText(pendingArguments.getString("title", ""));
        body.setText(pendingArguments.getCharSequence("body", ""));
        leftButton.setText(pendingArguments.getString("leftbutton", ""));
        rightButton.setText(pendingArguments.getString("rightbutton", ""));

        if (!pendingArguments.getBoolean("isShowTitle", true) || "".equals(pendingArguments.getString("title", ""))) {
            title.setVisibility(View.GONE);
        }

        if (!pendingArguments.getBoolean("isShowLeftButton", true) || "".equals(pendingArguments.getString("leftbutton", ""))) {
            leftButton.setVisibility(View.GONE);
            commomDialog.findViewById(R.id.middie_line).setVisibility(View.GONE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftClickListener != null) {
                    leftClickListener.onClick(view);
                }
                if (dismissOnLeftClick) {
                    dialog.dismiss();
                }
            }

        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightClickListener != null) {
                    rightClickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the FragmentManager rejects the show with an IllegalStateException, the exception is
        // dropped and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
        }
    }

}
