/*
 * A two-button confirmation dialog built on DialogFragment. The setters and the Builder write into
 * a private args Bundle. show2 either attaches that Bundle as the fragment's arguments and shows
 * the fragment under the tag "commonDialog", replacing an earlier one, or, when the context is not
 * a FragmentActivity, builds a plain AlertDialog from the same Bundle. On the fragment path,
 * onCreate copies the arguments into fields once, onCreateView inflates the layout and
 * applyArguments fills it, and onStart sizes the window. Setter calls that come after onCreate has
 * copied the values do not change the shown fragment.
 */
package com.fenvolin.qualator.buyer.dialog;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

/**
 *    wdutparams         WDUT 点击事件参数
 *    isShowTitle        是否需要标题
 *    isShowLeftButton   是否展示左边按钮
 *    title              标题
 *    body               内容
 *    rightbutton        右边按钮内容
 *    leftbutton         左边按钮内容
 */

public class CommonDialog extends DialogFragment {

    /**
     * Set by setOnClickListener and by the Builder, and stored as given, including null.
     */
    View.OnClickListener clickListener ;

    /**
     * Written by every setter and by the Builder before showing. show2 hands this same Bundle to
     * setArguments, and the fallback path reads it directly.
     */
    private Bundle args = new Bundle();
    /**
     * What onCreate got back from getArguments. It is null when the fragment was shown without
     * setArguments, and then every field below keeps its Java default.
     */
    private Bundle arguments;
    private boolean canQuit;
    private boolean showTitle;
    private boolean showLeftButton;
    private String titleText;
    private String rightButtonText;
    private String leftButtonText;
    private String wdutParams;
    private CharSequence bodyText;
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;
    TextView bodyView;
    private View middleLine;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    /**
     * Absent keys fall back to canquit false, both show flags true and empty texts.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments != null) {
            canQuit = arguments.getBoolean("canquit", false);
            showTitle = arguments.getBoolean("isShowTitle",true);
            showLeftButton = arguments.getBoolean("isShowLeftButton",true);
            titleText = arguments.getString("title", "");
            bodyText = arguments.getCharSequence("body", "");
            rightButtonText = arguments.getString("rightbutton", "");
            leftButtonText = arguments.getString("leftbutton", "");
            wdutParams = arguments.getString("wdutparams","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so they are
        // applied here, ahead of the view being attached.
        Dialog d = getDialog();
        if (d != null) {
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.setCanceledOnTouchOutside(canQuit);
        }

        View v = inflater.inflate(R.layout.view_common_dialog, container);
        titleView = v.findViewById(R.id.title);
        leftButton = v.findViewById(R.id.left_button);
        rightButton = v.findViewById(R.id.common_button);
        bodyView = v.findViewById(R.id.body);
        // This line is hidden together with the left button, on both show paths.
        middleLine = v.findViewById(R.id.middie_line);

        applyArguments();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is 76% of the screen, truncated: a 1080-pixel screen gives 820 (from 820.8).
        // The height wraps the content.
        Dialog d = getDialog();
        if (d != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double dialogWidth;
            dialogWidth = 0.76;
            int width = (int) (dm.widthPixels * dialogWidth);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setLayout(width, height);
        }
    }

    /**
     * Hiding runs before the empty-text check, so an empty title or left-button text only hides
     * its view, while an empty right-button or body text throws out of onCreateView. When no
     * arguments were set, both show flags are false, so the title and left button are hidden.
     */
    private void applyArguments() {
        if("".equals(titleText) || (!showTitle)){
            titleView.setVisibility(View.GONE);
        }
        if("".equals(leftButtonText) || (!showLeftButton)){
            leftButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }

        // String.equals matches only another String. Null texts, and an empty body given as a
        // non-String CharSequence, therefore pass this check.
        if("".equals(rightButtonText)  || "".equals(bodyText)){
            throw new RuntimeException("body or common can not empty");
        }

        titleView.setText(titleText);
        setBody(bodyText);
        rightButton.setText(rightButtonText);
        leftButton.setText(leftButtonText);

        leftButton.setOnClickListener(new LeftButtonClickListener(this));
        rightButton.setOnClickListener(new RightButtonClickListener(this));

    }

    /**
     * Dismisses first, then commits the click event only when wdutParams is non-empty.
     */
    final void dismissWithTracking(){
        dismiss();
        if(!TextUtils.isEmpty(wdutParams)){
            WDUT.commitClickEvent(wdutParams);
        }
    }

    private void setBody(CharSequence text) {
        bodyView.setText(text);
        // Posting defers the runnable until after the current call chain, so it runs on the UI
        // thread after the new text was set.
        bodyView.post(new BodyLayoutRunnable(this));
    }

    /**
     * Each setter only writes args and returns this for chaining. The keys must match the ones
     * read in onCreate and showFallbackDialog.
     */
    public CommonDialog setWdutParams(String wdutParams) {
        args.putString("wdutparams",wdutParams);
        return this;
    }

    public CommonDialog setShowTitle(boolean isShow) {
        args.putBoolean("isShowTitle",isShow);
        return this;
    }

    public CommonDialog setShowLeftButton(boolean isShowLeftButton) {
        args.putBoolean("isShowLeftButton",isShowLeftButton);
        return this;
    }

    public CommonDialog setTitle(String title) {
        args.putString("title", title);
        return this;
    }

    /**
     * The resource variants resolve their text at call time with the given context.
     */
    public CommonDialog setTitleRes(Context context, int title) {
        args.putString("title", context.getString(title));
        return this;
    }

    public CommonDialog setBodyText(CharSequence bodyText) {
        args.putCharSequence("body", bodyText);
        return this;
    }

    /**
     * getText keeps any styled spans in the body, unlike the getString used for the other texts.
     */
    public CommonDialog setBodyRes(Context context, int bodyTextId) {
        args.putCharSequence("body", context.getText(bodyTextId));
        return this;
    }

    public CommonDialog setLeftButtonText(String leftButtonText) {
        args.putString("leftbutton", leftButtonText);
        return this;
    }

    public CommonDialog setLeftButtonRes(Context context, int leftButtonRes) {
        args.putString("leftbutton", context.getString(leftButtonRes));
        return this;
    }

    public CommonDialog setRightButtonText(String rightButtonText) {
        args.putString("rightbutton", rightButtonText);
        return this;
    }

    public CommonDialog setRightButtonRes(Context context, int rightButtonRes) {
        args.putString("rightbutton", context.getString(rightButtonRes));
        return this;
    }

    public CommonDialog setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** The older callers' form: a confirmation whose listener hears the main (positive) button. */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Wraps one CommonDialog, with the positive button mapped to the right button and the negative
     * one to the left. It has no title setter, so a dialog built this way leaves the title empty,
     * and the title is hidden.
     */
    public static final class Builder {
        private final CommonDialog dialog = new CommonDialog();

        /** Whether a touch outside the dialog closes it. */
        public Builder setCancelable(boolean cancelable) {
            // The dialog has no setter for canquit, so the Builder writes the key into args
            // itself.
            dialog.args.putBoolean("canquit", cancelable);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setBodyText(message);
            return this;
        }

        public Builder setNegativeButton(Context context, int textRes) {
            dialog.setLeftButtonRes(context, textRes);
            return this;
        }

        public Builder setPositiveButton(Context context, int textRes) {
            dialog.setRightButtonRes(context, textRes);
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            dialog.setOnClickListener(listener);
            return this;
        }

        public CommonDialog show(Context context) {
            // The dialog is returned even when show2 did nothing because the context was null.
            dialog.show2(context);
            return dialog;
        }
    }

    /**
     * Dismisses without the tracking event that dismissWithTracking commits.
     */
    public void close() {
        dismiss();
    }

    public void show2(Context context) {
        // A null context shows nothing and does not throw.
        if (context != null) {
            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("commonDialog");
                // A dialog already shown under the same tag is removed first.
                // executePendingTransactions applies that removal at once, before the new fragment
                // is added under that tag.
                if (prev != null) {
                    ft.remove(prev).commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
                // The arguments are attached before show adds the fragment, so onCreate finds
                // them.
                setArguments(args);
                show(fm, "commonDialog");
            } else {
                showFallbackDialog(context);
            }
        }
    }

    /**
     * This path reads args directly. It does not hide the dialog on empty body or button text,
     * and never throws.
     */
    private void showFallbackDialog(Context context) {
        // No width is set on this AlertDialog's window, so the 76% sizing from onStart applies
        // only to the fragment path. Absent show flags default to true here, matching onCreate.
        View v = LayoutInflater.from(context).inflate(R.layout.view_common_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
        dialog.setCanceledOnTouchOutside(args.getBoolean("canquit", false));
        TextView titleView = v.findViewById(R.id.title);
        TextView bodyTextView = v.findViewById(R.id.body);
        TextView leftButtonTextView = v.findViewById(R.id.left_button);
        TextView rightButtonTextView = v.findViewById(R.id.common_button);
        titleView.setText(args.getString("title", ""));
        bodyTextView.setText(args.getCharSequence("body", ""));
        leftButtonTextView.setText(args.getString("leftbutton", ""));
        rightButtonTextView.setText(args.getString("rightbutton", ""));
        if ((!args.getBoolean("isShowTitle", true)) || "".equals(args.getString("title", ""))) {
            titleView.setVisibility(View.GONE);
        }

        if ((!args.getBoolean("isShowLeftButton", true)) || "".equals(args.getString("leftbutton", ""))) {
            leftButtonTextView.setVisibility(View.GONE);
            v.findViewById(R.id.middie_line).setVisibility(View.GONE);
        }

        leftButtonTextView.setOnClickListener(new FallbackLeftClickListener(dialog));
        // The left listener gets only the AlertDialog, while the right listener also gets this
        // fragment.
        rightButtonTextView.setOnClickListener(new FallbackRightClickListener(this, dialog));

        dialog.show();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment path of show2 also goes through this override, so both share this guard.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // showing after the state has been saved throws; the dialog is skipped
        }
    }
}
