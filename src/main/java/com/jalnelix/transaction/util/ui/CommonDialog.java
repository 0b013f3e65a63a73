/*
 * A confirm-style dialog with an optional title, a required body, an optional left button and a
 * required main button. Builder-style setters store texts and flags in a private Bundle. For a
 * FragmentActivity, showDialog attaches that Bundle as fragment arguments and shows this
 * DialogFragment; for any other context it builds a plain AlertDialog from the same Bundle. In the
 * fragment path, onCreate reads the arguments into fields, onCreateView inflates and fills the
 * views through drawDialog, and onStart sets the window width. Listeners and body gravity live
 * only in fields, so a fragment the system recreates comes back without them.
 */
package com.jalnelix.transaction.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelix.transaction.R;

/**
 * 通用的普通对话框
 */
public class CommonDialog extends DialogFragment {
    /**
     * Argument keys; the main button text is stored under COMMONBUTTON, whose value is
     * "rightbutton".
     */
    private static final String TITLE = "title";
    private static final String LEFTBUTTON = "leftbutton";
    private static final String COMMONBUTTON = "rightbutton";
    private static final String BODY = "body";
    private static final String ISSHOWTITILE = "isShowTitle";
    private static final String ISSHOWTLEFTBUTTON = "isShowLeftButton";
    private static final String OUTCLICKCANQUIT = "canquit";
    private static final String WD_COMMON_DIALOG_TAG = "commonDialog";

    /**
     * Copied from the arguments in onCreate; without arguments these keep Java defaults, false for
     * the flags and null for the texts.
     */
    private Bundle mBundle;
    private boolean isShowTitle;
    private boolean isShowButton;
    private boolean canQuit;

    private String titleEntity;
    private CharSequence bodyEntity;
    private String commonEntity;
    private String leftEntity;

    private TextView title;
    private TextView body;
    private TextView leftButton;
    private TextView commonButton;
    private View line;

    /**
     * Builder state written by the setters and handed over as arguments only in showDialog. Setter
     * calls made after onCreate has run do not reach the shown fragment dialog.
     */
    private Bundle bundle = new Bundle();
    /**
     * Applied to the body in drawDialog and formatBody; only the fragment path uses it.
     */
    int gravityBody = Gravity.CENTER;

    private View.OnClickListener commonListener;

    OnLeftClickListener mOnLeftClickListener;
    /**
     * 默认构造函数
     *
     * @return CommonDialog
     */
    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        if (mBundle != null) {
            // Defaults for missing keys: tapping outside does not close the dialog, title and left
            // button are shown, and texts are empty.
            canQuit = mBundle.getBoolean(OUTCLICKCANQUIT, false);
            isShowTitle = mBundle.getBoolean(ISSHOWTITILE, true);
            isShowButton = mBundle.getBoolean(ISSHOWTLEFTBUTTON, true);
            titleEntity = mBundle.getString(TITLE, "");
            bodyEntity = mBundle.getCharSequence(BODY, "");
            commonEntity = mBundle.getString(COMMONBUTTON, "");
            leftEntity = mBundle.getString(LEFTBUTTON, "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog window is set up before inflation: no title bar, a transparent background,
        // and cancel-on-outside-touch following canQuit.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(canQuit);
        }

        View view = inflater.inflate(R.layout.lib_transaction_common_dialog, container);
        title = view.findViewById(R.id.title);
        leftButton = view.findViewById(R.id.left_button);
        commonButton = view.findViewById(R.id.common_button);
        body = view.findViewById(R.id.body);
        line = view.findViewById(R.id.middie_line);
        // drawDialog uses the views found above, so it must stay after these lookups.
        drawDialog();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // The dialog is 76% of the screen width, so 1080px gives (int) 820.8 = 820px, and its
            // height wraps the content. This is done in onStart, where the dialog's window is
            // about to be shown.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.76), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Throws a RuntimeException when the main button text or the body is empty, which surfaces
     * while the fragment creates its view. An empty title or left button is hidden instead of
     * rejected.
     */
    private void drawDialog() {
        body.setGravity(gravityBody);
        //不显示标题，或者标题为空的情况，则隐藏标题
        if ("".equals(titleEntity) || !isShowTitle) {
            title.setVisibility(View.GONE);
        }

        //左键不显示，或者为空的情况，则隐藏左键
        if ("".equals(leftEntity) || !isShowButton) {
            leftButton.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // Only the literal "" counts as empty here, so null texts left by missing arguments pass
        // this check.
        if ("".equals(commonEntity) || "".equals(bodyEntity)) {
            throw new RuntimeException("body or common can not empty");
        }

        title.setText(titleEntity);
        formatBody(bodyEntity);
        commonButton.setText(commonEntity);
        leftButton.setText(leftEntity);

        // The left button dismisses before notifying its listener, while the main button below
        // notifies first and then dismisses.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnLeftClickListener != null) {
                    mOnLeftClickListener.onClick(v);
                }
            }
        });
        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonListener != null) {
                    commonListener.onClick(v);
                }
                setDialogDismiss();
            }
        });
    }

    /**
     * The posted check runs after the TextView has been laid out, when getLineCount() is valid,
     * and reapplies gravityBody only for a body of at most one line.
     */
    private void formatBody(CharSequence bodyText) {
        body.setText(bodyText);
        body.post(new Runnable() {

            @Override
            public void run() {
                if (body.getLineCount() <= 1) {
                    body.setGravity(gravityBody);
                }
            }
        });
    }

    /**
     * Stored in a field rather than the Bundle and used only by the fragment path; call it before
     * showDialog.
     */
    public CommonDialog setBodyGravity(int gravity) {
        gravityBody = gravity;
        return this;
    }

    public CommonDialog setCanQuitClickOut(boolean isQuit) {
        bundle.putBoolean(OUTCLICKCANQUIT, isQuit);
        return this;
    }

    public CommonDialog isShowTitle(boolean isShow) {
        bundle.putBoolean(ISSHOWTITILE, isShow);
        return this;
    }

    public CommonDialog isShowLeftButton(boolean isShow) {
        bundle.putBoolean(ISSHOWTLEFTBUTTON, isShow);
        return this;
    }

    public CommonDialog setTitleText(String text) {
        bundle.putString(TITLE, text);
        return this;
    }

    public CommonDialog setTitleTextById(Context context, int id) {
        bundle.putString(TITLE, context.getString(id));
        return this;
    }

    public CommonDialog setBodyText(CharSequence text) {
        bundle.putCharSequence(BODY, text);
        return this;
    }

    /**
     * getText keeps any styled spans of the resource, unlike the getString used for the other
     * texts.
     */
    public CommonDialog setBodyTextById(Context context, int id) {
        bundle.putCharSequence(BODY, context.getText(id));
        return this;
    }


    public CommonDialog setLeftButtonText(String text) {
        bundle.putString(LEFTBUTTON, text);
        return this;
    }

    public CommonDialog setLeftButtonTextById(Context context, int id) {
        bundle.putString(LEFTBUTTON, context.getString(id));
        return this;
    }

    public CommonDialog setCommonButtonText(String text) {
        bundle.putString(COMMONBUTTON, text);
        return this;
    }

    public CommonDialog setCommonButtonTextById(Context context, int id) {
        bundle.putString(COMMONBUTTON, context.getString(id));
        return this;
    }


    /**
     * Both show paths call this listener when the main button is tapped and then close the dialog.
     */
    public CommonDialog setCommonListener(View.OnClickListener listener) {
        commonListener = listener;
        return this;
    }

    /**
     * Dismisses through DialogFragment, so it affects only the fragment path and not the
     * AlertDialog built by createSpecialDialog.
     */
    public void setDialogDismiss() {
        dismiss();
    }

    /**
     * A null context is ignored. For a FragmentActivity, any dialog already under the shared tag
     * is removed first, with state loss allowed and the removal executed at once, so the new
     * dialog replaces it.
     */
    public void showDialog(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Fragment currentDialog = fm.findFragmentByTag(WD_COMMON_DIALOG_TAG);
            if (currentDialog != null) {
                transaction.remove(currentDialog).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            // The Bundle is handed over here, so onCreate sees every setter called before
            // showDialog.
            setArguments(bundle);
            show(fm, WD_COMMON_DIALOG_TAG);
        } else {
            createSpecialDialog(context);
        }
    }

    /**
     * This fallback ignores body gravity, the empty checks and the width.
     * Its common button calls the listener and then closes the dialog.
     */
    private void createSpecialDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_transaction_common_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.setView(view).create();
        // Reads the builder Bundle directly because this path has no fragment arguments; the
        // defaults match those used in onCreate.
        alertDialog.setCanceledOnTouchOutside(bundle.getBoolean(OUTCLICKCANQUIT, false));

        TextView title = view.findViewById(R.id.title);
        TextView body = view.findViewById(R.id.body);

        TextView leftButton = view.findViewById(R.id.left_button);
        TextView commonButton = view.findViewById(R.id.common_button);

        title.setText(bundle.getString(TITLE, ""));
        body.setText(bundle.getCharSequence(BODY, ""));
        leftButton.setText(bundle.getString(LEFTBUTTON, ""));
        commonButton.setText(bundle.getString(COMMONBUTTON, ""));

        if (!bundle.getBoolean(ISSHOWTITILE, true) || "".equals(bundle.getString(TITLE, ""))) {
            title.setVisibility(View.GONE);
        }

        if (!bundle.getBoolean(ISSHOWTLEFTBUTTON, true) || "".equals(bundle.getString(LEFTBUTTON, ""))) {
            leftButton.setVisibility(View.GONE);
            view.findViewById(R.id.middie_line).setVisibility(View.GONE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this fragment is not attached here, so close the plain dialog instead
                alertDialog.dismiss();
                if (mOnLeftClickListener != null) {
                    mOnLeftClickListener.onClick(v);
                }
            }
        });

        commonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonListener != null) {
                    commonListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Swallows the IllegalStateException that FragmentManager throws, for example when showing
     * after the activity has saved its state, so in that case the dialog does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    public CommonDialog setOnLeftClickListener(OnLeftClickListener listener) {
        mOnLeftClickListener = listener;
        return this;
    }

    /**
     * Callback for the left button, invoked after the dialog has been dismissed in both show
     * paths.
     */
    public interface OnLeftClickListener {
        void onClick(View view);
    }
}
