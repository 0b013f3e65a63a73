/*
 * Alert dialog that fetches a picture verification code from the server, shows it, and passes the
 * user's typed answer, together with the session id, back to a listener. The caller sets the
 * session id and listener and then shows the dialog. Creating the content view binds the views and
 * requests the first image. Each successful refresh sends the stored session id and replaces it
 * with the one in the response, so onConfirm receives the id that came with the image last loaded.
 */
package com.jalnelix.android.lib.wdaccount.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPicCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACPicCodeResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.R;

/**
 * 图片验证码dialog
 */
public class ACPicVerifyCodeDialog extends TextAlertDialog {

    /**
     * Without a listener, neither button does anything.
     */
    private PicVerifyCodeListener listener;

    /**
     * Holds the trimmed text after each edit and stays null until the user types.
     */
    private String inputCode;//输入的验证码

    /**
     * Set by the caller before showing, then overwritten by every successful refresh.
     */
    private String sessionId;

    private ImageView codeImageView;
    private TextView refreshTextView;
    private TextView loadingTextView;
    private EditText codeEditText;

    public ACPicVerifyCodeDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected View onCreateExpandContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.ac_dialog_pic_verify, container, false);
    }

    @Override
    protected void onExpandContentViewCreated(View expandContentView) {
        super.onExpandContentViewCreated(expandContentView);
        // Views must be bound first: refreshCode and both of its callbacks touch the image and
        // loading views.
        bindViews();
        refreshCode();
    }

    @Override
    public void show() {
        // A missing session id is only reported and the dialog still shows, so the first request
        // then carries that empty id.
        if (TextUtils.isEmpty(sessionId)) {
            ACMonitorManager.INSTANCE.getMonitor().reportError("ACPicVerifyCodeDialog mSessionId is null");
        }
        super.show();
    }

    public void setListener(PicVerifyCodeListener listener) {
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private void bindViews() {
        codeEditText = findViewById(R.id.gvc_msgcode_edit);
        codeImageView = findViewById(R.id.gvc_msgcode_image);
        refreshTextView = findViewById(R.id.gvc_msgcode_text);
        loadingTextView = findViewById(R.id.gvc_msgcode_loading);

        refreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty when confirming.
                inputCode = s.toString().trim();
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.ac_com_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Input of "  " is trimmed to "", so the error toast appears and the dialog
                    // stays open.
                    if (inputCode == null || inputCode.length() == 0) {
                        ACToastUtils.show(getContext(), R.string.ac_picture_verify_code_error);
                    } else {
                        listener.onConfirm(sessionId, inputCode);
                        // The dialog is dismissed only after a non-empty code has been handed to
                        // the listener.
                        dismiss();
                    }
                }
            }
        }, false);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.ac_com_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The negative button does not reload the image itself; it only asks the
                    // listener to refresh.
                    listener.onRefresh();
                }
            }
        }, true);
    }

    public void refreshCode() {
        // The image is hidden and loading text shown until the request completes.
        showLoading();
        ACPicCodeRequest request = new ACPicCodeRequest();
        request.sessionId = sessionId;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                ACPicCodeResponse application = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(result,ACPicCodeResponse.class);
                showResponse(application);
                // Later refreshes and confirms use the session id returned with this image.
                sessionId = application.getSessionId();
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                // On failure the image is hidden and the loading text shows the failure message;
                // the stored session id is left unchanged, so the next refresh reuses it.
                loadingTextView.setVisibility(View.VISIBLE);
                codeImageView.setVisibility(View.GONE);
                loadingTextView.setText(ACPicVerifyCodeDialog.this.getContext().getString(R.string.ac_pvc_loadfailed));
                ACToastUtils.show(ACPicVerifyCodeDialog.this.getContext(), e.getDescription());
            }
        });
    }

    private void showPicture(ACPicCodeResponse response) {
        // With no picture, the image view, already made visible by showResponse, keeps whatever
        // bitmap it had before.
        if (TextUtils.isEmpty(response.getPicture())) {
            return;
        }
        byte[] bytes = Base64.decode(response.getPicture(), Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not a valid image, and setting that null
        // clears the image view.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        codeImageView.setImageBitmap(bitmap);
    }

    private void showLoading() {
        // showLoading and showResponse toggle the image and loading views in opposite ways, so
        // only one of them is visible at a time.
        codeImageView.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText(getContext().getString(R.string.ac_pvc_loading));
    }

    private void showResponse(ACPicCodeResponse response) {
        codeImageView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.GONE);
        showPicture(response);
    }

    public interface PicVerifyCodeListener {
        void onRefresh();
        void onConfirm(String sessionId, String code);
    }

}
