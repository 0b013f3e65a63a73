/*
 * Shows a dialog with a required body text, an optional title and up to three buttons, all
 * configured from the argument bundle. onCreate copies the bundle values into fields with
 * defaults, and onCreateView inflates the layout and looks up the views. bindViews then hides each
 * part whose text is empty or whose flag is false, and wires every button to dismiss the dialog.
 * onStart sizes the window to 74% of the screen width.
 */
package com.jalnelix.expcommunity.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

@Deprecated
public class RemoveGroupMemberDialog extends DialogFragment {

    private View topLine;
    private TextView titleView;
    private TextView bodyView;
    private TextView topButton;
    private TextView middleButton;
    private TextView bottomButton;
    private View middleLine;

    private boolean canQuit;
    private String bottomButtonText;
    private String topButtonText;
    private String middleButtonText;
    private View.OnClickListener topClickListener;
    private View.OnClickListener middleClickListener;
    private boolean showTitle;
    private boolean showTopButton;
    private boolean showMiddleButton;
    private Bundle arguments;
    private String titleText;
    private CharSequence bodyText;
    private Bundle defaultArgs = new Bundle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, every field keeps its Java default of false or null, so the
        // title, top and middle parts end up hidden and the body stays null.
        this.arguments = getArguments();
        if (arguments != null) {
            // Outside taps do not cancel the dialog unless canQuit is passed as true. The show
            // flags default to true, so a part is hidden only by an empty text or an explicit
            // false.
            this.canQuit = arguments.getBoolean("canQuit", false);
            this.showTitle = arguments.getBoolean("isShowTitle", true);
            this.showTopButton = arguments.getBoolean("isShowTopButton", true);
            this.showMiddleButton = arguments.getBoolean("isShowMiddleButton", true);
            this.titleText = arguments.getString("title", "");
            this.bodyText = arguments.getCharSequence("body", "");
            this.topButtonText = arguments.getString("topButton", "");
            this.bottomButtonText = arguments.getString("bottomButton", "");
            this.middleButtonText = arguments.getString("middleButton", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is used as a plain embedded view, so the window
        // tweaks are skipped then; requestWindowFeature has to run before the dialog content is
        // set.
        final Dialog dialog = getDialog();
        if(dialog != null){
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(canQuit);
        }
        View rootView = inflater.inflate(R.layout.wd_lib_remove_group_member_dialog, container);
        this.titleView = rootView.findViewById(R.id.title);
        this.topButton = rootView.findViewById(R.id.top_button);
        this.bottomButton = rootView.findViewById(R.id.bottom_button);
        this.middleButton = rootView.findViewById(R.id.middle_button);
        this.bodyView = rootView.findViewById(R.id.body);
        this.topLine = rootView.findViewById(R.id.top_line);
        this.middleLine = rootView.findViewById(R.id.middle_line);
        // bindViews uses every view looked up above, so it must run after these lookups.
        bindViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //设置宽高
            DisplayMetrics dm = new DisplayMetrics();
            // For example, a screen 1080 px wide gives a window width of (int) 799.2, which is 799
            // px; the height wraps the content.
            getActivity().getWindowManager().getDefaultDisplay().
                    getMetrics(dm);
            Window window = dialog.getWindow();
            window.setLayout((int) (dm.widthPixels * 0.74),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews() {
        // Each part is hidden when its text is empty or its flag is false. For example, a top
        // button text of "" hides that button and its divider line even when showTopButton is
        // true.
        if("".equals(this.titleText) || !showTitle){
            titleView.setVisibility(View.GONE);
        }

        if("".equals(this.topButtonText) || !showTopButton){
            topButton.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
        }
        if("".equals(this.middleButtonText) || !showMiddleButton){
            middleButton.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        // Only the exact empty string throws. A null body, as when there are no arguments, passes
        // this check.
        if("".equals(this.bodyText))throw new RuntimeException("body can not empty");

        titleView.setText(titleText);
        setBodyText(bodyText);
        topButton.setText(topButtonText);
        middleButton.setText(middleButtonText);
        bottomButton.setText(bottomButtonText);

        // The bottom button is always visible and only dismisses the dialog; it has no caller
        // callback.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's callback runs before the dismissal; when no listener is set, a
                // click only dismisses.
                if(topClickListener != null) topClickListener.onClick(v);
                dismissDialog();
            }
        });

        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(middleClickListener != null) middleClickListener.onClick(v);
                dismissDialog();
            }
        });
    }

    private void setBodyText(CharSequence bodyText) {
        bodyView.setText(bodyText);
        // getLineCount is only valid after layout, so the check is posted to run afterwards. A
        // single-line body is then centred, while a multi-line body keeps the gravity from the
        // layout.
        this.bodyView.post(new Runnable() {
            @Override
            public void run() {
                if(bodyView.getLineCount() <= 1){
                    bodyView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);// 注意在单行的时候居中显示
                }
            }
        });
    }

    public void dismissDialog(){
        this.dismiss();
    }

    /**
     * An IllegalStateException from super.show, for example after the host state is saved, is
     * swallowed, so the dialog is not shown and the caller is not told.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }catch (IllegalStateException e){
            // 忽略 IllegalStateException
        }
    }

}
