/*
 * Shows a pick-up name, code and QR image in a full-width dialog docked at the bottom of the
 * screen. The four setters store plain fields, not fragment arguments, and onViewCreated reads
 * most of them once, so they must be set before the view is created. onCreateView only inflates
 * and finds the views. The detail label opens the stored URL through HybridClient and the close
 * button calls dismissDialog from the base class.
 */
package com.jalnelix.android.wdb.order.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.QRCodeUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.base.BaseDialogFragment;

/**
 * 自提二维码弹窗，显示名称、提货码和二维码
 */
public class PickUpQRCodeDialogFragment extends BaseDialogFragment {

    private TextView nameView;
    private TextView codeView;
    private ImageView qrImageView;
    private TextView detailView;
    private ImageView closeButton;

    private String codeText;
    private String nameText;
    private String qrContent;
    private String detailUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout size attributes are not applied;
        // onStart sizes the window instead.
        View view = inflater.inflate(R.layout.wdb_order_dialog_fragmet_pick_up_qr, null);
        nameView = view.findViewById(R.id.qr_name_tv);
        codeView = view.findViewById(R.id.qr_code_tv);
        qrImageView = view.findViewById(R.id.qr_code_img);
        detailView = view.findViewById(R.id.view_detail_tv);
        closeButton = view.findViewById(R.id.close_btn);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView.setText(nameText);
        codeView.setText(codeText);
        // The QR content is encoded at the image view's layout width and height, each run through
        // dip2px, and drawn in black.
        Bitmap bitmap = QRCodeUtil.createQRImage(qrContent,
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), qrImageView.getLayoutParams().width),
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), qrImageView.getLayoutParams().height),
                Color.BLACK, null
        );
        qrImageView.setImageBitmap(bitmap);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detailUrl is read at click time, so a setDetailUrl call made after the view
                // exists still takes effect.
                HybridClient.request(v.getContext(), detailUrl);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Docks at the bottom with full screen width and content height; set in onStart
            // because the dialog window exists by then.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    public void setName(String name) {
        this.nameText = name;
    }

    public void setQrContent(String qrContent) {
        this.qrContent = qrContent;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
