/*
 * Shows a message dialog with an optional title, an optional left button and a required common
 * button, configured through chained setters that store every value in a Bundle. When the context
 * is a FragmentActivity, showDialog hands that Bundle to the fragment as its arguments. onCreate
 * then copies the arguments into fields, onCreateView inflates the layout, drawDialog applies
 * text, visibility, colors and click handlers, and onStart sizes the window. For any other context
 * the same layout is shown in an AlertDialog built straight from the Bundle. Click listeners are
 * kept in fields rather than in the Bundle, so they must be set on the same instance that is
 * shown.
 */
package com.jalnelix.android.wdb.business.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.R;

public class CommonDialog extends DialogFragment {

    private TextView title;
    private TextView body;
    private TextView leftButton;
    private TextView commonButton;
    private View line;
    /**
     * Every instance shares this one tag, so showDialog can find and replace any dialog of this
     * class already in the activity.
     */
    private static final String WD_COMMON_DIALOG_TAG = "commonDialog";

    /**
     * Argument keys: each setter writes one, and onCreate or createSpecialDialog reads it back
     * with a default when it is absent.
     */
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String BODY_COLOR = "body_color";
    private static final String BODY_GRAVITY = "body_gravity";
    private static final String LEFT_COLOR = "left_color";
    private static final String COMMON_COLOR = "common_color";
    private static final String LEFTBUTTON = "leftbutton";
    private static final String COMMONBUTTON = "rightbutton";
    private static final String OUTCLICKCANQUIT = "canquit";
    private static final String ISSHOWTITILE = "isShowTitle";
    private static final String ISSHOWTLEFTBUTTON = "isShowLeftButton";
    private static final String WDUTPARAMS = "wdutparams";

    private String titleEntity;
    @ColorInt
    private int bodyColor;
    private CharSequence bodyEntity;
    private int bodyGravity = Gravity.NO_GRAVITY;
    private String leftEntity;
    private String commonEntity;
    private String wdutParam;
    private boolean canQuit; // 是否可点击外部就dismiss弹窗
    private boolean isShowTitle; // 是否显示title
    private boolean isShowButton; // 是否显示左按钮

    private View.OnClickListener leftBtnListener;
    private View.OnClickListener commonListener;

    /**
     * These are the arguments as received in onCreate, and drawDialog also checks them for the
     * optional button colors. The field is null when the fragment was shown without arguments.
     */
    @Nullable
    private Bundle mBundle;
    /**
     * The setters fill this staging Bundle. It reaches the fragment only through setArguments in
     * showDialog, and createSpecialDialog reads it directly.
     */
    private Bundle bundle = new Bundle();

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
        // Without arguments the fields keep Java defaults. The texts stay null, which drawDialog's
        // empty-string checks treat as present, and the show flags stay false, which hides the
        // title and the left button.
        if (mBundle != null) {
            canQuit = mBundle.getBoolean(OUTCLICKCANQUIT, false);
            isShowTitle = mBundle.getBoolean(ISSHOWTITILE, true);
            isShowButton = mBundle.getBoolean(ISSHOWTLEFTBUTTON, true);
            titleEntity = mBundle.getString(TITLE, "");
            bodyEntity = mBundle.getCharSequence(BODY, "");
            commonEntity = mBundle.getString(COMMONBUTTON, "");
            leftEntity = mBundle.getString(LEFTBUTTON, "");
            wdutParam = mBundle.getString(WDUTPARAMS, "");
            // The fallback body color comes from a resource, resolved through the context returned
            // by AppUtil.getAppContext.
            bodyColor = mBundle.getInt(BODY_COLOR, ContextCompat.getColor(AppUtil.getAppContext(), R.color.wdb_ui_dialog_body_color));
            bodyGravity = mBundle.getInt(BODY_GRAVITY, Gravity.NO_GRAVITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This must run before the content view is set. The transparent window background
            // leaves only the layout's own background visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(canQuit);
        }
        View v = inflater.inflate(R.layout.wdb_view_common_dialog, container);
        title = v.findViewById(R.id.title);
        leftButton = v.findViewById(R.id.left_button);
        commonButton = v.findViewById(R.id.common_button);
        body = v.findViewById(R.id.body);
        line = v.findViewById(R.id.middie_line);
        // The views must be found before drawDialog runs, because it writes into all of them.
        drawDialog();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            // The width is 76% of the screen width, truncated: a 1080 px wide display gives 820
            // px.
            final int width = (int) (metric.widthPixels * 0.76);
            final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // This runs after super.onStart, so it resizes the window of the dialog that is
            // already being shown.
            dialog.getWindow().setLayout(width, height);
        }
    }


    private void drawDialog() {
        // Either an empty text or a false flag is enough on its own to hide the title.
        if (("").equals(titleEntity) || !isShowTitle) {
            title.setVisibility(View.GONE);
        }
        // The divider between the buttons is hidden together with the left button, so the common
        // button stands alone.
        if (("").equals(leftEntity) || !isShowButton) {
            leftButton.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        // This is thrown from onCreateView, so an empty body or common button text fails at
        // display time rather than in the setters. String.equals matches only an empty String, so
        // an empty CharSequence that is not a String passes as a body.
        if (("").equals(commonEntity) || ("").equals(bodyEntity)) {
            throw new RuntimeException("body or common can not empty");
        }

        title.setText(titleEntity);
        formatBody(bodyEntity);
        commonButton.setText(commonEntity);
        leftButton.setText(leftEntity);
        // Button colors are applied only when a setter stored them; otherwise the layout's colors
        // stay.
        if (mBundle != null && mBundle.containsKey(COMMON_COLOR)) {
            commonButton.setTextColor(mBundle.getInt(COMMON_COLOR));
        }
        if (mBundle != null && mBundle.containsKey(LEFT_COLOR)) {
            leftButton.setTextColor(mBundle.getInt(LEFT_COLOR));
        }

        // The caller's listener runs first, then leftFunc dismisses the dialog and sends the
        // event, so the listener still sees the dialog open.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
                leftFunc();
            }
        });

        // The common button uses the same order: first the caller's listener, then dismissal.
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

    private void leftFunc() {
        // Allowing state loss lets the dismissal go ahead even after the activity has saved its
        // state.
        dismissAllowingStateLoss();
        // The click event is sent only when setWdutParam gave a non-empty value.
        if (!TextUtils.isEmpty(wdutParam)) {
            WDUT.commitClickEvent(wdutParam);
        }
    }


    private void formatBody(CharSequence body) {
        this.body.setTextColor(bodyColor);
        this.body.setText(body);
        // For example, a BODY_GRAVITY of Gravity.START is set here and makes the posted check
        // skip. With no gravity and one laid-out line, the body becomes CENTER.
        if (bodyGravity != Gravity.NO_GRAVITY) {
            this.body.setGravity(bodyGravity);
        }
        // Line count is known only after layout, hence the post. A single-line body is centered
        // unless a body gravity was given; longer text keeps the layout's gravity.
        this.body.post(new Runnable() {
            @Override
            public void run() {
                if (bodyGravity == Gravity.NO_GRAVITY && CommonDialog.this.body.getLineCount() <= 1) {
                    CommonDialog.this.body.setGravity(Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Like every setter here, this only writes to the staging Bundle and returns this for
     * chaining; nothing reaches the views until showDialog.
     */
    public CommonDialog setCanQuitClickOut(boolean canQuit) {
        bundle.putBoolean(OUTCLICKCANQUIT, canQuit);
        return this;
    }

    public CommonDialog setWdutParam(String param) {
        bundle.putString(WDUTPARAMS, param);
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

    public CommonDialog setTitleText(String title) {
        bundle.putString(TITLE, title);
        return this;
    }

    /**
     * The string is resolved now, so the Bundle holds plain text, not a resource id.
     */
    public CommonDialog setTitleTextById(Context context, int resid) {
        bundle.putString(TITLE, context.getString(resid));
        return this;
    }

    public CommonDialog setBodyText(CharSequence bodyText) {
        bundle.putCharSequence(BODY, bodyText);
        return this;
    }

    public CommonDialog setBodyTextById(Context context, int resid) {
        // Unlike getString, getText keeps styled spans, and the body is stored as a CharSequence
        // so it can carry them.
        bundle.putCharSequence(BODY, context.getText(resid));
        return this;
    }

    public CommonDialog setBodyGravity(int gravity) {
        bundle.putInt(BODY_GRAVITY, gravity);
        return this;
    }

    public CommonDialog setCommonButtonTextColor(@ColorInt int color) {
        bundle.putInt(COMMON_COLOR, color);
        return this;
    }

    public CommonDialog setLeftButtonTextColor(@ColorInt int color) {
        bundle.putInt(LEFT_COLOR, color);
        return this;
    }

    public CommonDialog setBodyTextColor(Context context, @ColorInt int color) {
        bundle.putInt(BODY_COLOR, color);
        return this;
    }

    public CommonDialog setLeftButtonText(String left) {
        bundle.putString(LEFTBUTTON, left);
        return this;
    }

    public CommonDialog setLeftButtonTextById(Context context, int resId) {
        bundle.putString(LEFTBUTTON, context.getString(resId));
        return this;
    }

    public CommonDialog setCommonButtonText(String common) {
        bundle.putString(COMMONBUTTON, common);
        return this;
    }

    public CommonDialog setCommonButtonTextById(Context context, int resId) {
        bundle.putString(COMMONBUTTON, context.getString(resId));
        return this;
    }

    /**
     * Listeners are plain fields, not Bundle entries, and are read only when a button is clicked.
     */
    public CommonDialog setCommonListener(View.OnClickListener commonListener) {
        this.commonListener = commonListener;
        return this;
    }

    public CommonDialog setLeftBtnListener(View.OnClickListener leftBtnListener) {
        this.leftBtnListener = leftBtnListener;
        return this;
    }

    public void setDialogDismiss() {
        this.dismissAllowingStateLoss();
    }

    public void showDialog(Context context) {
        // A null context shows nothing.
        if (null == context) {
            return;
        }
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // Any dialog already under the shared tag is removed. executePendingTransactions
            // finishes that removal before show adds this one, so the old dialog is gone first.
            Fragment temp = fm.findFragmentByTag(WD_COMMON_DIALOG_TAG);
            if (null != temp) {
                ft.remove(temp).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            // The staging Bundle becomes the arguments that onCreate reads.
            setArguments(bundle);
            this.show(fm, WD_COMMON_DIALOG_TAG);
        } else {
            createSpecialDialog(context);
        }
    }

    /**
     * 非FragmentActivity时用AlertDialog展示
     */
    private void createSpecialDialog(Context context) {
        // This path does not use onCreate or drawDialog. Body color, single-line centering, the
        // required-text check and the WDUT event do not apply here.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_view_common_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The defaults match onCreate: no cancel on outside touch, and the title and left button
        // are shown unless their text is empty.
        dialog.setCanceledOnTouchOutside(bundle.getBoolean(OUTCLICKCANQUIT, false));

        TextView titleTmp = view.findViewById(R.id.title);
        TextView bodyTmp = view.findViewById(R.id.body);
        TextView leftButtonTmp = view.findViewById(R.id.left_button);
        TextView commonButtonTmp = view.findViewById(R.id.common_button);
        titleTmp.setText(bundle.getString(TITLE, ""));
        bodyTmp.setText(bundle.getCharSequence(BODY, ""));
        leftButtonTmp.setText(bundle.getString(LEFTBUTTON, ""));
        commonButtonTmp.setText(bundle.getString(COMMONBUTTON, ""));
        if (!bundle.getBoolean(ISSHOWTITILE, true) || ("").equals(bundle.getString(TITLE, ""))) {
            titleTmp.setVisibility(View.GONE);
        }
        if (!bundle.getBoolean(ISSHOWTLEFTBUTTON, true) || ("").equals(bundle.getString(LEFTBUTTON, ""))) {
            leftButtonTmp.setVisibility(View.GONE);
            view.findViewById(R.id.middie_line).setVisibility(View.GONE);
        }
        // On this path the left button only dismisses the dialog; leftBtnListener is not called.
        leftButtonTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commonButtonTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonListener != null) {
                    commonListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void show(FragmentManager transaction, String tagId) {
        // If super.show throws an IllegalStateException, which FragmentManager does once the
        // activity's state is saved, the exception is caught and ignored, so the call returns
        // without showing the dialog.
        try {
            super.show(transaction, tagId);
        } catch (IllegalStateException ise) {
        }
    }
}
