/*
 * Shows a modal prompt filled from a FollowFocusToastModel. The constructor passes the layout to
 * BaseDialog, and the dialog then fills in the title, description, shop logo and shop name from
 * the model. The OK button runs the caller's listener, if there is one, and then dismisses. The
 * close icon goes to this dialog's own onClick, which only delegates to the superclass. A null
 * model leaves the layout unfilled and wires no listeners.
 */
package com.jalnelix.android.wdb.shop.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.FollowFocusToastModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 关注提示弹窗
 *
 */

public class FocusToastDialog extends BaseDialog {

    public FocusToastDialog(Context context, FollowFocusToastModel focusToastModel, final View.OnClickListener onClickListener) {
        super(context, R.layout.wdb_shop_focus_dialog);
        bindContent(focusToastModel, onClickListener);
    }

    private void bindContent(FollowFocusToastModel focusToastModel, final View.OnClickListener onClickListener) {
        if (focusToastModel == null) {
            return;
        }
        // An outside tap does not close this prompt, so its buttons are the on-screen ways out.
        setCanceledOnTouchOutside(false);
        TextView title = findViewById(R.id.title);
        TextView desc = findViewById(R.id.desc);
        FrameLayout btnOk = findViewById(R.id.btn_ok);
        WdImageView shopLogo = findViewById(R.id.shop_logo);
        TextView shopName = findViewById(R.id.shop_name);
        ImageView close = findViewById(R.id.close);
        title.setText(focusToastModel.getTitle());
        desc.setText(focusToastModel.getDesc());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // Dismiss runs after the caller's listener, so that listener sees the dialog still
                // showing and cannot stop it from closing.
                dismiss();
            }
        });
        shopLogo.load(focusToastModel.getShopLogo());
        shopName.setText(focusToastModel.getShopName());
        close.setOnClickListener(this);
        // setOutlineProvider exists only from API 21, so older devices skip the rounded shadow
        // outline on this layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.shadow_layout).
                setOutlineProvider(new WDBOutLine.OutlineBackground(0.2f));
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
