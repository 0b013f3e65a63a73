/*
 * Lets the user edit the order auto-reply text for one customer type and save it. onCreate reads
 * the type and the starting text from the fragment arguments, and onViewCreated wires a live
 * character counter and the submit button. On a successful save, submit returns the text to the
 * opening activity under the extra new_edit_text and then finishes. Back presses go through
 * interceptBack, which asks for confirmation unless the text still equals a non-empty starting
 * text.
 */
package com.fenvolin.lib.im.ui.autoreply.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.innerbussiness.IMInnerBussinessFragment;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;

public class OrderAutoReplyContentFragment extends IMInnerBussinessFragment {

    /**
     * Upper bound on reply length, counted in chars of the Editable; both the counter colour and
     * the save check use it.
     */
    private static final int MAX_COUNT = 500;
    private TextView mCountTextView;
    private EditText editText;
    private View mLoadingLayout;
    /**
     * Customer type forwarded to setOrderAutoReply; it stays 1 unless the arguments give another
     * value.
     */
    private int type = 1;
    /**
     * The text the screen opened with. It is compared with the current text to decide whether
     * there are unsaved changes.
     */
    private String defaultShow = "";
    private TextView mSubmitTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not return null here, because getInt is called on the result directly.
        Bundle args = getArguments();
        type = args.getInt("type", 1);
        defaultShow = args.getString("default_show", "");
    }

    @Override
    public void createContentView(ViewGroup contentViewContainer) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflater.inflate(R.layout.lib_im_autoreply_order_content_edit, contentViewContainer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        editText = view.findViewById(R.id.im_orderautoreply_content_edittext);
        mCountTextView = view.findViewById(R.id.im_orderautoreply_content_count);
        mLoadingLayout = view.findViewById(R.id.im_orderautoreply_message_content_page_loading);
        mSubmitTV = view.findViewById(R.id.im_id_auto_reply_order_submit_tv);
        // The watcher is attached before the default text is set. That way setText below fires
        // afterTextChanged, and the counter starts at the preloaded length instead of keeping the
        // layout's initial text.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                int editable = arg0.length();
                setCount(editable);
            }
        });
        if (!TextUtils.isEmpty(defaultShow)) {
            editText.setText(defaultShow);
            editText.setSelection(defaultShow.length());
        }

        mSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAutoReplyContent();
            }
        });
    }

    private void saveAutoReplyContent() {
        // The checks run in order: empty first, then over MAX_COUNT. For example, 500 chars
        // passes, while 501 shows a toast containing MAX_COUNT and nothing is sent.
        int editable = editText.getText().length();
        if (editable == 0) {
            ToastUtil2.showToast(getActivity(), "\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", 0);
        } else {
            if (editable > MAX_COUNT) {
                ToastUtil2.showToast(getActivity(), "\u56de\u590d\u5185\u5bb9"
                        + "\u957f\u5ea6\u4e0d\u80fd\u8d85\u8fc7" + MAX_COUNT
                        + "\u5b57", 0);
            } else {
                submit();
            }
        }
    }

    /**
     * Shows text such as 12/500. Colour wd_color_101 marks both an empty box and one over the
     * limit, the same two cases saveAutoReplyContent rejects.
     */
    private void setCount(int count) {
        mCountTextView.setText(count + "/" + MAX_COUNT);
        if (count > MAX_COUNT || count == 0) {
            mCountTextView.setTextColor(getActivity().getResources().getColor(
                    R.color.wd_color_101));

        } else {
            mCountTextView.setTextColor(getActivity().getResources().getColor(
                    R.color.im_small_light_black));

        }
    }

    @Override
    public void interceptBack() {
        // With no starting text the dialog always appears, even if nothing was typed. Otherwise,
        // back finishes at once only when the text is unchanged.
        if (TextUtils.isEmpty(defaultShow) || editText == null
                || !defaultShow.equals(editText.getText().toString())) {
            showDialog();
        } else {
            getActivity().finish();
        }
    }

    private void showDialog() {
        final CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setMessage("\u5f53\u524d\u7f16\u8f91\u5c1a\u672a\u4fdd\u5b58\uff0c"
                + "\u653e\u5f03\u5f53\u524d\u7f16\u8f91\u5417\uff1f");
        customDialog.setPositiveButton("\u653e\u5f03",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Leaves without setting a result, so the opening screen keeps its old
                        // text.
                        getActivity().finish();
                    }
                });
        customDialog.setNegativeButton("\u53d6\u6d88",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        customDialog.show();
    }

    private void submit() {
        // Saving unchanged, non-empty text skips the request and finishes without a result, so the
        // caller's text stays as it was.
        if (!TextUtils.isEmpty(defaultShow) && defaultShow.equals(editText.getText().toString())) {
            getActivity().finish();
            return;
        }
        // The loading layer stays visible until one of the callbacks below hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Passes -1 in the slot where OrderAutoReplyFragment sends its 0 or 1 switch value,
        // together with the edited text.
        RequestManager.sendThorRequest(HttpRequestFactory.setOrderAutoReply(type, -1, editText.getText().toString()), new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply may arrive after the activity is gone; this check keeps
                        // getActivity() from being used when it is null.
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingLayout.setVisibility(View.GONE);
                        // OrderAutoReplyFragment.onActivityResult reads this extra and shows it on
                        // the matching row.
                        Intent data = new Intent();
                        data.putExtra("new_edit_text",
                                editText.getText().toString());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(int code, String errMsg) {
                SystemUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingLayout.setVisibility(View.GONE);
                        ToastUtil2.showToast(getActivity(), "\u4fdd\u5b58\u5931\u8d25", 0);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }



    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public boolean interceptBackEvent() {
        return true;
    }

    @Override
    public String getTitle() {
        return "\u56de\u590d\u5185\u5bb9";
    }

    @Override
    public void setToolbarMenu(Menu menu) {

    }
}
