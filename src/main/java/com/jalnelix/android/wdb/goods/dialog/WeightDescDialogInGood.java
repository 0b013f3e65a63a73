/*
 * Shows a detail-page dialog with text passed in under the "content" argument, where both the
 * cancel button and the close icon dismiss it through closeDialog.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.goods.R;

public class WeightDescDialogInGood extends DetailPageDialogInGood {

    private TextView cancelButton;
    private ImageView closeButton;
    private Bundle arguments;
    private TextView contentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not applied here and the
        // dialog attaches the returned view itself.
        View layout = inflater.inflate(R.layout.wdb_goods_view_detail_dialog_weight_desc, null);

        cancelButton = layout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        closeButton = layout.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        contentText = layout.findViewById(R.id.content_tv);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        // Read in onViewCreated, after onCreateView has set contentText; whoever creates the
        // dialog must supply the "content" argument.
        String msg = arguments.getString("content");
        contentText.setText(msg);
    }

}
